/*
 * Tests the record edit screen ActivityCaseEditRecordInfo against the fake server's "caseRecords"
 * rows. Each test logs in and opens the screen for one record id, then waits until the field list
 * holds that record's rows. It then drives each row's editor: the date dialog, the hospital
 * picker's result, the office wheel dialog and the text-field screen. After each step it checks
 * both the list text and the saved JSON under the record's "values". The second test covers two
 * more cases: choosing an office before a hospital is refused, and deleting a record only happens
 * after confirmation.
 */
package com.melraro.base.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;

import com.melraro.base.CaseAppTest;
import com.melraro.base.R;
import com.melraro.base.activity.ActivitySelectProvince;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The fields of one record (ActivityCaseEditRecordInfo): dates, hospital, office, the text fields, deleting. */
public class RecordTest extends CaseAppTest {
	/**
	 * The record id goes in as an int extra, while the row lookups below take it as a string.
	 */
	private ActivityCaseEditRecordInfo open(int recordId, String name) {
		Intent intent = new Intent(app, ActivityCaseEditRecordInfo.class).putExtra("record_id", recordId).putExtra("casename", name);
		return launch(ActivityCaseEditRecordInfo.class, intent);
	}

	/** the saved value of a field ({} when none) */
	private JSONObject value(String recordId, String field) {
		try {
			// Each field is kept under "values" as a JSON string. The "{}" default makes a field
			// that was never saved parse to an empty object, so optString on it gives "" instead
			// of failing.
			return new JSONObject(row("caseRecords", "record_id", recordId).getJSONObject("values").optString(field, "{}"));
		} catch (org.json.JSONException e) {
			// A malformed stored value becomes a test failure without adding a checked exception
			// to value().
			throw new AssertionError(e);
		}
	}

	@Test
	public void dateHospitalAndOfficeSaved() throws Exception {
		login("13800000001", "123456");
		ActivityCaseEditRecordInfo info = open(1, "Outpatient record");
		ListView fields = (ListView) info.findViewById(R.id.record_case_listview);
		// Record 1 has six field rows, so the count is checked before the list text is read.
		await(() -> fields.getAdapter() != null && size(fields) == 6);
		// Each row reads as [label|value|]. The diagnosis shows its attached picture count, and
		// the doctor's advice row has no value.
		assertEquals("[Visit date|2026-11-02|][Hospital|Beijing Central Hospital|][Office|Retina|]"
				+ "[Chief complaint|Blurred vision in the left eye for two months.|]"
				+ "[Diagnosis|Non-proliferative diabetic retinopathy, moderate. [1 pictures]|][Doctor's advice|]", rows(fields));

		tapRow(fields, 0);
		AlertDialog day = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) day.findViewById(R.id.date_picker)).updateDate(2026, 11, 24);
		day.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The chosen date is saved twice, as the record's own time column and as the visit_date
		// field's text.
		await(() -> "2026-12-24".equals(row("caseRecords", "record_id", "1").optString("time")));
		assertEquals("2026-12-24", value("1", "visit_date").getString("text"));
		assertTrue(rows(fields).startsWith("[Visit date|2026-12-24|]"));

		tapRow(fields, 1);
		Intent select = shadowOf(info).getNextStartedActivity();
		assertEquals(ActivitySelectProvince.class.getName(), select.getComponent().getClassName());
		assertEquals("PROVINCE", select.getStringExtra("type"));
		// The picker's hospitalCode "2" is expected to be stored as the hospital field's extid.
		shadowOf(info).receiveResult(select, Activity.RESULT_OK,
				new Intent().putExtra("hospitalCode", "2").putExtra("hospital", "Beijing Children's Hospital"));
		// receiveResult only calls onActivityResult and does not move the lifecycle, so onResume
		// is driven by hand.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
		// Changing the hospital clears the office: its saved text becomes empty and its row shows
		// no value.
		await(() -> value("1", "office").optString("text").isEmpty());
		assertEquals("2", value("1", "hospital").getString("extid"));
		assertTrue(rows(fields).contains("[Hospital|Beijing Children's Hospital|][Office|]"));
		settle(); // the screen handles one reply at a time

		tapRow(fields, 2);
		// The office dialog is awaited until it is both the latest dialog and showing before its
		// wheel is turned.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.wheel_two_a) != null && ShadowDialog.getLatestDialog().isShowing());
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_two_a)).setCurrentItem(1);
		dialogClick(R.id.wheel_yes);
		await(() -> "Pediatric Surgery".equals(value("1", "office").optString("text")));
		assertEquals("221", value("1", "office").getString("extid"));
		assertTrue(rows(fields).contains("[Office|Pediatric Surgery|]"));

		tapRow(fields, 3);
		Intent field = shadowOf(info).getNextStartedActivity();
		assertEquals(ActivityCaseEditRecordInfoField.class.getName(), field.getComponent().getClassName());
		// Text fields open their own screen with the field key, kind and record id, all passed as
		// strings.
		assertEquals("complaint", field.getStringExtra("INTENT_EXTRA_FIELD"));
		assertEquals("3", field.getStringExtra("INTENT_EXTRA_KIND"));
		assertEquals("1", field.getStringExtra("INTENT_EXTRA_RECORD_ID"));
	}

	@Test
	public void officeWantsAHospitalAndDeleteAsks() throws Exception {
		login("13800000001", "123456");
		ActivityCaseEditRecordInfo info = open(2, "Examination report");
		ListView fields = (ListView) info.findViewById(R.id.record_case_listview);
		// Record 2 has five rows.
		await(() -> fields.getAdapter() != null && size(fields) == 5);
		// Row 2 is the office. Record 2 has no hospital, so a message dialog appears instead of
		// the wheel.
		tapRow(fields, 2);
		assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(info.getString(R.string.dialog_message_office_hospital_null)));
		dialogClick(R.id.confirm_ok);

		click(info, R.id.del_record);
		// The left button dismisses the dialog, and the record row stays on the server.
		dialogClick(R.id.base_dialog_confirm_bt_left);
		assertNotNull(row("caseRecords", "record_id", "2"));
		click(info, R.id.del_record);
		// The right button deletes the record, finishes the screen and shows delete_success.
		dialogClick(R.id.base_dialog_confirm_bt_right);
		await(info::isFinishing);
		assertNull(row("caseRecords", "record_id", "2"));
		assertEquals(info.getString(R.string.delete_success), toast());
	}
}
