/*
 * Exercises the doctor's case library, reached from the contacts tab or started directly as a
 * picker. Tests list the cases from the server, narrow them by patient name and by date, and
 * delete one after a confirm dialog. They load more pages across an offline spell, search and edit
 * patients in the second tab, and return a picked case to the caller. The last test queues
 * ServiceTask work by hand, starts the service, and checks the stored patients and the upload
 * broadcasts. The row-reading helpers rows, size, tapRow, pressRow and shown come from
 * CaseAppTest.
 */
package com.melraro.base.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.melraro.base.CaseAppTest;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityCaseDetail;
import com.melraro.base.activity.ActivityDoctorCaseManagement;
import com.melraro.base.activity.ListRows;
import com.melraro.base.database.GreenDaoDoctorCasePatientRepository;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.activity.ActivityDoctorCasePatientAdd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's case library (ActivityDoctorCaseManagement with FragmentDoctorCase2) and its background tasks. */
public class DoctorCaseTest extends CaseAppTest {
	/**
	 * Logs in as the doctor, opens the contacts tab and taps the case-management row. It then
	 * returns the activity that row started.
	 */
	private ActivityDoctorCaseManagement openLibrary() throws Exception {
		asDoctor();
		Activity main = login("13900000001", "123456");
		click(main, R.id.main_rb_contact);
		click(main, R.id.fragment_contact_doctor_case_management_rl);
		return next(main, ActivityDoctorCaseManagement.class);
	}

	private static ListView cases(Activity a) {
		return (ListView) a.findViewById(R.id.book_listview);
	}

