/*
 * Builds one step of the reading form at run time and walks the user through the steps. onCreate
 * reads the images and batch id, records the id in the shared map, and adds a viewer button when
 * images were passed. It then calls buildForm, which subclasses override; the next button calls
 * onNext, which opens nextStep() for a result. addToggle and addChoice write straight into values,
 * so answers from every step collect in one map. When a later step reports RESULT_OK, each step
 * passes it back and closes, unwinding the whole chain.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.model.ImageShow;
import com.melraro.base.ui.activity.ActivityImagePager;
import com.melraro.base.ui.activity.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * First reading step of an image-dispose batch: the lesions seen (1/4, flags "200") and the
 * quadrants of bleeding, venous beading and IRMA (2/4, "1".."4"). Choices go into
 * MyApplication.params, which the processing opinion posts. The later steps extend this screen
 * with their own form; a step returns RESULT_OK once the opinion has been posted.
 */
public class ActivityImageDisposeImageQualityControl extends BaseNavigateActivity {
	protected ArrayList<ImageShow> imageShows;
	protected String batch_id;
	/** The map the form writes into. */
	protected HashMap<String, String> values = MyApplication.params;
	protected LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_dispose_step);
		container = (LinearLayout) findViewById(R.id.image_dispose_step_ll);
		// This is null when the extra is absent, which leaves the image button hidden.
		imageShows = (ArrayList<ImageShow>) getIntent().getSerializableExtra("image_shows");
		batch_id = getIntent().getStringExtra("batch_id");
		// An empty id does not overwrite an id already stored by an earlier step.
		if (!TextUtils.isEmpty(batch_id)) {
			MyApplication.params.put("batch_id", batch_id);
		}
		if (imageShows != null) {
			setRefreshImage(R.drawable.title_right_image);
			setRefreshVisibilety(true);
		}
		// Runs after container is found, because every add method appends to it.
		buildForm();
		findViewById(R.id.image_dispose_step_bt_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNext();
			}
		});
	}

	protected void buildForm() {
		addTitle(R.string.image_dispose_image_read_piece_can_see_a);
		addToggle("ma", R.string.ma, "200");
		addToggle("he", R.string.he, "200");
		addToggle("cw", R.string.cw, "200");
		addToggle("nve", R.string.nve, "200");
		addToggle("vh", R.string.vh, "200");
		addToggle("retinal_bleeding_before", R.string.retinal_hemorrhage_before, "200");
		addToggle("nvd", R.string.nvd, "200");
		addToggle("fiber_organization", R.string.fiber_machine_is_changed, "200");
		addToggle("trd", R.string.trd, "200");
		addTitle(R.string.image_dispose_image_read_piece_can_see_b);
		int[] quadrants = {R.string.image_dispose_image_read_piece_can_see_b_quadrant_1, R.string.image_dispose_image_read_piece_can_see_b_quadrant_2,
				R.string.image_dispose_image_read_piece_can_see_b_quadrant_3, R.string.image_dispose_image_read_piece_can_see_b_quadrant_4};
		String[] codes = {"1", "2", "3", "4"};
		addChoice(R.string.image_dispose_image_read_piece_can_see_b_hemorrhagic_spot, "twenty_bleeding", codes, quadrants);
		addChoice(R.string.image_dispose_image_read_piece_can_see_b_intravenous_beads, "venous_beading", codes, quadrants);
		addChoice(R.string.image_dispose_image_read_piece_can_see_b_irma, "irma", codes, quadrants);
	}

	/** The step that follows this one. */
	protected Class<?> nextStep() {
		return ActivityImageDisposeReadPieceCanSeeC.class;
	}

	protected void onNext() {
		Intent intent = new Intent(this, nextStep());
		intent.putExtra("image_shows", imageShows);
		intent.putExtra("batch_id", batch_id);
		// onActivityResult checks request code 0 to close this step in turn.
		startActivityForResult(intent, 0);
		Const.overridePendingTransition(this);
	}

	protected void addTitle(int label) {
		TextView title = new TextView(this);
		title.setText(label);
		title.setPadding(0, 24, 0, 8);
		container.addView(title);
	}

	/** A check box that stores onValue under key, or removes the key. */
	protected void addToggle(final String key, int label, final String onValue) {
		CheckBox box = new CheckBox(this);
		box.setText(label);
		// The box is restored from values before the listener is attached, so the restore writes
		// nothing back.
		box.setChecked(onValue.equals(values.get(key)));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					values.put(key, onValue);
				} else {
					values.remove(key);
				}
			}
		});
		container.addView(box);
	}

	/** One of several codes under key; the first row clears it. */
	protected void addChoice(int title, final String key, final String[] codes, int[] labels) {
		TextView tv = new TextView(this);
		tv.setText(title);
		container.addView(tv);
		RadioGroup group = new RadioGroup(this);
		// The none button has no tag, which the listener reads as clearing the key.
		RadioButton none = new RadioButton(this);
		none.setText(R.string.image_dispose_none);
		none.setId(View.generateViewId());
		group.addView(none);
		int checked = none.getId();
		for (int i = 0; i < codes.length; i++) {
			RadioButton rb = new RadioButton(this);
			rb.setText(labels[i]);
			rb.setId(View.generateViewId());
			rb.setTag(codes[i]);
			group.addView(rb);
			// A stored code checks its own button. A stored value that matches no code leaves none
			// checked, while the key keeps its value.
			if (codes[i].equals(values.get(key))) {
				checked = rb.getId();
			}
		}
		// The check is set before the listener, so restoring the choice does not rewrite values.
		group.check(checked);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// For example, picking the third quadrant row stores "3", and picking none removes
				// the key.
				Object code = group.findViewById(checkedId).getTag();
				if (code == null) {
					values.remove(key);
				} else {
					values.put(key, (String) code);
				}
			}
		});
		container.addView(group);
	}

	public void onClickRefresh(View view) {
		Intent intent = new Intent(this, ActivityImagePager.class);
		intent.putExtra("image_shows", imageShows);
		intent.putExtra("title_text", 1);
		intent.putExtra("EXTRA_IMAGE_IS_CUT", true);
		startActivity(intent);
		Const.overridePendingTransition(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The opinion was posted further on: this step closes too, down to the batch list.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// The intent carries no extras; only the result code matters to the step before.
			setResult(RESULT_OK, new Intent(this, getClass()));
			onClickTopBack(null);
		}
	}
}
