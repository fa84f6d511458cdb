/*
 * Covers surveys for both roles through ActivitySrtList: a doctor's template list reached from a
 * contact's page, the survey and cycle lists opened from a template, and a patient's own
 * questionnaires. row builds a row view straight from the adapter, skipping header views. list
 * waits until the adapter holds data rows, and webUrl takes the ActivityWeb intent the last click
 * started. After each action the tests check the server's srtSurveys and follows tables, and the
 * unread marker clears only after the queued service task has run.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Surveys: the doctor's templates (send, questionnaires, statistical cycles) and the patient's questionnaires. */
public class SurveyTest extends AppTest {

	/** the row view the list shows for data position i */
	static View row(ListView list, int i) {
		// Data position i is shifted by the header count; with no view to reuse, the row reflects
		// the adapter's current data.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static ListView list(ActivitySrtList a) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.activity_srt_clv);
		// Requires at least one row beyond headers and footers, so a list still loading does not
		// count as ready.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		return lv;
	}

	static String webUrl(android.app.Activity a) {
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
		return web.getStringExtra("webUrl");
	}

	/** the doctor's templates for one contact, opened from that contact's page */
	ActivitySrtList templates(String name) throws Exception {
		ActivityMain main = (ActivityMain) login("13900000001", "123456");
		click(main, R.id.main_rb_contact);
		// Queues that task type and runs the queued tasks before the contact list is read.
		ServiceTask.taskSet.add(ServiceTask.TYPE_TASK_GET_UNTREATED);
		runTasks();
		ListView contacts = (ListView) main.findViewById(R.id.addresslist_list);
		// The loop has no upper bound and stops only at the row whose name matches.
		for (int i = contacts.getHeaderViewsCount(); ; i++) {
			View row = contacts.getAdapter().getView(i, null, contacts);
			if (name.equals(((TextView) row.findViewById(R.id.adapter_doctor_contact_tv_name)).getText().toString())) {
				row.findViewById(R.id.adapter_doctor_contact_rl).performClick();
				break;
			}
		}
		FriendDetail page = next(main, FriendDetail.class);
		click(page, R.id.friend_detail_tv_questionnaires);
		return next(page, ActivitySrtList.class);
	}

	@Test
	public void doctorSendsATemplateAndReadsQuestionnairesAndCycles() throws Exception {
		asDoctor();
		ActivitySrtList templates = templates("Li Lei");
		ListView lv = list(templates);
		// Three templates remain once headers and footers are subtracted; the first shows the red
		// marker and statistics, and the third shows no statistics.
		assertEquals(3, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		View jsk = row(lv, 0), zabs = row(lv, 2);
		assertEquals("Blood sugar control follow-up", ((TextView) jsk.findViewById(R.id.adapter_srt_doctor_name)).getText().toString());
		assertEquals(View.VISIBLE, jsk.findViewById(R.id.adapter_srt_doctor_red).getVisibility());
		assertEquals(View.VISIBLE, jsk.findViewById(R.id.adapter_srt_doctor_statistical).getVisibility());
		assertEquals(View.GONE, zabs.findViewById(R.id.adapter_srt_doctor_statistical).getVisibility());

		// After the confirm dialog, the server holds three surveys, with the new one last,
		// carrying this template, patient and sender.
		zabs.findViewById(R.id.adapter_srt_doctor_send).performClick();
		PlusSignTest.confirm();
		await(() -> server.table("srtSurveys").length() == 3);
		JSONObject sent = server.table("srtSurveys").getJSONObject(2);
		assertEquals("1", sent.getString("template_id"));
		assertEquals("1001", sent.getString("user_id"));
		assertEquals("2001", sent.getString("sender_id"));
		await(() -> toast() != null && toast().startsWith("Sent"));

		zabs.findViewById(R.id.adapter_srt_doctor_rl).performClick();
		// Clicking the row body opens the template's preview page instead of sending it.
		assertTrue(webUrl(templates).matches(".*/questions/questionZabs_preview\\.html\\?.*template_id=1.*"));

		jsk.findViewById(R.id.adapter_srt_doctor_look).performClick();
		ActivitySrtList surveys = next(templates, ActivitySrtList.class);
		assertEquals(surveys.getString(R.string.srt_patient_list), ((TextView) surveys.findViewById(R.id.navigate_bar_title)).getText().toString());
		ListView slv = list(surveys);
		assertEquals(1, slv.getAdapter().getCount() - slv.getHeaderViewsCount() - slv.getFooterViewsCount());
		View submitted = row(slv, 0);
		assertEquals("Submitted", ((TextView) submitted.findViewById(R.id.adapter_srt_patient_status)).getText().toString());
		submitted.performClick();
		assertTrue(webUrl(surveys).matches(".*/questions/questionjsk_get\\.html\\?.*survey_id=2.*"));
		// Opening a submitted survey sets its state on the server to 3.
		await(() -> "3".equals(server.find("srtSurveys", "survey_id", "2").optString("state")));
		settle(); // the reply queues task 4
		runTasks();
		// Once the queued task has run, the contact's id is gone from the survey-exists
		// preference, so the rebuilt first row hides its red marker.
		await(() -> !SharedPreferencesUtil.getSharedPreferences(app, "SHARED_PREFERENCES_GET_SURVEY_EXIST", "").contains("1001"));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.adapter_srt_doctor_red).getVisibility());

