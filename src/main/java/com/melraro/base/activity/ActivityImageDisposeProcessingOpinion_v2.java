/*
 * Screen for choosing treatment advice for a set of images and submitting it: treatments per right
 * eye (od), left eye (os) or both eyes, a periodic review interval, extra exams, and free text for
 * further exams. Every choice lives in the static MyApplication.params map, so choices kept from
 * earlier visits are restored on open, and doConfirmAction posts whatever the map holds. Treatment
 * choices also sit in three local maps keyed "1" to "5"; onClickOd, onClickOs and onClickEyes keep
 * these consistent, and initViewShow turns them into checkbox icons and into JSON strings under
 * "od", "os" and "eyes". onCreate must run initView, initData and initListener in that order.
 * After a successful submit the shared map is cleared and the screen closes with RESULT_OK.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsJsonMapper;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.ImageShow;
import com.melraro.base.ui.activity.ActivityImagePager;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * setRefreshImage, showConfirmCustom, showToast, onClickTopBack and the confirm and success hooks
 * are inherited from the base navigation and activity classes.
 */
public class ActivityImageDisposeProcessingOpinion_v2 extends BaseNavigateActivity{
	private static final String TAG="ActivityImageDisposeProcessingOpinion_v2";
	
	/**
	 * Read from the "image_shows" extra in initData and only handed on to the pager in
	 * onClickRefresh. It is null when the extra is missing.
	 */
	private ArrayList<ImageShow> imageShows;//传过来的图像集合 
	
	/**
	 * Checkbox-style labels. Each treatment has od, os and binoculus views wired to the same key.
	 * The three review labels act as one radio group over "periodic_review". Each exam label
	 * toggles its own key.
	 */
	private TextView image_dispose_processing_opinion_tv_prp_od,//右眼全视网膜光凝(PRP)
					 image_dispose_processing_opinion_tv_prp_os,//左眼全视网膜光凝(PRP)
					 image_dispose_processing_opinion_tv_prp_binoculus,//双眼全视网膜光凝(PRP)
					 image_dispose_processing_opinion_tv_prp_macular_photocoagulation_od,//右眼黄斑区格栅样photocoagulation
					 image_dispose_processing_opinion_tv_prp_macular_photocoagulation_os,//左眼黄斑区格栅样photocoagulation
					 image_dispose_processing_opinion_tv_prp_macular_photocoagulation_binoculus,//双眼黄斑区格栅样photocoagulation
					 image_dispose_processing_opinion_tv_ppv_od,//右眼手术治疗
					 image_dispose_processing_opinion_tv_ppv_os,//左眼手术治疗
					 image_dispose_processing_opinion_tv_ppv_binoculus,//双眼手术治疗
					 image_dispose_processing_opinion_tv_macular_photocoagulation_od,//右眼病灶photocoagulation
					 image_dispose_processing_opinion_tv_macular_photocoagulation_os,//左眼病灶photocoagulation
					 image_dispose_processing_opinion_tv_macular_photocoagulation_binoculus,//双眼病灶photocoagulation
					 image_dispose_processing_opinion_tv_vegf_od,//右眼玻璃体腔注射抗VEGF药物
					 image_dispose_processing_opinion_tv_vegf_os,//左眼玻璃体腔注射抗VEGF药物
					 image_dispose_processing_opinion_tv_vegf_binoculus,//双眼玻璃体腔注射抗VEGF药物
					 image_dispose_po_tv_3month,//定期复查三个月
					 image_dispose_po_tv_6month,//定期复查六个月
					 image_dispose_po_tv_1year,//定期复查1年 默认
					 image_dispose_processing_opinion_tv_ffa,//荧光眼底血管造影(FFA)
					 image_dispose_processing_opinion_tv_oct,//黄斑断层扫描(OCT)
					 image_dispose_processing_opinion_tv_b_ultrasound,//B型超声
					 image_dispose_processing_opinion_tv_vep,//VEP(视觉诱发电位)
					 image_dispose_processing_opinion_tv_erg,//ERG(视网膜电流图)
					 image_dispose_processing_opinion_tv_more;//更多或者其他检查
	
	/**
	 * Free text for other exams. Its watcher copies any non-blank content into params "more".
	 */
	private EditText image_dispose_processing_opinion_et_more;//更多或者其检查的text输入
	private Button image_dispose_processing_opinion_bt_ok;//确定
	
