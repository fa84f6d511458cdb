/*
 * Drives the doctor's image-reading screens under Robolectric against the test server, and checks
 * the batch records the server holds after each action. The helpers withText and tap find a view
 * by its visible text and click it. open walks from the main message list into the reading screen,
 * and back hands each finished screen's result to the screen that started it. The first test
 * chains patient info, the image pager, three step screens and the opinion screen, then checks the
 * stored diagnosis and the history dialog. The other tests cover extending and giving back a
 * batch, the per-eye treatment toggles kept in MyApplication.params, and an account without the
 * session.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.greenrobot.dao.MessageSession;
import com.melraro.base.ui.activity.ActivityImagePager;
import com.melraro.base.ui.activity.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's image reading: a batch from the server, read step by step, the opinion posted. */
public class ImageDisposeTest extends AppTest {

	/** the view under root showing exactly text */
	static View withText(View root, String text) {
		// Depth-first search that checks the root before its children. A TextView matches only
		// when its whole text equals the argument, so partial text never matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// The instanceof test sits in the loop condition, so a leaf that is not a ViewGroup skips
		// the loop and yields null. Children are searched in index order, and the first match
		// found wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Resolves the string resource and searches the window's decor view for a view showing it.
	 * When nothing shows it, the assert fails with the expected text as its message instead of a
	 * NullPointerException on the click.
	 */
	static void tap(Activity a, int textId) {
		View v = withText(a.getWindow().getDecorView(), a.getString(textId));
		assertNotNull(a.getString(textId), v);
		v.performClick();
	}

	/** hands the result of a finished screen back to the one that started it */
	static void back(Activity from, Activity to) {
		// Only a finishing screen has a result to hand back. getNextStartedActivityForResult pops
		// from's own queue, so each call consumes the single screen that from started for a
		// result.
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(to).getResultCode(),
				shadowOf(to).getResultIntent());
	}

	ActivityImageDispose open() throws Exception {
		asDoctor();
		// asDoctor comes first, so this account logs into the doctor app and its message list
		// holds the session looked for below.
		ActivityMain main = (ActivityMain) login("13900000001", "123456");
		runTasks();
		ListView list = (ListView) main.findViewById(R.id.message_listview);
		int p = 0;
		// Scans positions until one holds a MessageSession of type "107", skipping other rows.
		// There is no bound on p, so the list must contain that session.
		while (!(list.getAdapter().getItem(p) instanceof MessageSession) || !"107".equals(((MessageSession) list.getAdapter().getItem(p)).getType())) {
			p++;
		}
		list.performItemClick(null, p, 0);
		ActivityImageDispose d = next(main, ActivityImageDispose.class);
		TextView prompt = (TextView) d.findViewById(R.id.image_dispose_tv_prompt);
		// The screen fills in after loading. It counts as ready once the prompt has text and the
		// history list holds exactly one entry.
		await(() -> prompt.getText().length() > 0 && ((ListView) d.findViewById(R.id.image_dispose_lv_history)).getCount() == 1);
		return d;
	}

