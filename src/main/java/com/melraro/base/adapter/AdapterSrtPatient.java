/*
 * Binds a list of SrtQuestionnaire items to rows that show the title, begin time, an HTML status
 * message and a "new" label, and makes each row open a questionnaire page in ActivityWeb. A click
 * first calls initNet, which may send a mark-as-read request carrying the row position. The
 * callback hands that position to onSuccess, which copies the new state into the same list item,
 * redraws the list and starts ServiceTask. The page URL and its sender_id/user_id parameters
 * depend on MyApplication.isDoctor, the constructor's userId and the template type.
 */
package com.melraro.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnevex.base.adapter.AdapterBase;
import com.melnevex.base.interfaces.InterfacesNetGetPostResult;
import com.melnevex.base.net.NetGetPost;
import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityWeb;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.enums.NetResultCode;
import com.melraro.base.model.SrtQuestionnaire;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.UtilsHttpHeaders;
import com.melraro.base.utils.UtilsNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 问卷调查列表页适配器
 */
public class AdapterSrtPatient extends AdapterBase {
	/**
	 * 构造函数
	 * @param context
	 */
	public AdapterSrtPatient(Context context, ArrayList<SrtQuestionnaire> srtQuestionnaires, String userId,String templateType) {
		// No setter is shown for userId and templateType, so they stay as given here; only the
		// list can be swapped later through setData.
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.srtQuestionnaires = srtQuestionnaires;
		this.userId = userId;
		this.templateType = templateType;
	}
	/**
	 * Replaces the list reference, so positions held by requests still in flight then index into
	 * the new list.
	 */
	public void setData(ArrayList<SrtQuestionnaire> srtQuestionnaires) {
		this.srtQuestionnaires = srtQuestionnaires;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return srtQuestionnaires.size();
	}
	@Override
	public Object getItem(int position) {
		return srtQuestionnaires.get(position);
	}
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.adapter_srt_patient, null);
			
			holder = new ViewHolder();
			
			holder.adapter_srt_patient_name = (TextView)convertView .findViewById(R.id.adapter_srt_patient_name);
			holder.adapter_srt_patient_time = (TextView)convertView.findViewById(R.id.adapter_srt_patient_time);
			holder.adapter_srt_patient_status = (TextView)convertView.  findViewById(R.id.adapter_srt_patient_status);
			holder.adapter_srt_patient_status_label_new = convertView.findViewById(R.id.adapter_srt_patient_status_label_new);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// 把数据放到控件上
		SrtQuestionnaire srtQuestionnaire = srtQuestionnaires.get(position);
		String state = srtQuestionnaire.getState(); // 状态码
		String stateMessage = srtQuestionnaire.getStateMessage(); // 状态信息
		
		holder.adapter_srt_patient_name.setText(srtQuestionnaire.getTitle());
		holder.adapter_srt_patient_time.setText(srtQuestionnaire.getBeginTime());
		// Both branches set the text because a recycled row would otherwise keep the status of the
		// item it showed before.
		if (!TextUtils.isEmpty(stateMessage)) {
			holder.adapter_srt_patient_status.setText(Html.fromHtml(stateMessage));
		} else {
			holder.adapter_srt_patient_status.setText("");
		}
		
		// 非医生登录且 state 为 "0" 时显示 “new” 标签
		if (!TextUtils.isEmpty(state) && state.equals("0") && !MyApplication.isDoctor) {
			holder.adapter_srt_patient_status_label_new.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space in the row. For example, a
			// patient row with state "2" keeps that space but hides the label.
			holder.adapter_srt_patient_status_label_new.setVisibility(View.INVISIBLE);
		}
		
		// 设置监听
		convertView.setId(position);
		// The position is stored as the view id because the listener is rebuilt on every bind and
		// reads the id back on click, so a recycled row opens the item it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = view.getId();
				// 调用标记已读接口
				initNet(position);
				// Any request initNet started completes later through the callback, so the page
				// opens without waiting for it.
				SrtQuestionnaire srtQuestionnaire = srtQuestionnaires.get(position);
				String surveyId = srtQuestionnaire.getSurveyId();
				String templateType_item = templateType;
				String url = "";
				// A non-empty templateType from the constructor overrides each item's own type;
				// only when it is empty does the item decide.
				if(TextUtils.isEmpty(templateType_item)){
					templateType_item = srtQuestionnaire.getTemplateType();
				}
				if (!TextUtils.isEmpty(templateType_item)) {
					// 拼接请求链接
					if (MyApplication.isDoctor) {							 // 医生登录
						// Doctors get the GET page and others the SAVE page for the same type; a
						// type other than "1", "2" or "3" leaves url as "" before parameters are
						// added.
						if (templateType_item.equals("1")) { // 问卷 1-3
							url = ServiceConstants.WAB_SRT_QUESTION_ZABS_GET;
						} else if (templateType_item.equals("2")) {
							url = ServiceConstants.WAB_SRT_QUESTION_NPI_GET;
						} else if (templateType_item.equals("3")) {
							url = ServiceConstants.WAB_SRT_QUESTION_JSK_GET;
						}
					} else { 												 // 非医生登录
						if (templateType_item.equals("1")) { // 问卷 1-3
							url = ServiceConstants.WAB_SRT_QUESTION_ZABS_SAVE;
						} else if (templateType_item.equals("2")) {
							url = ServiceConstants.WAB_SRT_QUESTION_NPI_SAVE;
						} else if (templateType_item.equals("3")) {
							url = ServiceConstants.WAB_SRT_QUESTION_JSK_SAVE;
						}
					}
					// The two ids swap roles by login kind. For a doctor, sender_id is loginUserId
					// and user_id is the constructor's userId. For others, userId becomes
					// sender_id and loginUserId is user_id. An empty userId omits its key.
					Map<String, String> params = new HashMap<String, String>();
					if (MyApplication.isDoctor) { 						// 医生登录
						params.put("sender_id", MyApplication.loginUserId);
						if (!TextUtils.isEmpty(userId)) {
							params.put("user_id", userId);
						}
					} else { // 非医生登录
						if (!TextUtils.isEmpty(userId)) {
							params.put("sender_id", userId);
						}
						params.put("user_id", MyApplication.loginUserId);
					}
					params.put("survey_id", surveyId);// 问卷Id
					// For example, a doctor row of type "2" becomes the NPI_GET address combined
					// by UtilsNet.get with sender_id, user_id and survey_id.
					url = UtilsNet.get(url, params);
				}

				// data 进入webview的url地址
				Intent intent = new Intent(context, ActivityWeb.class);
				// If no template type resolved, url is still "" here and is passed on unchanged.
				intent.putExtra("webUrl", url);
				intent.putExtra("isShowActionBar",false);
				intent.putExtra("IS_NEED_WEB_VIEW_GO_BACK",false);
				context.startActivity(intent);
				Const.overridePendingTransition((Activity) context);
			}
		});
		return super.getView(position, convertView, parent);
	}
	/**
     * 标记问卷为已读
     */
    private void initNet(int position){
		// A request goes out only for an unread item. That means state "2" for a doctor and state
		// "0" otherwise, and only with a survey id and an available network. Without a network the
		// item stays unread, and nothing here retries.
		SrtQuestionnaire srtQuestionnaire = srtQuestionnaires.get(position);
		String state = srtQuestionnaire.getState(); // 状态码
		String surveyId = srtQuestionnaire.getSurveyId();
		// 判断是否需要去标记为已读
		if(!TextUtils.isEmpty(state) &&
				((MyApplication.isDoctor && state.equals("2")) || (!MyApplication.isDoctor && state.equals("0")))
				&& !TextUtils.isEmpty(surveyId)){
			if(NetworkUtil.isNetworkAvailable(context)){
				String url = ServiceConstants.GET_SURVEY_READ;
				Map<String,String> params = new HashMap<String,String>();
				params.put("survey_id", surveyId);
				// The position given to NetGetPost comes back as the callback's object argument,
				// which is how the reply finds its row.
				NetGetPost netGetPost = new NetGetPost(context,interfacesNetGetPostResult, position);
				netGetPost.execute(url, params, UtilsHttpHeaders.getHeaders(context), "GET");
			}
		}
    }

    private InterfacesNetGetPostResult interfacesNetGetPostResult = new InterfacesNetGetPostResult() {
	 @Override
	 public void onProgressUpdateNetGetPostV2Result(Integer values) {
		
	 }

	 @Override
	 public void onPreExecuteNetGetPostV2Result() {
		
	 }

	 @Override
	 public void onPostExecuteNetGetPostV2Result(String result, Object object) {
		 Message msg = MessageUtil.genMessage(result, context);
		 // Non-success results are dropped, leaving the row's state as it was.
		 if (msg.what == NetResultCode.RESULT_SUCCESS.getValue()) { // 成功
			 int position = (Integer)object;
			 AdapterSrtPatient.this.onSuccess(msg.obj, position);
		 }
	 }
    };
    /**
     * Reads state and stateMessage from the reply, each defaulting to "" when missing, and writes
     * them into the item at the original position before redrawing. Any exception, such as a reply
     * that is not a JSONObject or a position past the end of a list replaced by setData, is caught
     * and logged.
     */
    private void onSuccess(Object obj,int position) {
    	try {
    		JSONObject jsonObject = (JSONObject) obj;
    		String state = UtilsMy.JSONGetString(jsonObject,"state", "");// 状态码
    		String stateMessage = UtilsMy.JSONGetString(jsonObject,"stateMessage", "");// 状态信息
    		srtQuestionnaires.get(position).setState(state);// 状态码
    		srtQuestionnaires.get(position).setStateMessage(stateMessage);// 状态信息
    		AdapterSrtPatient.this.notifyDataSetChanged();

		    // 开启后台任务服务
		    if(!ServiceTask.taskSet.contains(ServiceTask.TYPE_TASK_GET_UNTREATED)){
			    ServiceTask.taskSet.add(ServiceTask.TYPE_TASK_GET_UNTREATED);
		    }
		    Intent intent = new Intent(context,ServiceTask.class);
		    context.startService(intent);
		    
    	} catch (Exception e) {
    		LogUtil.w("AdapterSrtPatient", "mark survey read result not applied", e);
    	}
    }
    
	/***************************************内部类************************************************/
	private class ViewHolder{
		private TextView adapter_srt_patient_name; // 名称
		private TextView adapter_srt_patient_time; // 时间
		private TextView adapter_srt_patient_status; // 状态
		private View adapter_srt_patient_status_label_new; //  “new” 标签
	}
	/***************************************变量************************************************/
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<SrtQuestionnaire> srtQuestionnaires;
	private String userId; // 点击问卷时-接口参数
	private String templateType; // 问卷类型 1-3
}
