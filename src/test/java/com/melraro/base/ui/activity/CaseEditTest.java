/*
 * Covers creating and renaming a case and the screens that follow the name step, for both a
 * patient login and a doctor login, checked against the fake server's cases, caseRecords and
 * casePatients tables. A new case starts on the name screen; for a patient, next_step leads to the
 * record list, while for a doctor it first passes through the patient form, whose completion
 * creates the patient and then the case. Renaming starts from the case detail screen and ends on
 * the same record list with the existing records loaded. Copying a case starts from the detail
 * screen too, picks an existing patient and creates a fifth case. Expected view texts carry a
 * trailing | as shown renders them.
 */
package com.melraro.base.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melraro.base.CaseAppTest;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityCaseDetail;
import com.melraro.base.activity.ActivityDoctorCaseManagement;
import com.melraro.base.activity.ActivityDoctorCasePatientAdd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A case's title (ActivityCaseEditName), the doctor's patient form, and the case's records (ActivityCaseEditRecord). */
public class CaseEditTest extends CaseAppTest {
	private ActivityCaseEditName newCase() {
		// The extra marks the screen as creating a case rather than renaming one; every new-case
		// test goes through here.
		return launch(ActivityCaseEditName.class, new Intent(app, ActivityCaseEditName.class).putExtra("INTENT_VALUE_IS_NEW", true));
	}