	@Test
	public void doctorReadsABatchStepByStepAndPostsTheOpinion() throws Exception {
		ActivityImageDispose list = open();
		// The prompt counts the waiting batches held by the server data, two here.
		assertEquals("2 batch(es) waiting to be read", ((TextView) list.findViewById(R.id.image_dispose_tv_prompt)).getText().toString());
		// Taking a batch shows the batch panel. On the server, batch 1 then has status "200" and
		// doctor_id "2001", the id LoginTest sees for this account.
		tap(list, R.string.image_dispose_allocation);
		await(() -> list.findViewById(R.id.image_dispose_ll_batch).getVisibility() == View.VISIBLE);
		JSONObject batch = server.find("dmeBatches", "id", "1");
		assertEquals("200", batch.getString("status"));
		assertEquals("2001", batch.getString("doctor_id"));
		tap(list, R.string.image_dispose_read);
		ActivityImageDisposePatientInfo patient = next(list, ActivityImageDisposePatientInfo.class);
		TextView info = (TextView) patient.findViewById(R.id.image_dispose_patient_info_tv);
		await(() -> info.getText().toString().contains("P-0001")
				&& ((TextView) patient.findViewById(R.id.image_dispose_patient_info_tv_iop)).getText().length() > 0);
		click(patient, R.id.image_dispose_patient_info_bt_next);
		// The next button does not start the pager at once, so the test waits until a started
		// activity is queued before taking it.
		await(() -> shadowOf(patient).peekNextStartedActivity() != null);
		ActivityImagePager pager = next(patient, ActivityImagePager.class);
		click(pager, R.id.rightTextView);

		// Choices are made by their visible labels: one finding checkbox and one quadrant radio
		// button. They come back in the stored diagnosis checked below.
		ActivityImageDisposeImageQualityControl step1 = next(pager, ActivityImageDisposeImageQualityControl.class);
		((CheckBox) withText(step1.getWindow().getDecorView(), step1.getString(R.string.ma))).setChecked(true);
		((RadioButton) withText(step1.getWindow().getDecorView(), step1.getString(R.string.image_dispose_image_read_piece_can_see_b_quadrant_2)))
				.setChecked(true);
		click(step1, R.id.image_dispose_step_bt_next);
		// The screen after step 1 is the C-view step. The variables keep the step numbers step1,
		// step3 and step4.
		ActivityImageDisposeReadPieceCanSeeC step3 = next(step1, ActivityImageDisposeReadPieceCanSeeC.class);
		((RadioButton) withText(step3.getWindow().getDecorView(), step3.getString(R.string.image_dispose_image_read_piece_can_see_c_middle)))
				.setChecked(true);
		click(step3, R.id.image_dispose_step_bt_next);
		ActivityImageDisposeFirstImpression step4 = next(step3, ActivityImageDisposeFirstImpression.class);
		// The first-impression step is passed with nothing chosen.
		click(step4, R.id.image_dispose_step_bt_next);
		ActivityImageDisposeProcessingOpinion_v2 opinion = next(step4, ActivityImageDisposeProcessingOpinion_v2.class);
		// PRP for the right eye, VEGF for both eyes, a six-month review and OCT. The stored od
		// then holds keys 1 and 4, and os holds key 4.
		click(opinion, R.id.image_dispose_processing_opinion_tv_prp_od);
		click(opinion, R.id.image_dispose_processing_opinion_tv_vegf_binoculus);
		click(opinion, R.id.image_dispose_po_tv_6month);
		click(opinion, R.id.image_dispose_processing_opinion_tv_oct);
		click(opinion, R.id.image_dispose_processing_opinion_bt_ok);
		// The OK press is confirmed through PlusSignTest's helper, then the test waits for the
		// opinion screen to finish.
		PlusSignTest.confirm();
		await(opinion::isFinishing);

		// After posting, the batch status is "300" and it carries a diagnosis object.
		assertEquals("300", batch.getString("status"));
		JSONObject d = batch.getJSONObject("diagnosis");
		assertEquals("1", d.getString("batch_id"));
		assertEquals("200", d.getString("ma"));
		assertEquals("2", d.getString("twenty_bleeding"));
		assertEquals("200", d.getString("dme"));
		assertEquals("6", d.getString("periodic_review"));
		assertEquals("200", d.getString("oct"));
		// od and os are stored as JSON strings. Both sides are parsed before comparing, so key
		// order does not matter.
		assertEquals(new JSONObject("{\"1\":\"1\",\"4\":\"1\"}").toString(), new JSONObject(d.getString("od")).toString());
		assertEquals("1", new JSONObject(d.getString("os")).getString("4"));
		// The shared params map is empty after the opinion is posted.
		assertTrue(MyApplication.params.isEmpty());

		// Results are handed back from the last screen to the first, so each start-for-result is
		// answered in turn. Back at the list, the batch panel is hidden again.
		back(step4, opinion);
		back(step3, step4);
		back(step1, step3);
		back(pager, step1);
		back(patient, pager);
		back(list, patient);
		assertEquals(View.GONE, list.findViewById(R.id.image_dispose_ll_batch).getVisibility());
		// A fresh reading screen lists two history entries. Tapping position 0 opens an alert
		// whose message names the six-month review and the chosen finding, so that entry is the
		// one just posted.
		ActivityImageDispose again = launch(ActivityImageDispose.class, new Intent(app, ActivityImageDispose.class));
		ListView history = (ListView) again.findViewById(R.id.image_dispose_lv_history);
		await(() -> history.getCount() == 2);
		history.performItemClick(null, 0, 0);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(shown, shown.contains(again.getString(R.string.image_dispose_processing_opinion_regular_review_time_6month))
				&& shown.contains(again.getString(R.string.ma)));
	}
	@Test
	public void aBatchIsExtendedThenGivenBack() throws Exception {
		ActivityImageDispose list = open();
		tap(list, R.string.image_dispose_allocation);
		await(() -> list.findViewById(R.id.image_dispose_ll_batch).getVisibility() == View.VISIBLE);
		// The server record's lock end time is set to a fixed value. Extending must move it past
		// the current clock, and the batch text must show the new value.
		JSONObject batch = server.find("dmeBatches", "id", "1").put("lock_end_time", "2026-01-01 00:00:00");
		tap(list, R.string.image_dispose_extend);
		// Comparing the strings works as a time comparison because both use the zero-padded
		// yyyy-MM-dd HH:mm:ss layout.
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		await(() -> batch.optString("lock_end_time").compareTo(now) > 0
				&& ((TextView) list.findViewById(R.id.image_dispose_tv_batch)).getText().toString().contains(batch.optString("lock_end_time")));
		// Giving the batch back hides the panel and sets the server status to "100".
		tap(list, R.string.image_dispose_cancel);
		await(() -> list.findViewById(R.id.image_dispose_ll_batch).getVisibility() == View.GONE);
		assertEquals("100", server.find("dmeBatches", "id", "1").getString("status"));
	}

