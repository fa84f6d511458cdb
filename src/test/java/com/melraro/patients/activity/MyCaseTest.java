/*
 * Tests the patient's case list, MyCaseActivity, opened from the main screen, and ActivityCaseList
 * opened as a picker. Rows are read from a PullToRefreshListView and compared with the fake
 * server's "cases" table. addCases inserts extra rows for a user before a list loads. Pulling down
 * reloads the list, pulling up at the end is expected to append a further page, and a long press
 * asks before deleting. In the picker, a long press opens a case's detail, while a tap returns the
 * chosen case as the activity result.
 */
package com.melraro.patients.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.PullToRefreshListView;
import com.melraro.base.CaseAppTest;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityCaseDetail;
import com.melraro.base.activity.ActivityCaseList;
import com.melraro.base.ui.activity.ActivityCaseEditName;
import com.melraro.base.ui.activity.ActivityCaseEditRecord;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The patient's cases from the main screen, and the case picker of bookings, orders and chats. */
public class MyCaseTest extends CaseAppTest {
	private ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_listview)).getRefreshableView();
	}

	/**
	 * Case ids are "10" plus the index, e.g. "100". The day is i % 9 + 1, so i = 0 gives
	 * 2026-12-01 and i = 9 wraps back to 2026-12-01. Every added date is in December, later than
	 * the seeded November cases, which lets the new rows come first in the list.
	 */
	private void addCases(String userId, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			server.table("cases").put(new JSONObject().put("case_id", "10" + i).put("user_id", userId).put("doctor_id", "")
					.put("title", "Case " + i).put("created_time", "2026-12-0" + (i % 9 + 1) + " 08:00:00"));
		}
	}

	@Test
	public void listPullOpenAndCreateFromMain() throws Exception {
		Activity main = login("13800000001", "123456");
		click(main, R.id.main_tv_case);
		MyCaseActivity cases = next(main, MyCaseActivity.class);
		ListView list = list(cases);
		await(() -> rows(list).length() > 0);
		assertEquals("[Cataract|2026-11-20 16:40:00|][Diabetic retinopathy|2026-11-02 10:15:00|]", rows(list));

		addCases("1001", 1);
		// A downward pull reloads the list, and the new Case 0 is expected on top of the two
		// seeded cases.
		drag(cases.findViewById(R.id.pull_listview), 400);
		await(() -> rows(list).startsWith("[Case 0|"));
		assertEquals(3, size(list));

		tapRow(list, 2);
		// peek reads the started intent without taking it off Robolectric's queue.
		Intent open = shadowOf(cases).peekNextStartedActivity();
		ActivityCaseDetail detail = next(cases, ActivityCaseDetail.class);
		// The third row is Diabetic retinopathy, case "1", and it opens with the edit view
		// enabled.
		assertEquals("1", open.getStringExtra("case_id"));
		assertTrue(open.getBooleanExtra("need_show_editview", false));
		await(() -> shown(detail.findViewById(R.id.case_detail_title)).equals("Diabetic retinopathy|"));

		cases.findViewById(R.id.navigate_add).performClick();
		ActivityCaseEditName name = next(cases, ActivityCaseEditName.class);
		type(name, R.id.content, "Dry eye");
		click(name, R.id.next_step);
		next(name, ActivityCaseEditRecord.class);
		await(() -> row("cases", "title", "Dry eye") != null);
		assertEquals("1001", row("cases", "title", "Dry eye").getString("user_id"));
		// Back on the list, onResume is driven by hand and the new case is expected first.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(cases);
		await(() -> rows(list).startsWith("[Dry eye|"));
	}

	@Test
	public void pagesAppendAndDeleteAsksAndReportsFailure() throws Exception {
		// Ten added cases plus the two seeded ones make twelve, but the first load is expected to
		// show only ten.
		addCases("1001", 10);
		Activity main = login("13800000001", "123456");
		click(main, R.id.main_tv_case);
		MyCaseActivity cases = next(main, MyCaseActivity.class);
		ListView list = list(cases);
		await(() -> size(list) == 10);
		scrollToEnd(list);
		// An upward pull at the end appends the remaining two, with the oldest seeded case last.
		drag(cases.findViewById(R.id.pull_listview), -400);
		await(() -> size(list) == 12);
		assertTrue(rows(list).endsWith("[Diabetic retinopathy|2026-11-02 10:15:00|]"));
		scrollToEnd(list);
		// A further pull finds nothing more. The refresh ends and the list stays at twelve.
		drag(cases.findViewById(R.id.pull_listview), -400);
		await(() -> !((PullToRefreshListView) cases.findViewById(R.id.pull_listview)).isRefreshing());
		assertEquals(12, size(list));

		// The last row is case "1". Confirming with the right button removes it from the server
		// and from the list.
		pressRow(list, 11);
		dialogClick(R.id.base_dialog_confirm_bt_right);
		await(() -> size(list) == 11);
		assertNull(row("cases", "case_id", "1"));

		// After the table's last row is removed, deleting row 0 is expected to fail with a toast,
		// and the list keeps eleven rows.
		server.table("cases").remove(server.table("cases").length() - 1);
		pressRow(list, 0);
		dialogClick(R.id.base_dialog_confirm_bt_right);
		await(() -> "删除失败".equals(toast()));
		assertEquals(11, size(list));
	}

	@Test
	public void noCasesSaysSo() throws Exception {
		Activity main = login("13800000002", "123456");
		click(main, R.id.main_tv_case);
		MyCaseActivity cases = next(main, MyCaseActivity.class);
		// This user has no cases, so the empty view's text shows and the progress bar is gone.
		await(() -> shown(cases.findViewById(R.id.empty)).equals("暂无病历|"));
		assertEquals(View.GONE, cases.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void pickerReturnsTheCaseTapped() throws Exception {
		login("13800000001", "123456");
		ActivityCaseList picker = launch(ActivityCaseList.class, new Intent(app, ActivityCaseList.class).putExtra("type", "book"));
		ListView list = list(picker);
		await(() -> size(list) == 2);
		// A long press opens the detail of row 0, case "2". The tap on row 1 below finishes with
		// caseId "1" and its title.
		pressRow(list, 0);
		assertEquals("2", next(picker, ActivityCaseDetail.class).getIntent().getStringExtra("case_id"));
		tapRow(list, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("1", shadowOf(picker).getResultIntent().getStringExtra("caseId"));
		assertEquals("Diabetic retinopathy", shadowOf(picker).getResultIntent().getStringExtra("title"));
	}
}
