/*
 * Exercises the province picker in its two modes: with type CITY it opens the city list and
 * returns the province and city with their codes, and with any other type it opens the hospital
 * list or a keyword search. open sets the extras each mode reads. child takes the activity the
 * picker started for a result and launches it, and the child's result is passed back through
 * receiveResult. Rows are found by the title key of the Map items the adapters hold.
 */
package com.melraro.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.melraro.base.AppTest;
import com.melraro.base.R;
import com.melraro.base.utils.SQLiteDBUtil;
import com.melraro.base.widgets.CustomerListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static com.melraro.base.activity.ListRows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ActivitySelectProvince with SelectCityScreen and SelectHospitalScreen, as the profile and doctor finders use them. */
public class SelectPlaceTest extends AppTest {

	/**
	 * CITY mode is given the class to return to; every other type is given the hospital title
	 * instead.
	 */
	private ActivitySelectProvince open(String type) {
		Intent i = new Intent(app, ActivitySelectProvince.class).putExtra("type", type);
		if ("CITY".equals(type)) {
			i.putExtra("return", com.melraro.patients.activity.UserInfoUpdateScreen.class.getName());
		} else {
			i.putExtra("title", app.getText(R.string.hospital));
		}
		return launch(ActivitySelectProvince.class, i);
	}

	/** the position of the row titled so */
	private static int row(ListView lv, String title) {
		// Throws an AssertionError that names the missing title instead of returning a position,
		// so a missing place fails with a clear message.
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			Object item = item(lv, p);
			if (item instanceof Map && title.equals(((Map<?, ?>) item).get("title"))) {
				return p;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * The one-element array passes the started intent back to the caller, which needs it to
	 * deliver the child's result to the picker.
	 */
	private static <T extends Activity> T child(Activity from, Class<T> type, ShadowActivity.IntentForResult[] started) {
		started[0] = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
		return launch(type, started[0].intent);
	}

	@Test
	public void provinceThenCityForTheProfile() throws Exception {
		ActivitySelectProvince province = open("CITY");
		ListView provinces = (ListView) province.findViewById(R.id.selectPronvince_list);
		// The province list holds 34 rows, and the search bar stays hidden in CITY mode.
		assertEquals(34, rows(provinces));
		assertEquals(View.GONE, province.findViewById(R.id.select_province_search_rl).getVisibility());
		clickRow(provinces, row(provinces, "广东省"));
		// The city screen is started only after the province's cities have arrived, hence the
		// wait.
		await(() -> shadowOf(province).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		SelectCityScreen city = child(province, SelectCityScreen.class, started);
		// The province's cities are now stored locally under its code, which is what lets the
		// second pick below work with the server stopped.
		assertTrue(new SQLiteDBUtil(app, "doctor.db", null, 1).isExistRecord("CITY", " where parent_code=440000"));
		ListView cities = (ListView) city.findViewById(R.id.select_city_list);
		assertEquals(2, rows(cities));
		clickRow(cities, row(cities, "深圳市"));
		assertTrue(city.isFinishing());
		// The city screen's result is handed to the picker by hand; the picker then finishes with
		// province and city merged into one result intent.
		shadowOf(province).receiveResult(started[0].intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertTrue(province.isFinishing());
		Intent result = shadowOf(province).getResultIntent();
		assertEquals("深圳市", result.getStringExtra("city"));
		assertEquals("440300", result.getStringExtra("cityCode"));
		assertEquals("广东省", result.getStringExtra("province"));
		assertEquals("440000", result.getStringExtra("provinceCode"));

		// the cities are kept: the next pick goes on at once, even with the server gone
		server.stop();
		// No await follows the click, so the city screen must start at once from the stored rows
		// rather than after a request.
		ActivitySelectProvince again = open("CITY");
		ListView list = (ListView) again.findViewById(R.id.selectPronvince_list);
		clickRow(list, row(list, "广东省"));
		assertEquals(SelectCityScreen.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void hospitalByProvinceAndByKeywordWithPaging() throws Exception {
		ActivitySelectProvince province = open("PROVINCE");
		ListView provinces = (ListView) province.findViewById(R.id.selectPronvince_list);
		clickRow(provinces, row(provinces, "北京市"));
		await(() -> shadowOf(province).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		SelectHospitalScreen hospitals = child(province, SelectHospitalScreen.class, started);
		CustomerListView list = (CustomerListView) hospitals.findViewById(R.id.select_hospital_list);
		// The stub data has two hospitals for this province.
		await(() -> rows(list) == 2);
		clickRow(list, row(list, "Beijing Children's Hospital"));
		shadowOf(province).receiveResult(started[0].intent, shadowOf(hospitals).getResultCode(), shadowOf(hospitals).getResultIntent());
		assertEquals("Beijing Children's Hospital", shadowOf(province).getResultIntent().getStringExtra("hospital"));
		assertEquals("2", shadowOf(province).getResultIntent().getStringExtra("hospitalCode"));

		// Eight more hospitals take the keyword matches past one page of ten.
		for (int i = 1; i <= 8; i++) {
			server.table("hospitals").put(new JSONObject().put("hospital_id", "9" + i).put("title", "Town Hospital " + i)
					.put("province", "320000").put("city", "320100"));
		}
		ActivitySelectProvince search = open("PROVINCE");
		EditText et = (EditText) search.findViewById(R.id.include_search_et);
		CustomerListView hits = (CustomerListView) search.findViewById(R.id.selectPronvince_search_list);
		et.setText("hospital");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The first page of results holds ten rows, and the province list is hidden while results
		// show.
		await(() -> rows(hits) == 10);
		assertEquals(View.GONE, search.findViewById(R.id.selectPronvince_list).getVisibility());
		// Loading more brings the total to 13; with no further page, the footer is hidden.
		loadMore(hits);
		await(() -> rows(hits) == 13);
		assertFalse(footerShown(hits));
		// a new keyword starts again from its first page
		et.setText("eye");
		// A new keyword resets paging, so its single hit replaces the thirteen rows instead of
		// being added to them.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> rows(hits) == 1);
		clickRow(hits, 1);
		assertTrue(search.isFinishing());
		assertEquals("Shenzhen Eye Hospital", shadowOf(search).getResultIntent().getStringExtra("hospital"));
		assertEquals("5", shadowOf(search).getResultIntent().getStringExtra("hospitalCode"));
		// Clearing the search text brings the province list back.
		et.setText("");
		assertEquals(View.VISIBLE, search.findViewById(R.id.selectPronvince_list).getVisibility());
	}
}
