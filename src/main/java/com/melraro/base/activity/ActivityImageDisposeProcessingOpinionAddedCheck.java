/*
 * Adds one form page on top of the quality-control step's form helpers. onCreate fills the
 * inherited values map before super.onCreate, so it is in place before any inherited setup runs.
 * onNext writes the free text into the map and returns the whole map as the result, instead of
 * moving to another step.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.text.TextUtils;
import android.widget.EditText;

import com.melraro.base.R;
import com.melraro.base.ui.activity.MyApplication;

import java.util.HashMap;

/**
 * Extra examinations (FFA, OCT, B-mode ultrasound, VEP, ERG: "200") and free text under "more".
 * Edits a copy of the "params" map handed in and returns the whole map under "params".
 */
public class ActivityImageDisposeProcessingOpinionAddedCheck extends ActivityImageDisposeImageQualityControl {
	private EditText more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HashMap<String, String> in = (HashMap<String, String>) getIntent().getSerializableExtra("params");
		// Without the extra, the shared MyApplication.params is copied, so edits stay local until
		// OK hands them back.
		values = new HashMap<String, String>(in == null ? MyApplication.params : in);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void buildForm() {
		((Button) findViewById(R.id.image_dispose_step_bt_next)).setText(R.string.ok);
		addTitle(R.string.image_dispose_processing_opinion_added_check);
		addToggle("ffa", R.string.image_dispose_processing_opinion_added_check_ffa, "200");
		addToggle("oct", R.string.image_dispose_processing_opinion_added_check_oct, "200");
		addToggle("b_mode_ultrasonography", R.string.image_dispose_processing_opinion_added_check_b_ultrasound, "200");
		addToggle("vep", R.string.image_dispose_processing_opinion_added_check_vep, "200");
		addToggle("erg", R.string.image_dispose_processing_opinion_added_check_erg, "200");
		addTitle(R.string.image_dispose_processing_opinion_added_check_more);
		more = new EditText(this);
		// A missing "more" gives null, which shows an empty field.
		more.setText(values.get("more"));
		container.addView(more);
	}

	@Override
	protected void onNext() {
		String text = more.getText().toString().trim();
		// Blank or whitespace-only text removes the key instead of storing an empty string.
		if (TextUtils.isEmpty(text)) {
			values.remove("more");
		} else {
			values.put("more", text);
		}
		Intent intent = new Intent();
		intent.putExtra("params", values);
		setResult(RESULT_OK, intent);
		// The result is set before the screen closes, so the caller receives the edited map.
		onClickTopBack(null);
	}
}
