/*
 * Edits the treatment choices for one eye. The incoming map is copied, or an empty one is used,
 * before super.onCreate. buildForm chooses the eye title from isOs and adds the five toggles.
 * onNext returns the edited copy with OK.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.melraro.base.R;

import java.util.HashMap;

/**
 * The treatments for one eye ("isOs" for the left one): codes "1" PRP, "2" lesion
 * photocoagulation, "3" PRP macular grid, "4" anti-VEGF, "5" PPV, value "1". The map comes in and
 * goes back under "paramsOd".
 */
public class ActivityImageDisposeProcessingOpinionODOS extends ActivityImageDisposeImageQualityControl {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HashMap<String, String> in = (HashMap<String, String>) getIntent().getSerializableExtra("paramsOd");
		// A copy, so leaving without OK keeps the caller's map unchanged.
		values = in == null ? new HashMap<String, String>() : new HashMap<String, String>(in);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void buildForm() {
		((Button) findViewById(R.id.image_dispose_step_bt_next)).setText(R.string.ok);
		// Without the isOs extra the od title is shown.
		addTitle(getIntent().getBooleanExtra("isOs", false) ? R.string.image_dispose_processing_opinion_os
				: R.string.image_dispose_processing_opinion_od);
		addToggle("1", R.string.image_dispose_processing_opinion_od_prp, "1");
		addToggle("2", R.string.image_dispose_processing_opinion_od_macular_photocoagulation, "1");
		addToggle("3", R.string.image_dispose_processing_opinion_od_prp_macular_photocoagulation, "1");
		addToggle("4", R.string.image_dispose_processing_opinion_od_vegf, "1");
		addToggle("5", R.string.image_dispose_processing_opinion_od_ppv, "1");
	}

	@Override
	protected void onNext() {
		// The map is returned even when no toggle is set.
		Intent intent = new Intent();
		intent.putExtra("paramsOd", values);
		setResult(RESULT_OK, intent);
		onClickTopBack(null);
	}
}