	@Test
	public void newCaseNamedFromSuggestionGetsARecord() throws Exception {
		login("13800000001", "123456");
		ActivityCaseEditName name = newCase();
		ListView suggestions = (ListView) name.findViewById(R.id.union_list);
		type(name, R.id.content, "glau");
		// Typing a partial title fills the suggestion list, which becomes visible once the lookup
		// answers.
		await(() -> suggestions.getVisibility() == View.VISIBLE);
		assertEquals("[Glaucoma|]", rows(suggestions));
		tapRow(suggestions, 0);
		assertEquals("Glaucoma|", shown(name.findViewById(R.id.content)));
		click(name, R.id.next_step);

		ActivityCaseEditRecord record = next(name, ActivityCaseEditRecord.class);
		// The server starts with four cases, so a length of 5 means the new case was created, and
		// it is the last row.
		await(() -> server.table("cases").length() == 5);
		JSONObject created = server.table("cases").getJSONObject(server.table("cases").length() - 1);
		// The stored title lacks the trailing | that the views show.
		assertEquals("Glaucoma", created.getString("title"));
		assertEquals("1001", created.getString("user_id"));
		assertEquals("Glaucoma|", shown(record.findViewById(R.id.case_name_value)));
		await(() -> shown(record.findViewById(R.id.name_text)).equals("Li Lei|"));
		// tasks run in order: the picked title's own lookup, had it been made, has answered by now
		assertEquals(View.GONE, suggestions.getVisibility());

		click(record, R.id.add_record_ll);
		// Adding a record first opens a wheel dialog; accepting the default pick gives the
		// "Outpatient record" type.
		await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.wheel_yes) != null);
		dialogClick(R.id.wheel_yes);
		await(() -> shadowOf(record).peekNextStartedActivity() != null);
		Intent info = shadowOf(record).getNextStartedActivity();
		assertEquals(ActivityCaseEditRecordInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("Outpatient record", info.getStringExtra("casename"));
		// The started intent carries the new record's id, which is looked up on the server to
		// prove the record belongs to the case just created.
		JSONObject rec = row("caseRecords", "record_id", String.valueOf(info.getIntExtra("record_id", 0)));
		assertEquals(created.getString("case_id"), rec.getString("case_id"));

		// Restarting the activity triggers its reload, and the new record then appears in the
		// list.
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(record);
		ListView records = (ListView) record.findViewById(R.id.record_list);
		await(() -> records.getAdapter() != null && rows(records).contains("Outpatient record"));
	}

	@Test
	public void nameMustBeGivenAndShort() throws Exception {
		login("13800000001", "123456");
		ActivityCaseEditName name = newCase();
		// Blanks alone count as empty and produce the empty-name toast.
		type(name, R.id.content, "   ");
		click(name, R.id.next_step);
		assertEquals(name.getString(R.string.create_case_name_null), toast());
		// A name of 51 characters is already too long and produces the length toast.
		type(name, R.id.content, new String(new char[51]).replace('\0', 'x'));
		click(name, R.id.next_step);
		assertEquals(name.getString(R.string.create_case_name_length), toast());
		// Neither rejected name leaves the screen, starts another one or reaches the server, which
		// still holds its four cases.
		assertNull(shadowOf(name).getNextStartedActivity());
		assertFalse(name.isFinishing());
		assertEquals(4, server.table("cases").length());
	}

	@Test
	public void renamedFromDetailListsItsRecords() throws Exception {
		login("13800000001", "123456");
		ActivityCaseDetail detail = launch(ActivityCaseDetail.class, new Intent(app, ActivityCaseDetail.class)
				.putExtra("case_id", "1").putExtra("casename", "Diabetic retinopathy").putExtra("need_show_editview", true));
		// The edit is pressed only after the detail has loaded its patient, so the name screen
		// receives the case's current title.
		await(() -> shown(detail.findViewById(R.id.case_detail_patient)).startsWith("Li Lei"));
		click(detail, R.id.case_detail_bt_edit);
		ActivityCaseEditName name = next(detail, ActivityCaseEditName.class);
		assertEquals("Diabetic retinopathy|", shown(name.findViewById(R.id.content)));
		type(name, R.id.content, "Retinopathy, left eye");
		click(name, R.id.next_step);
		ActivityCaseEditRecord record = next(name, ActivityCaseEditRecord.class);
		ListView records = (ListView) record.findViewById(R.id.record_list);
		// Case 1 has two records, so waiting for two rows confirms the list loaded after the
		// rename.
		await(() -> records.getAdapter() != null && size(records) == 2);
		assertEquals("Retinopathy, left eye", row("cases", "case_id", "1").getString("title"));
		assertTrue(rows(records).startsWith("[Outpatient record|"));
		tapRow(records, 1);
		Intent info = shadowOf(record).getNextStartedActivity();
		// Row 1 is the second record, with id 2 and the examination type.
		assertEquals(2, info.getIntExtra("record_id", 0));
		assertEquals("Examination report", info.getStringExtra("casename"));
	}

	@Test
	public void doctorNamesTheNewPatientFirst() throws Exception {
		// A doctor's new case asks for its patient before any record exists.
		asDoctor();
		login("13900000001", "123456");
		ActivityCaseEditName name = newCase();
		type(name, R.id.content, "Dry eye");
		click(name, R.id.next_step);
		ActivityDoctorCasePatientAdd patient = next(name, ActivityDoctorCasePatientAdd.class);
		click(patient, R.id.patients_create_bt_complete);
		// Completing the form with no name shows a message dialog instead of saving.
		assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(patient.getString(R.string.doctor_patient_create_name_null)));
		dialogClick(R.id.confirm_ok);

		type(patient, R.id.patients_create_et_name, "吴敏");
		click(patient, R.id.patients_create_rl_gender);
		// Accepting the gender wheel's default gives the value shown as Female and stored as "2".
		dialogClick(R.id.wheel_yes);
		click(patient, R.id.patients_create_rl_birthday);
		AlertDialog day = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) day.findViewById(R.id.date_picker)).updateDate(1980, 4, 6);
		day.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !day.isShowing());
		assertEquals("Female|", shown(patient.findViewById(R.id.patients_create_tv_gender_label_value)));
		assertEquals("1980-05-06|", shown(patient.findViewById(R.id.patients_create_tv_birthday_label_value)));
		click(patient, R.id.patients_create_bt_complete);

		// The server rows are read only once the next screen has been started, which happens after
		// the patient is saved.
		await(() -> shadowOf(patient).peekNextStartedActivity() != null);
		JSONObject p = row("casePatients", "name", "吴敏");
		assertEquals("2", p.getString("gender"));
		assertEquals("1980-05-06", p.getString("birthday"));
		ActivityCaseEditRecord record = next(patient, ActivityCaseEditRecord.class);
		await(() -> row("cases", "title", "Dry eye") != null);
		settle();
		// The case belongs to the new patient's id and to the logged-in doctor, 2001.
		assertEquals(p.getString("id"), row("cases", "title", "Dry eye").getString("user_id"));
		assertEquals("2001", row("cases", "title", "Dry eye").getString("doctor_id"));
		assertEquals("吴敏|", shown(record.findViewById(R.id.name_text)));
	}

	@Test
	public void doctorRenamesAPatientsCase() throws Exception {
		asDoctor();
		Activity main = login("13900000001", "123456");
		click(main, R.id.main_rb_contact);
		click(main, R.id.fragment_contact_doctor_case_management_rl);
		ActivityDoctorCaseManagement library = next(main, ActivityDoctorCaseManagement.class);
		ListView cases = (ListView) library.findViewById(R.id.book_listview);
		// The doctor's library lists two cases; row 1 is case 3, whose title is checked after the
		// rename.
		await(() -> size(cases) == 2);
		tapRow(cases, 1);
		ActivityCaseDetail detail = next(library, ActivityCaseDetail.class);
		await(() -> shown(detail.findViewById(R.id.case_detail_patient)).startsWith("Zhang Wei"));
		click(detail, R.id.case_detail_bt_edit);
		ActivityCaseEditName name = next(detail, ActivityCaseEditName.class);
		type(name, R.id.content, "Macular edema, right eye");
		click(name, R.id.next_step);
		ActivityCaseEditRecord record = next(name, ActivityCaseEditRecord.class);
		ListView records = (ListView) record.findViewById(R.id.record_list);
		// Case 3 has a single record.
		await(() -> records.getAdapter() != null && size(records) == 1);
		assertEquals("Macular edema, right eye", row("cases", "case_id", "3").getString("title"));
		assertEquals("Zhang Wei|", shown(record.findViewById(R.id.name_text)));
		assertEquals("Male|", shown(record.findViewById(R.id.gender_text)));
	}

	@Test
	public void doctorCopiesACaseForAnotherPatient() throws Exception {
		asDoctor();
		login("13900000001", "123456");
		ActivityCaseDetail detail = launch(ActivityCaseDetail.class, new Intent(app, ActivityCaseDetail.class)
				.putExtra("case_id", "3").putExtra("casename", "Diabetic macular edema").putExtra("need_show_editview", true));
		click(detail, R.id.case_detail_bt_copy);
		ActivityDoctorCasePatientAdd patient = next(detail, ActivityDoctorCasePatientAdd.class);
		click(patient, R.id.patients_create_iv_name_add);
		// peek leaves the intent queued so next can still take it, and keeps a reference that
		// receiveResult needs below.
		Intent ask = shadowOf(patient).peekNextStartedActivity();
		ActivityDoctorCaseManagement picker = next(patient, ActivityDoctorCaseManagement.class);
		ListView patients = (ListView) picker.findViewById(R.id.doctor_case_management_lv_patients);
		await(() -> size(patients) == 2);
		// Picking row 0 sets a result with that patient's id, 3002.
		tapRow(patients, 0);
		assertEquals("3002", shadowOf(picker).getResultIntent().getStringExtra("userId"));
		// Robolectric does not route the picker's result back by itself, so it is handed to the
		// patient form directly.
		shadowOf(patient).receiveResult(ask, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("Liu Fang|", shown(patient.findViewById(R.id.patients_create_et_name)));
		click(patient, R.id.patients_create_bt_complete);

		ActivityCaseEditRecord record = next(patient, ActivityCaseEditRecord.class);
		await(() -> server.table("cases").length() == 5);
		// Index 4 is the fifth case, the copy, which keeps the source title but belongs to the
		// picked patient.
		JSONObject copy = server.table("cases").getJSONObject(4);
		assertEquals("3002", copy.getString("user_id"));
		assertEquals("Diabetic macular edema", copy.getString("title"));
		ListView records = (ListView) record.findViewById(R.id.record_list);
		await(() -> records.getAdapter() != null && size(records) == 1);
		assertEquals("Liu Fang|", shown(record.findViewById(R.id.name_text)));
		assertEquals(record.getString(R.string.save_success), toast());
	}
}
