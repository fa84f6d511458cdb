/*
 * A reading step that adds a single three-way choice under "dme" and names the first-impression
 * step as the next screen.
 */
package com.melraro.base.activity;

import com.melraro.base.R;

/**
 * Reading step 3/4: clinically significant DME, none, light ("100"), middle ("200") or heavy
 * ("300"), under "dme".
 */
public class ActivityImageDisposeReadPieceCanSeeC extends ActivityImageDisposeImageQualityControl {

	@Override
	protected void buildForm() {
		addTitle(R.string.image_dispose_image_read_piece_can_see_c);
		// Values and labels pair up by index, so "200" goes with the middle label; both arrays
		// must keep the same length.
		addChoice(R.string.image_dispose_image_read_piece_can_see_c_clinical_significance_dme, "dme",
				new String[]{"100", "200", "300"},
				new int[]{R.string.image_dispose_image_read_piece_can_see_c_light, R.string.image_dispose_image_read_piece_can_see_c_middle,
						R.string.image_dispose_image_read_piece_can_see_c_heavy});
	}

	@Override
	protected Class<?> nextStep() {
		return ActivityImageDisposeFirstImpression.class;
	}
}
