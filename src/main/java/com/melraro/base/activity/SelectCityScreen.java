/*
 * Filters the CITY rows down to one province and lists them with a SimpleAdapter. The intent's
 * type decides what a tap does. "CITY" returns at once; any other value, null included, opens
 * SelectHospitalScreen with the same type and title. onActivityResult then passes that screen's
 * accepted result up and closes this screen.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.utils.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the cities of a province from the CITY table that ActivitySelectProvince filled. For type
 * "CITY" a tap returns city/cityCode; otherwise it goes on to the city's hospitals and returns
 * hospital/hospitalCode.
 */
public class SelectCityScreen extends BaseNavigateActivity {
	private static final int SELECT_HOSPITAL_REQUEST = 0;
	private String type, title;
	private List<HashMap<String, Object>> cityList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		// A null or empty title keeps the title text already shown.
		if (!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
		}
		String provinceCode = getIntent().getStringExtra("provinceCode");
		SQLiteDBUtil sqLiteDBUtil = new SQLiteDBUtil(this, "doctor.db", null, 1);
		// Without a CITY table the list stays empty.
		if (sqLiteDBUtil.isExistTable("CITY")) {
			for (HashMap<String, Object> row : sqLiteDBUtil.getAllRecords("CITY", new String[] {"title", "code", "parent_code"})) {
				// parent_code is compared as a string, so a stored 33 matches provinceCode "33"; a
				// null provinceCode matches no row.
				if (provinceCode != null && provinceCode.equals(String.valueOf(row.get("parent_code")))) {
					cityList.add(row);
				}
			}
		}
		ListView listView = (ListView) findViewById(R.id.select_city_list);
		// Each row shows the city's title in item_name and its code in item_code.
		listView.setAdapter(new SimpleAdapter(this, cityList, R.layout.common_list_item,
				new String[] {"title", "code"}, new int[] {R.id.item_name, R.id.item_code}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> city = cityList.get(position);
				if ("CITY".equals(type)) {
					Intent data = new Intent();
					data.putExtra("city", String.valueOf(city.get("title")));
					data.putExtra("cityCode", String.valueOf(city.get("code")));
					setResult(RESULT_OK, data);
					onClickTopBack(null);
				} else {
					Intent intent = new Intent(SelectCityScreen.this, SelectHospitalScreen.class);
					intent.putExtra("cityCode", String.valueOf(city.get("code")));
					intent.putExtra("type", type);
					intent.putExtra("title", title);
					startActivityForResult(intent, SELECT_HOSPITAL_REQUEST);
					Const.overridePendingTransition(SelectCityScreen.this);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled hospital pick keeps this screen open so another city can be chosen.
		if (requestCode == SELECT_HOSPITAL_REQUEST && resultCode == RESULT_OK) {
			// The hospital screen's data is passed on as it is.
			setResult(RESULT_OK, data);
			onClickTopBack(null);
		}
	}
}
