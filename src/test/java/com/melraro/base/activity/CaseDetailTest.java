/*
 * Opens ActivityCaseDetail for a case id and title and checks what it shows from the server: the
 * patient line, the course list of records, and whether edit and copy appear. In the first test,
 * one course row expands into its fields, a voice entry switches between play and pause, and a
 * picture grid opens ActivityImagePager with the picture's full url. In the second test, a doctor
 * opens another case without the edit extra and sees an empty course with neither button.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.CaseAppTest;
import com.melraro.base.R;
import com.melraro.base.ui.activity.ActivityImagePager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A case read-only (ActivityCaseDetail) with its course (AdapterCaseCourse). */
public class CaseDetailTest extends CaseAppTest {
	/**
	 * need_show_editview is added only when edit is true; the test that passes true is the one
	 * that sees the edit button.
	 */
	private ActivityCaseDetail open(String caseId, String title, boolean edit) {
		Intent intent = new Intent(app, ActivityCaseDetail.class).putExtra("case_id", caseId).putExtra("casename", title);
		return launch(ActivityCaseDetail.class, edit ? intent.putExtra("need_show_editview", true) : intent);
	}

	@Test
	public void courseExpandsToFieldsVoiceAndPictures() throws Exception {
		// Every data source gets a 4000 ms clip, so whatever url the voice entry prepares can play
		// in Robolectric's player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		String voice = server.storeFile("v.wav", new byte[64]);
		JSONObject values = row("caseRecords", "record_id", "1").getJSONObject("values");
		// complaint is held as JSON text, so it is parsed, given an audio object with the stored
		// file's url and a duration of 4, and written back as text.
		values.put("complaint", new JSONObject(values.getString("complaint"))
				.put("audio", new JSONObject().put("url", voice).put("duration", "4")).toString());
		login("13800000001", "123456");
		ActivityCaseDetail detail = open("1", "Diabetic retinopathy", true);
		ListView course = (ListView) detail.findViewById(R.id.case_detail_listview);
		// The course is ready once two child rows are laid out, one for each record.
		await(() -> course.getChildCount() == 2);
		assertTrue(shown(detail.findViewById(R.id.case_detail_patient)).startsWith("Li Lei  Male  "));
		assertEquals("[Outpatient record|2026-11-02 10:20:00|][Examination report|2026-11-05 08:30:00|]", rows(course));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.case_detail_bt_edit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.case_detail_bt_copy).getVisibility());

		View row = course.getChildAt(0);
		ViewGroup fields = (ViewGroup) row.findViewById(R.id.bingcheng_detail_viewgroup);
		// chakan_detail toggles the row's field group: this tap shows it, and the same tap at the
		// end hides it again.
		row.findViewById(R.id.chakan_detail).performClick();
		await(() -> fields.getVisibility() == View.VISIBLE);
		assertEquals("Visit date|2026-11-02|Hospital|Beijing Central Hospital|Office|Retina|"
				+ "Chief complaint|Blurred vision in the left eye for two months.|录音4''|"
				+ "Diagnosis|Non-proliferative diabetic retinopathy, moderate.|", shown(fields));

		// Child 3 of the fields is the voice entry and child 4 the picture grid; tapping the voice
		// sets its left compound drawable to pause.
		TextView play = (TextView) fields.getChildAt(3).findViewById(R.id.audio_time_text);
		play.performClick();
		assertEquals(R.drawable.pause, shadowOf(play.getCompoundDrawables()[0]).getCreatedFromResId());
		// The second tap is made only once the latest dialog has closed, and it sets the icon back
		// to play.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		play.performClick();
		assertEquals(R.drawable.play, shadowOf(play.getCompoundDrawables()[0]).getCreatedFromResId());

		GridView pictures = (GridView) fields.getChildAt(4).findViewById(R.id.img_gridview);
		assertEquals(1, pictures.getAdapter().getCount());
		// The grid's only view is built through its adapter and clicked; the pager receives the
		// picture's full url and start index 0.
		pictures.getAdapter().getView(0, null, pictures).performClick();
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityImagePager.class.getName(), pager.getComponent().getClassName());
		ArrayList<String> urls = pager.getStringArrayListExtra("image_urls");
		assertEquals(server.url() + "/files/fundus-os.png", urls.get(0));
		assertEquals(0, pager.getIntExtra("EXTRA_IMAGE_RIGHT", -1));

		row.findViewById(R.id.chakan_detail).performClick();
		assertEquals(View.GONE, fields.getVisibility());
	}

	@Test
	public void doctorSeesAnOrdersCaseWithoutEditing() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		ActivityCaseDetail detail = open("2", "Cataract", false);
		ListView course = (ListView) detail.findViewById(R.id.case_detail_listview);
		await(() -> shown(detail.findViewById(R.id.case_detail_patient)).startsWith("Li Lei"));
		// The patient line loads first, then the empty view shows because the course has no rows.
		await(() -> detail.findViewById(R.id.case_detail_empty).getVisibility() == View.VISIBLE);
		assertEquals(0, size(course));
		assertEquals(View.GONE, detail.findViewById(R.id.case_detail_bt_edit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.case_detail_bt_copy).getVisibility());
	}
}
