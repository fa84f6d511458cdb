/*
 * Adds its own form to the shared step screen: a title and four single-choice rows that write into
 * the shared values map. The next button then opens the processing opinion. Everything else,
 * including closing once the opinion is posted, comes from the parent step.
 */
package com.melraro.base.activity;

import com.melraro.base.R;

/**
 * Reading step 4/4, the first impression: NDR and NVG ("100" no, "200" yes), the domestic stage
 * ("ndr_dme", "1".."6") and the international one ("nvg_dme", "1".."4"). Then the processing
 * opinion, which posts everything.
 */
public class ActivityImageDisposeFirstImpression extends ActivityImageDisposeImageQualityControl {

	@Override
	protected void buildForm() {
		addTitle(R.string.image_dispose_first_impression);
		// Both the NDR and NVG rows use these codes and labels, so they show the same two answers.
		String[] yesNo = {"100", "200"};
		int[] yesNoLabels = {R.string.image_dispose_first_impression_ndr_off, R.string.image_dispose_first_impression_ndr_on};
		addChoice(R.string.image_dispose_first_impression_ndr, "ndr", yesNo, yesNoLabels);
		addChoice(R.string.image_dispose_first_impression_nvg, "nvg", yesNo, yesNoLabels);
		addChoice(R.string.image_dispose_first_impression_dme_domestic_stage, "ndr_dme", new String[]{"1", "2", "3", "4", "5", "6"},
				new int[]{R.string.image_dispose_first_impression_bdri, R.string.image_dispose_first_impression_bdrii,
						R.string.image_dispose_first_impression_bdriii, R.string.image_dispose_first_impression_pdriv,
						R.string.image_dispose_first_impression_pdrv, R.string.image_dispose_first_impression_pdrvi});
		addChoice(R.string.image_dispose_first_impression_dme_abroad_in_installment, "nvg_dme", new String[]{"1", "2", "3", "4"},
				new int[]{R.string.image_dispose_first_impression_npdr, R.string.image_dispose_first_impression_ppdr,
						R.string.image_dispose_first_impression_pdr, R.string.image_dispose_first_impression_spdr});
	}

	@Override
	protected Class<?> nextStep() {
		// Overrides the parent's next step, so onNext opens the processing opinion from this
		// screen.
		return ActivityImageDisposeProcessingOpinion_v2.class;
	}
}
