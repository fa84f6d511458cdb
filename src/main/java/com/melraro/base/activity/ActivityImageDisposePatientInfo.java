/*
 * Loads three answers for one batch through one request helper and one shared flag field. The
 * patient record is asked for on start, the pressure history once the patient has arrived, and the
 * film list when next is pressed. doSuccess branches on the flag set by the last get call, so each
 * answer has to arrive before the next get is sent, or it is read under the wrong branch. The film
 * pager is started for a result, and an OK result from it closes this screen with OK as well.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.ImageDisposePatientInfo;
import com.melraro.base.model.ImageShow;
import com.melraro.base.ui.activity.ActivityImagePager;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The patient of a batch ("batch_id") with the intraocular pressure history; "next" loads the
 * batch's films and opens them in ActivityImagePager, from where the reading steps follow.
 */
public class ActivityImageDisposePatientInfo extends BaseNavigateActivity {
	/**
	 * The intent's batch id; it is compared with the "batch_id" entry of MyApplication.params and
	 * appended to every request URL.
	 */
	private String batch_id;
	/**
	 * Names the answer doSuccess expects: "patient", "iop" or "films". It starts empty, so no
	 * branch matches before the first request.
	 */
	private String flag = "";
	private TextView infoText, iopText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_dispose_patient_info);
		batch_id = getIntent().getStringExtra("batch_id");
		// Choices of another batch are dropped; those of this batch are kept for a second visit.
		if (batch_id != null && !batch_id.equals(MyApplication.params.get("batch_id"))) {
			// A null batch_id skips this and leaves the map as it is; get then sends nothing,
			// because the id is empty.
			MyApplication.params.clear();
		}
		infoText = (TextView) findViewById(R.id.image_dispose_patient_info_tv);
		iopText = (TextView) findViewById(R.id.image_dispose_patient_info_tv_iop);
		// Asks for the film list only on press; the answer opens the pager in doSuccess.
		findViewById(R.id.image_dispose_patient_info_bt_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				get("films", ServiceConstants.GET_BATCH_FILM_LIST, true);
			}
		});
		get("patient", ServiceConstants.GET_BATCH_PATIENT, true);
	}

	/**
	 * Sends nothing when batch_id is empty or the network is down, and flag then keeps its old
	 * value. The id is the only query parameter, so path P and id 12 give BASEURL + P +
	 * "?batch_id=12".
	 */
	private void get(String flag, String path, boolean show) {
		if (!TextUtils.isEmpty(batch_id) && NetworkUtil.isNetworkAvailable(this)) {
			// Set before execute, so the flag is already in place when doSuccess reads it.
			this.flag = flag;
			new TimeConsumingTask(this, show).execute(ServiceConstants.BASEURL + path + "?batch_id=" + batch_id, null,
					getString(R.string.msg_loading), "GET");
		}
	}

	/**
	 * Adds a row only for a non-empty value, so missing fields leave no blank row. For example,
	 * label Age with value 56 appends "Age：56" and a newline.
	 */
	private static void line(StringBuilder sb, String label, String value) {
		if (!TextUtils.isEmpty(value)) {
			sb.append(label).append("：").append(value).append('\n');
		}
	}

	@Override
	protected void doSuccess(Object obj) {
		try {
			if (flag.equals("patient") && obj instanceof JSONObject) {
				ImageDisposePatientInfo p = new JSONUtil(this).JSONToImageDisposePatientInfo((JSONObject) obj, this);
				StringBuilder sb = new StringBuilder();
				line(sb, getString(R.string.image_dispose_patient_info_number), p.getNumber());
				// The raw gender value is turned into display text by Utils.getGender before it is
				// shown.
				line(sb, getString(R.string.image_dispose_patient_info_gender), new com.melraro.base.utils.Utils(this).getGender(p.getGender()));
				line(sb, getString(R.string.image_dispose_patient_info_age), p.getAge());
				line(sb, getString(R.string.image_dispose_patient_info_birthday), p.getBirthday());
				line(sb, getString(R.string.image_dispose_patient_info_diabetes_duration), p.getDiabetes_duration());
				line(sb, getString(R.string.image_dispose_patient_info_hba1c), p.getHbA1c());
				line(sb, getString(R.string.image_dispose_patient_info_past_glycemic_control), p.getPast_glycemic_control());
				line(sb, getString(R.string.image_dispose_patient_info_bcva), p.getBCVA());
				line(sb, getString(R.string.image_dispose_patient_info_best_vision_correction), p.getBest_vision_correction());
				line(sb, getString(R.string.image_dispose_patient_info_iop), p.getIOP());
				line(sb, getString(R.string.image_dispose_patient_info_medication_history), p.getMedication_history());
				line(sb, getString(R.string.image_dispose_patient_info_past_treatment_history), p.getPast_treatment_history());
				line(sb, getString(R.string.image_dispose_patient_info_fundus_photography), p.getFundus_photography());
				line(sb, getString(R.string.image_dispose_patient_info_front_section_slit_lamp_photography), p.getFront_section_slit_lamp_photography());
				// trim drops the last newline. The pressure history is only asked for after the
				// patient has arrived, because both requests share flag.
				infoText.setText(sb.toString().trim());
				get("iop", ServiceConstants.GET_BATCH_INTRAOCULAR_PRESSURE_HISTORY, true);
			} else if (flag.equals("iop") && obj instanceof JSONObject) {
				// A missing "list" gives null; the loop guard then adds no rows, and the text ends
				// up empty.
				JSONArray list = UtilsMy.getJSONArray((JSONObject) obj, "list");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					// Each row is created_time, two spaces, then IOP; optString gives "" for a
					// missing key.
					sb.append(o.optString("created_time")).append("  ").append(o.optString("IOP")).append('\n');
				}
				iopText.setText(sb.toString().trim());
			} else if (flag.equals("films") && obj instanceof JSONObject) {
				JSONArray list = UtilsMy.getJSONArray((JSONObject) obj, "list");
				ArrayList<ImageShow> imageShows = new ArrayList<ImageShow>();
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					ImageShow imageShow = new ImageShow();
					imageShow.setUrl(o.optString("url"));
					imageShow.setEye(o.optString("eye"));
					imageShows.add(imageShow);
				}
				// With no films nothing opens, and the screen stays as it is.
				if (imageShows.isEmpty()) {
					return;
				}
				Intent intent = new Intent(this, ActivityImagePager.class);
				intent.putExtra(ActivityImagePager.EXTRA_IMAGE_IMAGE_SHOWS, imageShows);
				intent.putExtra(ActivityImagePager.EXTRA_IMAGE_RIGHT, 2);
				intent.putExtra(ActivityImagePager.EXTRA_TITLE_TEXT, 1);
				intent.putExtra(ActivityImagePager.EXTRA_IMAGE_IS_CUT, true);
				intent.putExtra("batch_id", batch_id);
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
				Const.overridePendingTransition(this);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The opinion was posted: back to the batch list.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// OK is passed on, so the caller sees the same result as this screen.
			setResult(RESULT_OK);
			onClickTopBack(null);
		}
	}
}