		jsk.findViewById(R.id.adapter_srt_doctor_statistical).performClick();
		ActivitySrtList cycles = next(templates, ActivitySrtList.class);
		ListView clv = list(cycles);
		View cycle = row(clv, 0);
		// The rows of the cycle list are plain TextViews holding the period label.
		assertEquals("2026-12", ((TextView) cycle).getText().toString());
		cycle.performClick();
		assertTrue(webUrl(cycles).matches(".*/questions/tongji\\.html\\?.*period_id=1.*"));
	}

	@Test
	public void patientOpensANewQuestionnaireToFillIn() throws Exception {
		ActivityMain main = (ActivityMain) login("13800000001", "123456");
		click(main, R.id.main_tv_questionnaires);
		ActivitySrtList mine = next(main, ActivitySrtList.class);
		ListView lv = list(mine);
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		// The second row is the fresh questionnaire, and only it shows the new label.
		View fresh = row(lv, 1);
		assertEquals("Eye health self-check (ZABS)", ((TextView) fresh.findViewById(R.id.adapter_srt_patient_name)).getText().toString());
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.adapter_srt_patient_status_label_new).getVisibility());
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.adapter_srt_patient_status_label_new).getVisibility());
		fresh.performClick();
		String url = webUrl(mine);
		// The fill-in page's URL carries both the survey id and the patient's user id.
		assertTrue(url, url.matches(".*/questions/questionZabs_save\\.html\\?.*survey_id=1.*") && url.contains("user_id=1001"));
		// Opening it sets the survey's state to 1 on the server, and the new label then clears.
		await(() -> "1".equals(server.find("srtSurveys", "survey_id", "1").optString("state")));
		await(() -> row(lv, 1).findViewById(R.id.adapter_srt_patient_status_label_new).getVisibility() == View.INVISIBLE);
	}

	/** a doctor among the contacts (one who follows the doctor) is no patient */
	@Test
	public void sendingToSomeoneWhoIsNoPatientFails() throws Exception {
		asDoctor();
		// A follow row puts the other doctor among this doctor's contacts; the send to him fails
		// and the survey table stays at two rows.
		server.table("follows").put(new JSONObject().put("user_id", "2002").put("f_uid", "2001").put("remark", ""));
		ActivitySrtList templates = templates("Dr. Zhao");
		row(list(templates), 0).findViewById(R.id.adapter_srt_doctor_send).performClick();
		PlusSignTest.confirm();
		await(() -> templates.getString(R.string.send_failure).equals(toast()));
		assertEquals(2, server.table("srtSurveys").length());
	}

	@Test
	public void patientWithoutQuestionnairesSeesTheEmptyPage() throws Exception {
		ActivityMain main = (ActivityMain) login("13800000002", "123456");
		click(main, R.id.main_tv_questionnaires);
		ActivitySrtList none = next(main, ActivitySrtList.class);
		// A patient with no questionnaires sees the no-content view.
		await(() -> none.findViewById(R.id.include_rl_no_content).getVisibility() == View.VISIBLE);
	}
}
