/*
 * Lists survey templates for one patient, named by userId and userName, so a doctor can preview,
 * send, review or see statistics for each one. Each row shows the template name, a statistics
 * button that appears only for type "3", and a red marker driven by locally stored survey records
 * from JSONUtil. Sending takes two steps: the send button stores the tapped template in
 * srtTemplateOnClick and opens a confirm dialog, then the dialog's OK handler reads that field and
 * issues the request through NetGetPost. The NetGetPost callbacks show a waiting dialog and then a
 * success or failure toast. The other buttons start activities with intent extras taken from the
 * row's template.
 */
package com.melraro.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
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
import com.melraro.base.activity.ActivitySrtList;
import com.melraro.base.activity.ActivityWeb;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.enums.NetResultCode;
import com.melraro.base.model.SrtTemplate;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.UtilsDialog;
import com.melraro.base.utils.UtilsHttpHeaders;
import com.melraro.base.utils.UtilsNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 医生端 量表
 */
public class AdapterSrtDoctor extends AdapterBase {

	/**
	 * Templates in display order. getCount and getView read this list directly, so it must not be
	 * null.
	 */
	private ArrayList<SrtTemplate> srtTemplates;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Id of the patient the templates are shown for. It is sent as user_id in every request and
	 * matched against the stored userIds.
	 */
	private String userId;
	/**
	 * Used only in the send-confirmation message.
	 */
	private String userName;
	private UtilsDialog utilsDialog;
	/**
	 * Template picked by the last send tap. It must be set before doConfirmDialogOn runs, because
	 * that handler reads it without a null check.
	 */
	private SrtTemplate srtTemplateOnClick;
    private JSONUtil jsonUtil;
    
    public AdapterSrtDoctor(Context context,
			ArrayList<SrtTemplate> srtTemplates,String userId,String userName) {
		super();
		utilsDialog = new UtilsDialog(context);
		
		this.context = context;
	    layoutInflater = LayoutInflater.from(context);
		this.srtTemplates = srtTemplates;
		this.jsonUtil = new JSONUtil(context);
		this.userId = userId;
		this.userName = userName;
	}


	public void setData(ArrayList<SrtTemplate> srtTemplates) {
		this.srtTemplates = srtTemplates;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return srtTemplates.size();
	}

	@Override
	public Object getItem(int position) {
		return srtTemplates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.adapter_srt_doctor, null);
			viewHolder = new ViewHolder();
			viewHolder.adapter_srt_doctor_name = (TextView) convertView
					.findViewById(R.id.adapter_srt_doctor_name);
			viewHolder.adapter_srt_doctor_rl = convertView
					.findViewById(R.id.adapter_srt_doctor_rl);
			viewHolder.adapter_srt_doctor_send = convertView
					.findViewById(R.id.adapter_srt_doctor_send);
			viewHolder.adapter_srt_doctor_look = convertView
					.findViewById(R.id.adapter_srt_doctor_look);
			viewHolder.adapter_srt_doctor_statistical = convertView
					.findViewById(R.id.adapter_srt_doctor_statistical);
			viewHolder.adapter_srt_doctor_red = convertView.findViewById(R.id.adapter_srt_doctor_red);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		SrtTemplate srtTemplate = srtTemplates.get(position);
		String type = srtTemplate.getType();
		String templateId = srtTemplate.getTemplateId();
		
	    // The stored survey records are re-read for every row. The map is read under the keys
	    // userIds and templateIds, and either list may be missing.
	    Map<String,ArrayList<String>> map = jsonUtil.JSONToSurveyExist();
	    ArrayList<String> userIds = map.get("userIds");
	    ArrayList<String> templateIds = map.get("templateIds");
		