	@Test
	public void treatmentsForBothEyesFollowEachEye() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		// batch_id is placed both in the shared params map and in the intent extra.
		MyApplication.params.put("batch_id", "1");
		ActivityImageDisposeProcessingOpinion_v2 o = launch(ActivityImageDisposeProcessingOpinion_v2.class,
				new Intent(app, ActivityImageDisposeProcessingOpinion_v2.class).putExtra("batch_id", "1"));
		// Opening the screen puts a periodic_review of "12" into params.
		assertEquals("12", MyApplication.params.get("periodic_review"));
		// Trace: PRP on the right eye alone leaves eyes unset. Adding the left eye moves PRP into
		// eyes as {"1":"1"}. Removing the right eye clears eyes and leaves no od, because PRP now
		// sits in os, as the next assert shows.
		click(o, R.id.image_dispose_processing_opinion_tv_prp_od);
		assertNull(MyApplication.params.get("eyes"));
		click(o, R.id.image_dispose_processing_opinion_tv_prp_os);
		assertEquals("{\"1\":\"1\"}", MyApplication.params.get("eyes"));
		click(o, R.id.image_dispose_processing_opinion_tv_prp_od);
		assertNull(MyApplication.params.get("eyes"));
		assertNull(MyApplication.params.get("od"));
		// PPV for both eyes adds key 5 to each eye's map rather than to eyes, giving os
		// {"1":"1","5":"1"} and od {"5":"1"}. A second tap removes key 5, and od, now empty, is
		// dropped.
		click(o, R.id.image_dispose_processing_opinion_tv_ppv_binoculus);
		assertEquals("{\"1\":\"1\",\"5\":\"1\"}", MyApplication.params.get("os"));
		assertEquals("{\"5\":\"1\"}", MyApplication.params.get("od"));
		click(o, R.id.image_dispose_processing_opinion_tv_ppv_binoculus);
		assertEquals("{\"1\":\"1\"}", MyApplication.params.get("os"));
		assertNull(MyApplication.params.get("od"));
		// Text typed after tapping "more" is stored in params. A second opinion screen shows it
		// again, because params outlives the screen.
		click(o, R.id.image_dispose_processing_opinion_tv_more);
		type(o, R.id.image_dispose_processing_opinion_et_more, "Check again in 2 weeks");
		assertEquals("Check again in 2 weeks", MyApplication.params.get("more"));
		ActivityImageDisposeProcessingOpinion_v2 again = launch(ActivityImageDisposeProcessingOpinion_v2.class,
				new Intent(app, ActivityImageDisposeProcessingOpinion_v2.class).putExtra("batch_id", "1"));
		assertEquals("Check again in 2 weeks", ((TextView) again.findViewById(R.id.image_dispose_processing_opinion_et_more)).getText().toString());
	}

	@Test
	public void onlyDoctorsWithImageReadingHaveTheSession() throws Exception {
		asDoctor();
		ActivityMain main = (ActivityMain) login("13900000002", "123456");
		runTasks();
		ListView list = (ListView) main.findViewById(R.id.message_listview);
		// This account must have no session of type "107" anywhere in its message list.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			assertFalse(item instanceof MessageSession && "107".equals(((MessageSession) item).getType()));
		}
		// Opening the reading screen directly only shows a toast and keeps the batch panel hidden.
		ActivityImageDispose d = launch(ActivityImageDispose.class, new Intent(app, ActivityImageDispose.class));
		await(() -> "Image reading is not enabled for this account".equals(toast()));
		assertEquals(View.GONE, d.findViewById(R.id.image_dispose_ll_batch).getVisibility());
	}
}