	@Test
	public void casesSearchedByPatientAndDateThenOpened() throws Exception {
		ActivityDoctorCaseManagement library = openLibrary();
		ListView list = cases(library);
		await(() -> rows(list).length() > 0);
		// Each row shows title, patient line and time, with the later case (2026-12-01) ahead of
		// the earlier one (2026-11-10).
		assertEquals("[Glaucoma|Liu Fang  Female  68 years|2026-12-01 14:30:00|]"
				+ "[Diabetic macular edema|Zhang Wei  Male  61 years|2026-11-10 09:00:00|]", rows(list));

		click(library, R.id.doctor_all_rl_name);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_edit_et)).setText("Zhang");
		// OK applies the typed name; only Zhang Wei's case is left.
		dialogClick(R.id.dialog_confirm_edit_bt_ok);
		await(() -> !rows(list).contains("Glaucoma"));
		assertTrue(rows(list).startsWith("[Diabetic macular edema|"));
		// The clear icon beside the name drops that filter and brings both cases back.
		click(library, R.id.doctor_all_iv_name);
		await(() -> rows(list).contains("Glaucoma"));

		click(library, R.id.doctor_all_rl_office);
		AlertDialog day = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) day.findViewById(R.id.date_picker)).updateDate(2026, 11, 1);
		// DatePicker months are zero-based, so updateDate(2026, 11, 1) picks 2026-12-01, and only
		// the Glaucoma case dated that day remains.
		day.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !rows(list).contains("Diabetic"));
		assertEquals("2026-12-01|", shown(library.findViewById(R.id.book_office)));

		tapRow(list, 0);
		Intent open = shadowOf(library).getNextStartedActivity();
		assertEquals(ActivityCaseDetail.class.getName(), open.getComponent().getClassName());
		// Row 0 is the Glaucoma case, whose id is "4".
		assertEquals("4", open.getStringExtra("case_id"));
	}

	@Test
	public void deleteAsksThenReloads() throws Exception {
		ActivityDoctorCaseManagement library = openLibrary();
		ListView list = cases(library);
		await(() -> size(list) == 2);
		// A long press on row 1 (case 3) asks first. The left button cancels and leaves the case
		// on the server; the right button deletes it and reloads the list.
		pressRow(list, 1);
		dialogClick(R.id.base_dialog_confirm_bt_left);
		assertNotNull(row("cases", "case_id", "3"));
		pressRow(list, 1);
		dialogClick(R.id.base_dialog_confirm_bt_right);
		await(() -> size(list) == 1);
		assertNull(row("cases", "case_id", "3"));
		assertNotNull(row("cases", "case_id", "4"));
	}

	/** a load-more tapped offline does not use up a page: back online, the next one brings page 2 */
	@Test
	public void offlineLoadMoreKeepsThePage() throws Exception {
		// These 20 cases plus the 2 already stored make 22. The first page shows 20 rows, so page
		// 2 must bring the other 2.
		for (int i = 0; i < 20; i++) {
			server.table("cases").put(new JSONObject().put("case_id", "50" + i).put("user_id", "3002").put("doctor_id", "2001")
					.put("title", "Follow-up " + i).put("created_time", "2026-10-01 08:00:00"));
		}
		ActivityDoctorCaseManagement library = openLibrary();
		ListView list = cases(library);
		await(() -> size(list) == 20);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(cm);
		// A null active network is how the test makes the app see itself as offline.
		network.setActiveNetworkInfo(null);
		// The load-more attempted while offline must not advance the page counter. Otherwise the
		// online call would ask for page 3 and the list would stay at 20.
		ListRows.loadMore(list);
		network.setActiveNetworkInfo(online);
		ListRows.loadMore(list);
		await(() -> size(list) == 22);
	}

	@Test
	public void patientsSearchedAndTheirCasesShown() throws Exception {
		ActivityDoctorCaseManagement library = openLibrary();
		click(library, R.id.navigate_bar_title_rb_2);
		ListView patients = (ListView) library.findViewById(R.id.doctor_case_management_lv_patients);
		await(() -> size(patients) == 2);
		// Lets the list finish loading before typing, so the filter runs over both patients.
		settle();
		type(library, R.id.doctor_case_management_et_search, "Liu");
		// The search result is asserted without waiting, so narrowing the already-loaded patients
		// happens at once.
		assertEquals("[Liu Fang  Female  68 years|]", rows(patients));
		tapRow(patients, 0);
		// Tapping a patient shows a case list for that patient. That list may not exist yet, hence
		// the null check inside the wait.
		await(() -> cases(library) != null && rows(cases(library)).length() > 0);
		settle();
		assertEquals("[Glaucoma|2026-12-01 14:30:00|]", rows(cases(library)));
	}

	@Test
	public void patientEditedFromTheList() throws Exception {
		// A stored gender of "-1" shows as an empty label and is saved back unchanged.
		server.find("casePatients", "id", "3002").put("gender", "-1");
		ActivityDoctorCaseManagement library = openLibrary();
		click(library, R.id.navigate_bar_title_rb_2);
		ListView patients = (ListView) library.findViewById(R.id.doctor_case_management_lv_patients);
		await(() -> size(patients) == 2);
		pressRow(patients, 0);
		ActivityDoctorCasePatientAdd form = next(library, ActivityDoctorCasePatientAdd.class);
		assertEquals("Liu Fang|", shown(form.findViewById(R.id.patients_create_et_name)));
		assertEquals("", shown(form.findViewById(R.id.patients_create_tv_gender_label_value)));
		assertEquals("1958-09-03|", shown(form.findViewById(R.id.patients_create_tv_birthday_label_value)));
		type(form, R.id.patients_create_et_name, "刘芳");
		click(form, R.id.action_bar_right_tv);
		await(form::isFinishing);
		assertEquals("刘芳", row("casePatients", "id", "3002").getString("name"));
		assertEquals("-1", row("casePatients", "id", "3002").getString("gender"));
		assertEquals(form.getString(R.string.doctor_patient_edit_success), toast());
	}

	@Test
	public void chatPicksACase() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		ActivityDoctorCaseManagement picker = launch(ActivityDoctorCaseManagement.class,
				new Intent(app, ActivityDoctorCaseManagement.class).putExtra("intent_type", "intent_type_value3"));
		ListView list = cases(picker);
		await(() -> size(list) == 2);
		tapRow(list, 1);
		assertTrue(picker.isFinishing());
		// Row 1 is case 3, so its id and title come back in the result extras.
		assertEquals("3", shadowOf(picker).getResultIntent().getStringExtra("caseId"));
		assertEquals("Diabetic macular edema", shadowOf(picker).getResultIntent().getStringExtra("title"));
	}

	@Test
	public void serviceTasksStorePatientsAndUploadQueuedFiles() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		File pic = new File(app.getCacheDir(), "x.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		// The good map names a real three-byte file. The missing map is a copy whose "A" path does
		// not exist.
		Map<String, String> ok = new HashMap<String, String>(), missing = new HashMap<String, String>();
		ok.put("A", pic.getPath());
		ok.put("B", "1");
		ok.put("C", com.melraro.base.application.ServiceConstants.POST_CASE_INFO_RECORD_UPLOAD_PIC);
		missing.putAll(ok);
		missing.put("A", pic.getPath() + ".gone");
		// Both uploads and both task types are queued before the service starts, so one run
		// handles them all.
		ServiceTask.taskFiles.add(ok);
		ServiceTask.taskFiles.add(missing);
		ServiceTask.taskSet.add(ServiceTask.TYPE_TASK_GET_DOCTOR_CASE_PATIENTS);
		ServiceTask.taskSet.add(ServiceTask.TYPE_TASK_UPLOAD_FILE);
		app.startService(new Intent(app, ServiceTask.class));
		// Runs the queued work so that the repository and broadcasts can be read right after.
		runTasks();
		GreenDaoDoctorCasePatientRepository repository = new GreenDaoDoctorCasePatientRepository(app);
		assertEquals("Liu Fang", repository.getDoctorCasePatient("3002").getUserName());
		assertEquals("1", repository.getDoctorCasePatient("3001").getGender());
		// Patient 3003 is stored with an empty name instead of being skipped.
		assertEquals("", repository.getDoctorCasePatient("3003").getUserName());
		Intent up = null, failed = null;
		// The two upload broadcasts are taken in send order: the first for the good file, the
		// second for the missing one.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (ServiceTask.ACTION_UP_FILES.equals(i.getAction())) {
				if (up == null) up = i; else failed = i;
			}
		}
		assertNotNull(failed);
		assertTrue(up.getStringExtra("fileUrl").startsWith("http"));
		assertEquals(pic.getPath(), up.getStringExtra("fileString"));
		// Only the successful upload adds a caseFiles row; the failed one sends a broadcast with
		// no fileUrl.
		assertEquals(1, server.table("caseFiles").length());
		assertNull(failed.getStringExtra("fileUrl"));
	}
}