		viewHolder.adapter_srt_doctor_name.setText(srtTemplate.getName());
		// Only type "3" templates show statistics. Other or empty types hide the button, and the
		// visibility is set in both branches so recycled rows are reset.
		if(!TextUtils.isEmpty(type)&&type.equals("3")){
			viewHolder.adapter_srt_doctor_statistical.setVisibility(View.VISIBLE);
		}else{
			viewHolder.adapter_srt_doctor_statistical.setVisibility(View.GONE);
		}
		// The two lists are checked separately: the marker shows when userId is in userIds and
		// templateId is in templateIds, not necessarily at the same index. A null list or an empty
		// templateId hides the marker.
		if(userIds!=null&&userIds.contains(userId)&&templateIds!=null&&!TextUtils.isEmpty(templateId)&&templateIds.contains(templateId)){
			viewHolder.adapter_srt_doctor_red.setVisibility(View.VISIBLE);
		}else{
			viewHolder.adapter_srt_doctor_red.setVisibility(View.GONE);
		}
		
		
		// Listeners are attached again on every bind so that a recycled row acts on its current
		// position.
		initListener(viewHolder,position);
		return super.getView(position, convertView, parent);
	}

	private void initListener(ViewHolder viewHolder,final int position) {
		viewHolder.adapter_srt_doctor_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SrtTemplate srtTemplate = srtTemplates.get(position);
				String templateId = srtTemplate.getTemplateId();
				String type = srtTemplate.getType();
				String url="";
				// Types "1", "2" and "3" pick different preview pages. Any other non-empty type
				// passes an empty base URL to UtilsNet.get. An empty type leaves url as the empty
				// string. The web activity is started in every case.
				if(!TextUtils.isEmpty(type)){
					if(type.equals("1")){
						url = ServiceConstants.WAB_SRT_QUESTION_ZABS_PREVIEW;
					}else if(type.equals("2")){
						url = ServiceConstants.WAB_SRT_QUESTION_NPI_PREVIEW;
					}else if(type.equals("3")){
						url = ServiceConstants.WAB_SRT_QUESTION_JSK_PREVIEW;
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("sender_id", MyApplication.loginUserId);
					params.put("user_id", userId);
					params.put("template_id", templateId);
					url = UtilsNet.get(
							url, params);
				}
				
				
				Intent intent = new Intent(context,
						ActivityWeb.class);
				intent.putExtra("webUrl", url);
				intent.putExtra("isShowActionBar", false);
				intent.putExtra("IS_NEED_WEB_VIEW_GO_BACK", false);
				context.startActivity(intent);
				// The cast requires context to be an Activity.
				Const.overridePendingTransition((Activity) context);
			}
		});
		
		viewHolder.adapter_srt_doctor_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in a field because the confirm handler runs later and receives only the
				// dialog's view, not this position.
				srtTemplateOnClick = srtTemplates.get(position);
				String title = context
						.getString(R.string.dialog_title_warm_prompt);
				String message = String.format(context.getString(R.string.dialog_message_send_template), userName,srtTemplateOnClick.getName());
				utilsDialog.showConfirm(title, message, doConfirmDialogOn,doConfirmDialogOff);
				
			}
		});
		
		viewHolder.adapter_srt_doctor_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The review button and the statistics button both open ActivitySrtList for the
				// same template. Only activityType tells them apart: 2 here, 1 below.
				Intent intent = new Intent(context,
						ActivitySrtList.class);
					intent.putExtra("activityType",2);
					intent.putExtra("userId",userId);
					intent.putExtra("templateId",srtTemplates.get(position).getTemplateId());
					intent.putExtra("templateType",srtTemplates.get(position).getType());
					context.startActivity(intent);
				Const.overridePendingTransition((Activity) context);
			}
		});
		viewHolder.adapter_srt_doctor_statistical.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ActivitySrtList.class);
					intent.putExtra("activityType",1);
					intent.putExtra("userId",userId);
					intent.putExtra("templateId",srtTemplates.get(position).getTemplateId());
					intent.putExtra("templateType",srtTemplates.get(position).getType());
					context.startActivity(intent);
				// The cast requires context to be an Activity.
				Const.overridePendingTransition((Activity) context);
			}
		});
	
	}

	/**
	 * Second step of sending: closes the dialog, then sends the template stored by the last send
	 * tap.
	 */
	private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
			initNet(srtTemplateOnClick.getTemplateId());
		}
	};
	/**
	 * Cancel handler; it closes the dialog and sends nothing.
	 */
	private View.OnClickListener doConfirmDialogOff = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			utilsDialog.dismissConfirm();
		}
	};
	/**
	 * Sends the template to the patient, with the logged-in user as sender. When no network is
	 * available, nothing is sent and no message is shown.
	 */
	private void initNet(String templateId) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			String url = ServiceConstants.POST_TEMPLATE_SEND;
			Map<String, String> params = new HashMap<String, String>();
			params.put("template_id", templateId);
			params.put("sender_id", MyApplication.loginUserId);
			params.put("user_id", userId);
			NetGetPost netGetPost = new NetGetPost(context,
					interfacesNetGetPostResult, "");
			// Results arrive in interfacesNetGetPostResult, whose pre-execute callback opens the
			// waiting dialog before the request runs.
			netGetPost.execute(url, params, UtilsHttpHeaders.getHeaders(context), "GET");
		}
	}
	
	/**
	 * 发送成功
	 */
	private void onSuccess(Object obj) {
		
		// Shows the server's message field, falling back to the send_success string. If obj is not
		// a JSONObject the cast fails, the exception is ignored and no toast appears.
		try {
			JSONObject jsonObject = (JSONObject) obj;
			String message = UtilsMy.JSONGetString(jsonObject, "message", context.getString(R.string.send_success));
			utilsDialog.showToast(message);
		} catch (Exception e) {
		}
	}

	private InterfacesNetGetPostResult interfacesNetGetPostResult = new InterfacesNetGetPostResult() {

		@Override
		public void onProgressUpdateNetGetPostV2Result(Integer progressUpdate) {
		}

		@Override
		public void onPreExecuteNetGetPostV2Result() {
			utilsDialog.showWaiting(context
					.getString(R.string.msg_send));
		}

		@Override
		public void onPostExecuteNetGetPostV2Result(String str, Object objectAfter) {
			utilsDialog.dismissConfirm();
			// MessageUtil.genMessage turns the raw response into a Message. Only a what equal to
			// RESULT_SUCCESS counts as sent; every other code gives the generic send_failure
			// toast.
			Message message = MessageUtil.genMessage(str, context);
			if (message.what == NetResultCode.RESULT_SUCCESS.getValue()) {
				onSuccess(message.obj);
			} else {
				utilsDialog
						.showToast(context
								.getString(R.string.send_failure));
			}
		}

	};

	/**
	 * Row views, looked up once for each inflated row and reused through the view tag.
	 */
	private class ViewHolder {
		private TextView adapter_srt_doctor_name;
		private View adapter_srt_doctor_red;
		private View adapter_srt_doctor_rl;
		private View adapter_srt_doctor_send;
		private View adapter_srt_doctor_look;
		private View adapter_srt_doctor_statistical;
	}
}