	/**
	 * Radio-style on and off icons, used only by the three review-interval labels.
	 */
	private Drawable group_chat_checkbox_on;
	private Drawable group_chat_checkbox_off;
	/**
	 * checkbox marks an unselected item and checkbox_checked a selected one. checkbox_checked_2
	 * goes on the od and os labels when a treatment applies to both eyes, while the binoculus
	 * label then gets checkbox_checked.
	 */
	private Drawable checkbox;
	private Drawable checkbox_checked;
	private Drawable checkbox_checked_2;

	/**
	 * Treatment keys chosen for the right eye, each mapped to "1". initViewOdOsEyes rebuilds this
	 * map from params "od".
	 */
	private HashMap<String, String> paramsOd;//od;
	private HashMap<String, String> paramsOs;//os;
	/**
	 * Holds a key when it was set through a binoculus label, or when od and os both hold it; the
	 * three click handlers keep it in step.
	 */
	private HashMap<String, String> paramsEyes;//eyes;
	/**
	 * Last free text for the more item. It is seeded from params in initData and saved when the
	 * more label is unticked, so ticking the label again brings the text back.
	 */
	private  String text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_dispose_processing_opinion_v2);
		// initData writes to views that initView found. initListener comes last, so restoring the
		// saved text in initData does not go through the text watcher.
		initView();
		initData();
		initListener();
	}
	private void initView() {
		//Prp;od;os;binoculus;Prp_macular_photocoagulationd;od;os;binoculus;ppv=>od;os;binoculus;photocoagulation=>od;os;binoculus;
		image_dispose_processing_opinion_tv_prp_od=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_prp_od);
		image_dispose_processing_opinion_tv_prp_os=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_prp_os);
		image_dispose_processing_opinion_tv_prp_binoculus=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_prp_binoculus);
		image_dispose_processing_opinion_tv_prp_macular_photocoagulation_od=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_prp_macular_photocoagulation_od);
		image_dispose_processing_opinion_tv_prp_macular_photocoagulation_os=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_prp_macular_photocoagulation_os);
		image_dispose_processing_opinion_tv_prp_macular_photocoagulation_binoculus=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_prp_macular_photocoagulation_binoculus);
		image_dispose_processing_opinion_tv_ppv_od=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_ppv_od);
		image_dispose_processing_opinion_tv_ppv_os=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_ppv_os);
		image_dispose_processing_opinion_tv_ppv_binoculus=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_ppv_binoculus);
		image_dispose_processing_opinion_tv_macular_photocoagulation_od=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_macular_photocoagulation_od);
		image_dispose_processing_opinion_tv_macular_photocoagulation_os=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_macular_photocoagulation_os);
		image_dispose_processing_opinion_tv_macular_photocoagulation_binoculus=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_macular_photocoagulation_binoculus);
		image_dispose_processing_opinion_tv_vegf_od=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_vegf_od);
		image_dispose_processing_opinion_tv_vegf_os=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_vegf_os);
		image_dispose_processing_opinion_tv_vegf_binoculus=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_vegf_binoculus);
		image_dispose_po_tv_3month=(TextView) findViewById(R.id.image_dispose_po_tv_3month);
		image_dispose_po_tv_6month=(TextView) findViewById(R.id.image_dispose_po_tv_6month);
		image_dispose_po_tv_1year=(TextView) findViewById(R.id.image_dispose_po_tv_1year);
		image_dispose_processing_opinion_tv_ffa=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_ffa);
		image_dispose_processing_opinion_tv_oct=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_oct);
		image_dispose_processing_opinion_tv_b_ultrasound=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_b_ultrasound);
		image_dispose_processing_opinion_tv_vep=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_vep);
		image_dispose_processing_opinion_tv_erg=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_erg);
		image_dispose_processing_opinion_tv_more=(TextView) findViewById(R.id.image_dispose_processing_opinion_tv_more);
		image_dispose_processing_opinion_et_more=(EditText) findViewById(R.id.image_dispose_processing_opinion_et_more);
		image_dispose_processing_opinion_bt_ok=(Button) findViewById(R.id.image_dispose_processing_opinion_bt_ok); 
	}
	private void initData() {
		setRefreshImage(R.drawable.title_right_image);//右上角的 图 标题
		setRefreshVisibilety(true);
		
		// Unchecked cast of the serializable extra; the value is null when the caller did not pass
		// the list.
		imageShows = (ArrayList<ImageShow>) getIntent().getSerializableExtra("image_shows");
		
		group_chat_checkbox_on = getResources().getDrawable(R.drawable.group_chat_checkbox_on);
		group_chat_checkbox_off = getResources().getDrawable(R.drawable.group_chat_checkbox_off);
		
		checkbox = getResources().getDrawable(R.drawable.checkbox);
		checkbox_checked = getResources().getDrawable(R.drawable.checkbox_checked);
		checkbox_checked_2 = getResources().getDrawable(R.drawable.checkbox_checked_2);
		
		// setCompoundDrawables draws a drawable at its current bounds, so each icon gets its
		// intrinsic minimum size once here and is then shared by every label.
		group_chat_checkbox_on.setBounds(0, 0, group_chat_checkbox_on.getMinimumWidth(), group_chat_checkbox_on.getMinimumHeight());//必须设置图片大小，否则不显示
		group_chat_checkbox_off.setBounds(0, 0, group_chat_checkbox_off.getMinimumWidth(), group_chat_checkbox_off.getMinimumHeight());//必须设置图片大小，否则不显示
		
		checkbox.setBounds(0, 0, checkbox.getMinimumWidth(), checkbox.getMinimumHeight());//必须设置图片大小，否则不显示
		checkbox_checked.setBounds(0, 0, checkbox_checked.getMinimumWidth(), checkbox_checked.getMinimumHeight());//必须设置图片大小，否则不显示
		checkbox_checked_2.setBounds(0, 0, checkbox_checked_2.getMinimumWidth(), checkbox_checked_2.getMinimumHeight());//必须设置图片大小，否则不显示
		
		// The default interval of twelve months is set only when nothing is stored, so a value
		// kept from a previous visit wins.
		if(!MyApplication.params.containsKey("periodic_review")){
			MyApplication.params.put("periodic_review","12");//(1年)周期性复查
		}
		//提前获得;od;os;eyes;，方便 后面的处理 
		initViewOdOsEyes();
		
		// The review and exam labels are drawn only from params, so they show choices kept from an
		// earlier visit.
		initViewShowTime();
		initViewShowAddCheck();
		
		// A stored "200" is the marker the more label writes when it is ticked without text, so it
		// is not taken as text. When "more" is absent, get returns null and text stays null.
		// Example: "more"="200" gives null and an empty field; "more"="retina scan" fills the
		// field.
		text ="200".equals(MyApplication.params.get("more"))?null:MyApplication.params.get("more");
		// The watcher is not attached yet, so this setText leaves params alone, and params already
		// hold this same text.
		if(!TextUtils.isEmpty(text)&&!text.equals("200")){
			image_dispose_processing_opinion_et_more.setText(text);
		}
		
	}
	/**
	 * Each handler rewrites params and then redraws from state rather than flipping one icon.
	 * Treatment keys: "1" PRP, "3" macular grid photocoagulation, "5" PPV, "2" lesion
	 * photocoagulation, "4" anti-VEGF. initViewShow must pair the same key with each view triple.
	 */
	private void initListener() {
		//PRP;od;os;binoculus;
		image_dispose_processing_opinion_tv_prp_od.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOd("1");
			}
		});
		image_dispose_processing_opinion_tv_prp_os.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOs("1");
			}
		});
		image_dispose_processing_opinion_tv_prp_binoculus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEyes("1");
			}
		});
		//PRP_macular_photocoagulation;od;os;binoculus;
		image_dispose_processing_opinion_tv_prp_macular_photocoagulation_od.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOd("3");
			}
		});
		image_dispose_processing_opinion_tv_prp_macular_photocoagulation_os.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOs("3");
			}
		});
		image_dispose_processing_opinion_tv_prp_macular_photocoagulation_binoculus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEyes("3");
			}
		});
		//[手术治疗]PPV;od;os;binoculus;
		image_dispose_processing_opinion_tv_ppv_od.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOd("5");
			}
		});
		image_dispose_processing_opinion_tv_ppv_os.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOs("5");
			}
		});
		image_dispose_processing_opinion_tv_ppv_binoculus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEyes("5");
			}
		});
		//病灶photocoagulation;od;os;binoculus;
		image_dispose_processing_opinion_tv_macular_photocoagulation_od.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOd("2");
			}
		});
		image_dispose_processing_opinion_tv_macular_photocoagulation_os.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOs("2");
			}
		});
		image_dispose_processing_opinion_tv_macular_photocoagulation_binoculus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEyes("2");
			}
		});
		//VEGF;od;os;binoculus;
		image_dispose_processing_opinion_tv_vegf_od.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOd("4");
			}
		});
		image_dispose_processing_opinion_tv_vegf_os.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOs("4");
			}
		});
		image_dispose_processing_opinion_tv_vegf_binoculus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEyes("4");
			}
		});
		//定期复查;
		image_dispose_po_tv_3month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each interval label stores one value and redraws all three labels, so only the
				// chosen one shows as on.
				MyApplication.params.put("periodic_review","3");
				initViewShowTime();
			}
		});
		image_dispose_po_tv_6month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.params.put("periodic_review","6");
				initViewShowTime();
			}
		});
		image_dispose_po_tv_1year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.params.put("periodic_review","12");//默认
				initViewShowTime();
			}
		});
		image_dispose_processing_opinion_tv_ffa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presence of the key means selected, and the stored "200" is only a marker. The
				// same toggle repeats for oct, b_mode_ultrasonography, vep and erg.
				if(MyApplication.params.containsKey("ffa")){
					MyApplication.params.remove("ffa");
				}else{
					MyApplication.params.put("ffa", "200");
				}
				initViewShowAddCheck();
			}
		});
		image_dispose_processing_opinion_tv_oct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyApplication.params.containsKey("oct")){
					MyApplication.params.remove("oct");
				}else{
					MyApplication.params.put("oct", "200");
				}
				initViewShowAddCheck();
			}
		});
		image_dispose_processing_opinion_tv_b_ultrasound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyApplication.params.containsKey("b_mode_ultrasonography")){
					MyApplication.params.remove("b_mode_ultrasonography");
				}else{
					MyApplication.params.put("b_mode_ultrasonography", "200");
				}
				initViewShowAddCheck();
			}
		});
		image_dispose_processing_opinion_tv_vep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyApplication.params.containsKey("vep")){
					MyApplication.params.remove("vep");
				}else{
					MyApplication.params.put("vep", "200");
				}
				initViewShowAddCheck();
			}
		});
		image_dispose_processing_opinion_tv_erg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyApplication.params.containsKey("erg")){
					MyApplication.params.remove("erg");
				}else{
					MyApplication.params.put("erg", "200");
				}
				initViewShowAddCheck();
			}
		});
		image_dispose_processing_opinion_tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 	// Three-way toggle. Example: unticked with no saved text, a tap stores "200".
			 	// Typing "abc" then replaces it through the watcher. The next tap saves "abc" into
			 	// text, clears the field and removes "more". One more tap restores "abc".
			 	if(MyApplication.params.containsKey("more")){
			 		// Saves whatever the field holds, which may be empty. Clearing the field runs
			 		// the watcher, which already removes "more", so the remove below finds nothing
			 		// left.
			 		text = image_dispose_processing_opinion_et_more.getText().toString();
					image_dispose_processing_opinion_et_more.setText("");
					MyApplication.params.remove("more");
				}else if(!TextUtils.isEmpty(text)){
					// Setting the text fires the watcher, which stores it. The put on the next
					// line runs after it and stores the same saved text.
					image_dispose_processing_opinion_et_more.setText(text);
					MyApplication.params.put("more", text);
				}else{
			 		// Ticked with no text. The "200" marker keeps the item selected, and initData
			 		// later reads it back as empty.
			 		MyApplication.params.put("more", "200");
				}
				initViewShowAddCheck();
			}
		});
		image_dispose_processing_opinion_et_more.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// This local shadows the field text. Input of plain spaces alone counts as empty
				// and removes "more".
				String text = image_dispose_processing_opinion_et_more.getText().toString();
				// Any non-blank change, including one made over the "200" marker, overwrites
				// "more" with the typed text.
				if(!TextUtils.isEmpty(text.replace(" ", ""))){
					image_dispose_processing_opinion_tv_more.setCompoundDrawables(checkbox_checked, null, null, null);
					MyApplication.params.put("more", text);
			 	}else{
			 		image_dispose_processing_opinion_tv_more.setCompoundDrawables(checkbox, null, null, null);
					if(MyApplication.params.containsKey("more")){
						MyApplication.params.remove("more");
					}
				}
			}
		});
		image_dispose_processing_opinion_bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission goes through a confirm dialog from the base class rather than posting
				// straight away.
				showConfirmCustom(getString(R.string.image_dispose_time_title),getString(R.string.image_dispose_processing_opinion_dialog));
			}
		});
	}
 /**
  * 提交处理意见
  * */
	@Override
	protected void doConfirmAction() {
		// Posts the whole shared map, so every key in params is sent, including keys this screen
		// never sets.
		super.doConfirmAction();
		// Without a network, nothing is sent, no message is shown here, and params stay as they
		// are.
		if (NetworkUtil.isNetworkAvailable(ActivityImageDisposeProcessingOpinion_v2.this)) {
			BaseActivity.TimeConsumingTask t = new BaseActivity.TimeConsumingTask(ActivityImageDisposeProcessingOpinion_v2.this);
			// The URL is built from ServiceConstants, and the shared params map itself is handed
			// to the task with the wait message and "POST".
			t.execute(ServiceConstants.BASEURL + ServiceConstants.POST_BATCH_DIAGNOSIS, MyApplication.params,getString(R.string.msg_wait), "POST");
		}
	}
	
	public void onClickRefresh(View view) {
		// Opens the image pager over the same image list, on page 1 with cropping enabled. The
		// choices made here stay in params meanwhile.
		Intent intent = new Intent(this,ActivityImagePager.class);
		intent.putExtra("image_shows", imageShows);
		intent.putExtra("title_text",1);/*数字代表当前页*/
		intent.putExtra("EXTRA_IMAGE_IS_CUT", true);/*是否需要裁剪*/
		startActivity(intent);
		Const.overridePendingTransition(ActivityImageDisposeProcessingOpinion_v2.this);
	}

	@Override
	protected void doSuccess(Object obj) {
		super.doSuccess(obj);
		// The response is only logged. Any exception while logging is caught, so the success steps
		// below still run.
		try{
			if(obj!=null){
				if(!TextUtils.isEmpty(obj.toString())){
					LogUtil.v(TAG, "##-->>doSuccess();-"+obj.toString());
				}
			}
		}catch(Exception e){
			
		}
		// Clearing the shared map makes the next visit start from defaults: nothing ticked and a
		// twelve-month review.
		MyApplication.params.clear();
		showToast(getString(R.string.msg_submit_success));
		//通知关闭
		Intent intent = new Intent(ActivityImageDisposeProcessingOpinion_v2.this, ActivityImageDisposeFirstImpression.class);
		// The calling screen receives RESULT_OK together with this intent.
		setResult(Activity.RESULT_OK, intent);
		// Closes the screen through the base back handler.
		onClickTopBack(null);
	}
	/**处理;od;*/
	private void onClickOd(String key){
		// Toggles the key in paramsOd and keeps paramsEyes in step. Removing od drops the
		// both-eyes mark; adding od sets it only when os already holds the key. Example with key
		// "1": os={"1"} and od={} become od={"1"}, eyes={"1"}; a second tap gives od={} and
		// eyes={}, while os keeps "1".
		if(paramsOd.containsKey(key)){
			paramsOd.remove(key);
			if(paramsEyes.containsKey(key)){
				paramsEyes.remove(key);
			}
		}else{
			paramsOd.put(key, "1");
			if(paramsOs.containsKey(key)){
				paramsEyes.put(key, "1");
			}
		}
		initViewShow();
	}
	/**处理;os;*/
	private void onClickOs(String key){
		// Mirror of onClickOd with the roles of od and os swapped.
		if(paramsOs.containsKey(key)){
			paramsOs.remove(key);
			if(paramsEyes.containsKey(key)){
				paramsEyes.remove(key);
			}
		}else{
			paramsOs.put(key, "1");
			if(paramsOd.containsKey(key)){
				paramsEyes.put(key, "1");
			}
		}
		initViewShow();
	}
	/**处理;eyes;*/
	private void onClickEyes(String key){
		// Unticking the binoculus label clears the key from all three maps; ticking it sets the
		// key in all three, so both single-eye labels follow. Example with key "4", od={"4"},
		// os={}: one tap leaves eyes, os and od all holding "4".
		if(paramsEyes.containsKey(key)){
			paramsEyes.remove(key);
			if(paramsOs.containsKey(key)){
				paramsOs.remove(key);
			}
			if(paramsOd.containsKey(key)){
				paramsOd.remove(key);
			}
		}else{
			paramsEyes.put(key, "1");
			if(!paramsOs.containsKey(key)){
				paramsOs.put(key, "1");
			}
			if(!paramsOd.containsKey(key)){
				paramsOd.put(key, "1");
			}
		}
		initViewShow();
	}
	/**动态改变view的状态*/
	private void initViewShow(){
		//PRP;od;os;binoculus;
		initViewShowItem("1", image_dispose_processing_opinion_tv_prp_od,image_dispose_processing_opinion_tv_prp_os,image_dispose_processing_opinion_tv_prp_binoculus);
		//病灶photocoagulation;od;os;binoculus;
		initViewShowItem("2", image_dispose_processing_opinion_tv_macular_photocoagulation_od,image_dispose_processing_opinion_tv_macular_photocoagulation_os,image_dispose_processing_opinion_tv_macular_photocoagulation_binoculus);
		//PRP_macular_photocoagulation;od;os;binoculus;
		initViewShowItem("3", image_dispose_processing_opinion_tv_prp_macular_photocoagulation_od,image_dispose_processing_opinion_tv_prp_macular_photocoagulation_os,image_dispose_processing_opinion_tv_prp_macular_photocoagulation_binoculus);
		//VEGF;od;os;binoculus;
		initViewShowItem("4", image_dispose_processing_opinion_tv_vegf_od,image_dispose_processing_opinion_tv_vegf_os,image_dispose_processing_opinion_tv_vegf_binoculus);
		//PPV;od;os;binoculus;
		initViewShowItem("5", image_dispose_processing_opinion_tv_ppv_od,image_dispose_processing_opinion_tv_ppv_os,image_dispose_processing_opinion_tv_ppv_binoculus);
		
		// initViewShowItem has already redrawn the five triples. Each map is stored as JSON only
		// while it is non-empty; an empty map removes its key, so params carry no empty od, os or
		// eyes entry.
		if(paramsOd.size()!=0){
			MyApplication.params.put("od",UtilsJsonMapper.toLogJson(paramsOd));
		}else{
			MyApplication.params.remove("od");
		}
		
		if(paramsOs.size()!=0){
			MyApplication.params.put("os",UtilsJsonMapper.toLogJson(paramsOs));
		}else{
			MyApplication.params.remove("os");
		}
		
		if(paramsEyes.size()!=0){
			MyApplication.params.put("eyes",UtilsJsonMapper.toLogJson(paramsEyes));
		}else{
			MyApplication.params.remove("eyes");
		}
	}
	/**item_动态改变view的状态*/
	private void initViewShowItem(String key,TextView textViewOd,TextView textViewOs,TextView textViewEyes){
		// The both-eyes case is checked first: od and os both holding the key, or eyes holding it.
		// Otherwise only the eye that holds the key is ticked, and with none of them holding it
		// all three labels are plain. Example: od={"2"}, os={"2"} puts checkbox_checked_2 on both
		// eye labels and checkbox_checked on binoculus.
		if((paramsOd.containsKey(key)&&paramsOs.containsKey(key))||paramsEyes.containsKey(key)){
			textViewOd.setCompoundDrawables(checkbox_checked_2, null, null, null);
			textViewOs.setCompoundDrawables(checkbox_checked_2, null, null, null);
			textViewEyes.setCompoundDrawables(checkbox_checked, null, null, null);
		}else if(paramsOd.containsKey(key)){
			textViewOd.setCompoundDrawables(checkbox_checked, null, null, null);
			textViewOs.setCompoundDrawables(checkbox, null, null, null);
			textViewEyes.setCompoundDrawables(checkbox, null, null, null);
		}else if(paramsOs.containsKey(key)){
			textViewOd.setCompoundDrawables(checkbox, null, null, null);
			textViewOs.setCompoundDrawables(checkbox_checked, null, null, null);
			textViewEyes.setCompoundDrawables(checkbox, null, null, null);
		}else{
			textViewOd.setCompoundDrawables(checkbox, null, null, null);
			textViewOs.setCompoundDrawables(checkbox, null, null, null);
			textViewEyes.setCompoundDrawables(checkbox, null, null, null);
		}
	}
	/**动态改变view的状态;od*/
	private void initViewShowOd(){
		//PRP;od;os;binoculus;
		if(paramsOd.containsKey("1")){
			// Redraws only the od column, each label from its own key using checkbox or
			// checkbox_checked, then syncs params "od". Unlike initViewShowItem, it never uses
			// checkbox_checked_2.
			image_dispose_processing_opinion_tv_prp_od.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_prp_od.setCompoundDrawables(checkbox, null, null, null);
		}
		//病灶photocoagulation;od;os;binoculus;
		if(paramsOd.containsKey("2")){
			image_dispose_processing_opinion_tv_macular_photocoagulation_od.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_macular_photocoagulation_od.setCompoundDrawables(checkbox, null, null, null);
		}
		//PRP_macular_photocoagulation;od;os;binoculus;
		if(paramsOd.containsKey("3")){
			image_dispose_processing_opinion_tv_prp_macular_photocoagulation_od.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_prp_macular_photocoagulation_od.setCompoundDrawables(checkbox, null, null, null);
		}
		//VEGF;od;os;binoculus;
		if(paramsOd.containsKey("4")){
			image_dispose_processing_opinion_tv_vegf_od.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_vegf_od.setCompoundDrawables(checkbox, null, null, null);
		}
		//PPV;od;os;binoculus;
		if(paramsOd.containsKey("5")){
			image_dispose_processing_opinion_tv_ppv_od.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_ppv_od.setCompoundDrawables(checkbox, null, null, null);
		}
		
		if(paramsOd.size()!=0){
			MyApplication.params.put("od",UtilsJsonMapper.toLogJson(paramsOd));
		}else{
			MyApplication.params.remove("od");
		}
		
	}
	/**动态改变view的状态;os*/
	private void initViewShowOs(){
		//PRP;od;os;binoculus;
		if(paramsOs.containsKey("1")){
			// Works like the od variant, but for the os column and params "os".
			image_dispose_processing_opinion_tv_prp_os.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_prp_os.setCompoundDrawables(checkbox, null, null, null);
		}
		//photocoagulation;od;os;binoculus;
		if(paramsOs.containsKey("2")){
			image_dispose_processing_opinion_tv_macular_photocoagulation_os.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_macular_photocoagulation_os.setCompoundDrawables(checkbox, null, null, null);
		}
		//PRP_macular_photocoagulation;od;os;binoculus;
		if(paramsOs.containsKey("3")){
			image_dispose_processing_opinion_tv_prp_macular_photocoagulation_os.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_prp_macular_photocoagulation_os.setCompoundDrawables(checkbox, null, null, null);
		}
		//VEGF;od;os;binoculus;
		if(paramsOs.containsKey("4")){
			image_dispose_processing_opinion_tv_vegf_os.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_vegf_os.setCompoundDrawables(checkbox, null, null, null);
		}
		//PPV;od;os;binoculus;
		if(paramsOs.containsKey("5")){
			image_dispose_processing_opinion_tv_ppv_os.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_ppv_os.setCompoundDrawables(checkbox, null, null, null);
		}
		
		if(paramsOs.size()!=0){
			//注册参数
			MyApplication.params.put("os",UtilsJsonMapper.toLogJson(paramsOs));
		}else{
			MyApplication.params.remove("os");
		}
	}
	/**动态改变view的状态;eyes*/
	private void initViewShowEyes(){
		//PRP;od;os;binoculus;
		if(paramsEyes.containsKey("1")){
			// Works like the od variant, but for the binoculus column and params "eyes".
			image_dispose_processing_opinion_tv_prp_binoculus.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_prp_binoculus.setCompoundDrawables(checkbox, null, null, null);
		}
		//病灶photocoagulation;od;os;binoculus;
		if(paramsEyes.containsKey("2")){
			image_dispose_processing_opinion_tv_macular_photocoagulation_binoculus.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_macular_photocoagulation_binoculus.setCompoundDrawables(checkbox, null, null, null);
		}
		//PRP_macular_photocoagulation;od;os;binoculus;
		if(paramsEyes.containsKey("3")){
			image_dispose_processing_opinion_tv_prp_macular_photocoagulation_binoculus.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_prp_macular_photocoagulation_binoculus.setCompoundDrawables(checkbox, null, null, null);
		}
		//VEGF;od;os;binoculus;
		if(paramsEyes.containsKey("4")){
			image_dispose_processing_opinion_tv_vegf_binoculus.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_vegf_binoculus.setCompoundDrawables(checkbox, null, null, null);
		}
		//PPV;od;os;binoculus;
		if(paramsEyes.containsKey("5")){
			image_dispose_processing_opinion_tv_ppv_binoculus.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_ppv_binoculus.setCompoundDrawables(checkbox, null, null, null);
		}
		
		if(paramsEyes.size()!=0){
			MyApplication.params.put("eyes",UtilsJsonMapper.toLogJson(paramsEyes));
		}else{
			MyApplication.params.remove("eyes");
		}
	}
	/**动态改变view的状态;time*/
	private void initViewShowTime(){
		//定期复查
		if(MyApplication.params.containsKey("periodic_review")&&MyApplication.params.get("periodic_review").equals("3")){
			image_dispose_po_tv_3month.setCompoundDrawables(group_chat_checkbox_on,null,null,null);
		}else{
			image_dispose_po_tv_3month.setCompoundDrawables(group_chat_checkbox_off,null,null,null);
		}
		if(MyApplication.params.containsKey("periodic_review")&&MyApplication.params.get("periodic_review").equals("6")){
			image_dispose_po_tv_6month.setCompoundDrawables(group_chat_checkbox_on,null,null,null);
		}else{
			image_dispose_po_tv_6month.setCompoundDrawables(group_chat_checkbox_off,null,null,null);
		}
		if(MyApplication.params.containsKey("periodic_review")&&MyApplication.params.get("periodic_review").equals("12")){
			image_dispose_po_tv_1year.setCompoundDrawables(group_chat_checkbox_on,null,null,null);
		}else{
			image_dispose_po_tv_1year.setCompoundDrawables(group_chat_checkbox_off,null,null,null);
		}
	}
	/**解析深拷贝parmasOd;parmasOs;parmasEyes;myApplication.params*/
	private void initViewOdOsEyes(){
		// Fresh maps on each call, so no keys are kept from a previous call. The maps are filled
		// from the JSON strings in params, not shared with them.
		paramsOd = new HashMap<String, String>();
		paramsOs = new HashMap<String, String>();
		paramsEyes = new HashMap<String, String>();
		// If any parse step throws, the catch ends the method quietly. The maps keep whatever was
		// filled so far, and the initViewShow call is skipped.
		try{
			if(MyApplication.params.containsKey("od")){
				String od = MyApplication.params.get("od");
				if(!TextUtils.isEmpty(od)){
					JSONObject jsonObject = new JSONObject(od);
					// Only keys "1" to "5" are read. isNull is true both for a missing key and for
					// JSON null, and either case leaves the key out.
					if(!jsonObject.isNull("1")){
						paramsOd.put("1", jsonObject.getString("1"));
					}
					if(!jsonObject.isNull("2")){
						paramsOd.put("2", jsonObject.getString("2"));
					}
					if(!jsonObject.isNull("3")){
						paramsOd.put("3", jsonObject.getString("3"));
					}
					if(!jsonObject.isNull("4")){
						paramsOd.put("4", jsonObject.getString("4"));
					}
					if(!jsonObject.isNull("5")){
						paramsOd.put("5", jsonObject.getString("5"));
					}
				}
			}
			
			if(MyApplication.params.containsKey("os")){
				String os = MyApplication.params.get("os");
				if(!TextUtils.isEmpty(os)){
					JSONObject jsonObject = new JSONObject(os);
					if(!jsonObject.isNull("1")){
						paramsOs.put("1", jsonObject.getString("1"));
					}
					if(!jsonObject.isNull("2")){
						paramsOs.put("2", jsonObject.getString("2"));
					}
					if(!jsonObject.isNull("3")){
						paramsOs.put("3", jsonObject.getString("3"));
					}
					if(!jsonObject.isNull("4")){
						paramsOs.put("4", jsonObject.getString("4"));
					}
					if(!jsonObject.isNull("5")){
						paramsOs.put("5", jsonObject.getString("5"));
					}
				}
			}
			
			if(MyApplication.params.containsKey("eyes")){
				String eyes = MyApplication.params.get("eyes");
				if(!TextUtils.isEmpty(eyes)){
					JSONObject jsonObject = new JSONObject(eyes);
					if(!jsonObject.isNull("1")){
						paramsEyes.put("1", jsonObject.getString("1"));
					}
					if(!jsonObject.isNull("2")){
						paramsEyes.put("2", jsonObject.getString("2"));
					}
					if(!jsonObject.isNull("3")){
						paramsEyes.put("3", jsonObject.getString("3"));
					}
					if(!jsonObject.isNull("4")){
						paramsEyes.put("4", jsonObject.getString("4"));
					}
					if(!jsonObject.isNull("5")){
						paramsEyes.put("5", jsonObject.getString("5"));
					}
				}
			}
			// Draws the treatment labels and rewrites od, os and eyes in params from the parsed
			// maps.
			initViewShow();
		}catch(Exception e){
			
		}
	}
	/**动态改变view的状态;FFA,OCT,B_ultrasound,VEP,ERG,更多*/
	private void initViewShowAddCheck(){
		// Each label depends on key presence alone, so the stored value, whether "200" or free
		// text, makes no difference.
		if(MyApplication.params.containsKey("ffa")){
			image_dispose_processing_opinion_tv_ffa.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_ffa.setCompoundDrawables(checkbox, null, null, null);
		}
		if(MyApplication.params.containsKey("oct")){
			image_dispose_processing_opinion_tv_oct.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_oct.setCompoundDrawables(checkbox, null, null, null);
		}
		if(MyApplication.params.containsKey("b_mode_ultrasonography")){
			image_dispose_processing_opinion_tv_b_ultrasound.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_b_ultrasound.setCompoundDrawables(checkbox, null, null, null);
		}
		if(MyApplication.params.containsKey("vep")){
			image_dispose_processing_opinion_tv_vep.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_vep.setCompoundDrawables(checkbox, null, null, null);
		}
		if(MyApplication.params.containsKey("erg")){
			image_dispose_processing_opinion_tv_erg.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_erg.setCompoundDrawables(checkbox, null, null, null);
		}
		// The more label shows ticked for both the "200" marker and real text.
		if(MyApplication.params.containsKey("more")){
			image_dispose_processing_opinion_tv_more.setCompoundDrawables(checkbox_checked, null, null, null);
		}else{
			image_dispose_processing_opinion_tv_more.setCompoundDrawables(checkbox, null, null, null);
		}
	}
}
