/*
 * Lets the user pick a province from a locally stored PROVINCE table, or search hospitals by
 * keyword over the network, and hands the choice back to the caller as an activity result. Tapping
 * a province looks for its cities in the CITY table. If none are there, it first downloads them
 * and caches them with the province code as parent_code. It then opens a city or hospital screen
 * for a result. Replies from the city download and from the paged hospital search both arrive in
 * doSuccess, which tells them apart by the flag field.
 */
package com.melraro.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsString;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.SQLiteDBUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.widgets.CustomerListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectProvince extends BaseNavigateActivity {

  /**
   * Root layout that takes focus when the search text is emptied, so the edit text loses focus and
   * the cancel icon hides.
   */
  private View selectProvinceLayout;
    private View searchView;
    private EditText searchEditText;
    private ImageView cancelImageView;
    private ListView listView;
    /**
     * Paged list of hospital hits, shown in place of listView while results are displayed. Its
     * footer is visible only while the server reports more hits than are loaded.
     */
    private CustomerListView searchListView;

    /**
     * Helper over "doctor.db". PROVINCE is only read here, while CITY is created and filled from
     * downloaded city lists.
     */
    SQLiteDBUtil sqLiteDBUtil = new SQLiteDBUtil(this, "doctor.db", null, 1);
    /**
     * Backing rows for searchAdapter, each keyed "title" and "code". It is cleared when a new
     * search starts and appended to by each further page.
     */
    private List<HashMap<String, Object>> searchList = new ArrayList<HashMap<String, Object>>();
    private HospitalAdapter searchAdapter;

    /**
     * Name and code of the last tapped province row. provinceCode is sent to the next screen,
     * stored as parent_code of downloaded cities, and returned together with a chosen city.
     */
    private String province="";
    private String provinceCode="";
    /**
     * Holds "search" after a hospital search request and "" after a city download request;
     * doSuccess routes the reply by it.
     */
    private String flag = "";
    /**
     * Taken from the starting intent: "CITY" hides the search box and, in mode 0, picks the city
     * screen instead of the hospital screen.
     */
    private String type = "";
    private String title="";
    /**
     * 1-based page of the hospital search, reset to 1 for each new search and raised by one per
     * load-more.
     */
    private int page = 1;

    /**
     * One request code serves both follow-up screens, so onActivityResult handles city and
     * hospital results in a single case.
     */
    private static final int SELECT_CITY_REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_province);

        // Order matters: initView fills the view fields that initData and the listeners use, and
        // initSearchListView builds the adapter that doSuccess later refreshes.
        initView();
        initData();
        initListener();
        initSearchListView();
    }

    public void initView() {
        selectProvinceLayout=findViewById(R.id.selectprovince_layout);
        searchView = findViewById(R.id.select_province_search_rl);
        searchEditText = (EditText) findViewById(R.id.include_search_et);
        cancelImageView = (ImageView) findViewById(R.id.include_search_iv_cancel);
        listView = (ListView) findViewById(R.id.selectPronvince_list);
        searchListView = (CustomerListView) findViewById(R.id.selectPronvince_search_list);

        searchEditText.setHint(getString(R.string.search));
    }

    public void initData() {
        Intent intent = getIntent();
        type=intent.getStringExtra("type");
        title=intent.getStringExtra("title");

        if(!UtilsString.isEmpty(title)) {
            titleTextView.setText(title);
        }

        //选择城市时屏蔽掉搜索
        if("CITY".equals(type)) {
            searchEditText.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
        }

        // The same two names serve as database columns and adapter keys; by position "title" binds
        // to item_name and "code" to item_code.
        String[] from = getTableFields();
        int[] to = {R.id.item_name,R.id.item_code};
        List<HashMap<String, Object>> data = getData(sqLiteDBUtil, from);
        SimpleAdapter adapter = new SimpleAdapter(this, data,R.layout.common_list_item,
                from, to);
        listView.setAdapter(adapter);
    }

    public void initListener() {

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });

        // The code and name are read back from the row's text views as bound from PROVINCE, kept
        // for later results, and getCityData then chooses between cached cities and a download.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView codeTextView = (TextView) view.findViewById(R.id.item_code);
                TextView nameTextView = (TextView) view.findViewById(R.id.item_name);
                provinceCode = codeTextView.getText().toString();
                province = nameTextView.getText().toString();
                getCityData(codeTextView.getText().toString());
            }
        });

        // The cancel icon is visible only while the search box has focus.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    cancelImageView.setVisibility(View.VISIBLE);
                }else {
                    cancelImageView.setVisibility(View.GONE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean isAction = false;
                // 3 is EditorInfo.IME_ACTION_SEARCH and 0 is IME_ACTION_UNSPECIFIED. Other actions
                // return false and are left to the default handling.
                if (i == 3 || i == 0) {
                    InputMethodManager input = (InputMethodManager) textView.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (input.isActive()) {
                        input.hideSoftInputFromWindow(textView.getApplicationWindowToken(),
                                0);
                    }

                    // A new search drops earlier hits and restarts at page 1 before the request is
                    // made.
                    searchList.clear();
                    page = 1;
                    doSearch(true);
                    isAction = true;
                }
                return isAction;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box, including through the cancel icon, brings back the province
                // list, moves focus away so the cancel icon hides, and closes the keyboard.
                // searchList itself is kept until the next search action.
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    listView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                    selectProvinceLayout.requestFocus();

                    InputMethodManager input = (InputMethodManager) searchEditText.getContext()
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (input.isActive()) {
                        input.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(),
                                0);
                    }
                }
            }
        });
    }

    private void initSearchListView() {
        String[] from = getTableFields();
        int[] to = {R.id.item_name,R.id.item_code};
        searchAdapter = new HospitalAdapter(this,
                searchList, R.layout.common_list_item, from,
                to);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int post, long l) {
                TextView hospitalTextView = (TextView) view.findViewById(R.id.item_name);
                TextView hospitalCodeTextView = (TextView) view.findViewById(R.id.item_code);

                goBackHospitalData(hospitalTextView.getText().toString(),hospitalCodeTextView.getText().toString());
            }
        });

        searchListView.setOnLoadListener(new CustomerListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more runs only with a keyword and a network. page is raised first so the
                // URL asks for the next page, and doSearch(false) keeps the footer and the
                // existing rows.
                if (StringUtil.isNotEmpty(searchEditText.getText().toString())
                        && NetworkUtil.isNetworkAvailable(ActivitySelectProvince.this)) {
                    page = page + 1;
                    doSearch(false);
                }
            }
        });
    }

    private void doSearch(boolean isShow) {

        if (isShow) {
            // On a fresh search the footer stays hidden until requestHospitalData knows whether
            // more pages exist.
            searchListView.setFooterVisibility(View.GONE);
        }
        if (StringUtil.isNotEmpty(searchEditText.getText().toString())) {
            // Without a network it returns quietly: no request is made and flag is left as it was.
            if(!NetworkUtil.isNetworkAvailable(this)) {
                return;
            }
            TimeConsumingTask task = new TimeConsumingTask(ActivitySelectProvince.this, isShow);
            // The keyword is URL-encoded with the platform default charset; for example, keyword
            // "a b" on page 2 gives "?keyword=a+b&page=2".
            task.execute(ServiceConstants.BASEURL + ServiceConstants.GET_SEARCH_HOSPITAL
                    + "?keyword=" + URLEncoder.encode(searchEditText.getText().toString()) + "&page="
                    + page, null, "正在搜索...","GET");
            flag = "search";
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled; other result codes skip everything here, including the super
        // call.
        if(resultCode==RESULT_OK) {
            switch (requestCode) {
                case SELECT_CITY_REQUEST:
                    if(StringUtil.isNotEmpty(data.getStringExtra("city"))
                            &&StringUtil.isNotEmpty(data.getStringExtra("cityCode"))) {
                        // City path: the city from the follow-up screen is returned together with
                        // the province tapped on this screen.
                        goBackCityAndProvinceData(data.getStringExtra("city"),data.getStringExtra("cityCode"));
                    }

                    // Checked after the city case, so a hospital result from the hospital screen
                    // is relayed unchanged.
                    if(StringUtil.isNotEmpty(data.getStringExtra("hospital"))
                            &&StringUtil.isNotEmpty(data.getStringExtra("hospitalCode"))) {
                        String hospital = data.getStringExtra("hospital");
                        String hospitalCode = data.getStringExtra("hospitalCode");
                        goBackHospitalData(hospital,hospitalCode);
                    }
                // The case has no break and falls into default, which only breaks.
                default:
                    break;
            }
            super.onActivityResult(requestCode,resultCode,data);
        }

    }

    /**
     * Used both for a tapped search hit and for a hospital result relayed from the follow-up
     * screen; the base class's back handler runs after the result is set.
     */
    private void goBackHospitalData(String hospital,String hospitalCode) {
        Intent intent = new Intent();
        intent.putExtra("hospital",hospital);
        intent.putExtra("hospitalCode",hospitalCode);

        setResult(RESULT_OK,intent);
        onClickTopBack(null);
    }

    private void goBackCityAndProvinceData(String city,String cityCode) {
        Intent intent = new Intent();
        intent.putExtra("city",city);
        intent.putExtra("cityCode",cityCode);
        intent.putExtra("province", province);
        intent.putExtra("provinceCode", provinceCode);


        setResult(RESULT_OK,intent);
        onClickTopBack(null);
    }

    @Override
    protected void doSuccess(Object obj) {
        // "search" replies are hospital pages; any other flag means the reply is a city list for
        // provinceCode.
        if ("search".equals(flag)) {
            getHospitalData(obj);
        }else {
            // A null city reply skips caching but still moves on to the next screen.
            if(obj != null) {
                JSONArray jsonArray=(JSONArray)obj;
                if(jsonArray.length()>0) {
                    // Every column is text, and the keys of this map drive both the table schema
                    // and which JSON fields are read.
                    Map<String,String> result = new HashMap<String, String>();
                    result.put("title","text");
                    result.put("code","text");
                    result.put("parent_code","text");
                    //create table if it does not exist
                    if(!sqLiteDBUtil.isExistTable("CITY")) {
                        sqLiteDBUtil.createTable("CITY",result);
                    }

                    List<Map<String,String>> resultList = new ArrayList<Map<String, String>>();
                    // For example, item {"title":"X","code":"101"} with provinceCode "1" becomes
                    // the row title=X, code=101, parent_code=1. A missing key logs the exception
                    // and leaves that column out of the row.
                    for(int i=0;i<jsonArray.length();i++) {
                        Map<String,String> map=new HashMap<String, String>();
                        Iterator iterator = result.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            if("parent_code".equals(key)) {
                                map.put(key,provinceCode);
                            }else {
                                try {
                                    map.put(key,jsonArray.getJSONObject(i).getString(key));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        resultList.add(map);
                    }
                    sqLiteDBUtil.insertRecord("CITY",resultList);
                }
            }
            // Runs whether or not anything was cached, so the next screen opens after every city
            // reply.
            goBackWithResult();
        }

    }

    private void goBackWithResult() {
        // Mode 0 chooses by type: "CITY" opens the city screen, and anything else opens the
        // hospital screen with the province code passed under "cityCode". Mode 1 always opens the
        // city screen. Any other value starts nothing.
        switch (Const.TYPE_SELECT_CITY) {
            case 0:
                if(type.equals("CITY")) {
                    Intent intent = new Intent(ActivitySelectProvince.this, SelectCityScreen.class);
                    intent.putExtra("provinceCode", provinceCode);
                    intent.putExtra("type", type);
                    intent.putExtra("title", title);
                    startActivityForResult(intent, SELECT_CITY_REQUEST);
                    Const.overridePendingTransition(ActivitySelectProvince.this);
                }else{
                    Intent intent = new Intent(ActivitySelectProvince.this, SelectHospitalScreen.class);
                    intent.putExtra("cityCode", provinceCode);
                    intent.putExtra("type", type);
                    intent.putExtra("title", title);
                    startActivityForResult(intent, SELECT_CITY_REQUEST);
                    Const.overridePendingTransition(ActivitySelectProvince.this);
                }
                break;
            case 1:
                Intent intent2 = new Intent(this, SelectCityScreen.class);
                intent2.putExtra("provinceCode", provinceCode);
                intent2.putExtra("type", type);
                intent2.putExtra("title", title);
                startActivityForResult(intent2, SELECT_CITY_REQUEST);
                Const.overridePendingTransition(ActivitySelectProvince.this);
                break;
        }
    }

    private void getCityData(String provinceId) {

        // Cities already cached for this province skip the network. The code is appended to the
        // where clause exactly as read from the row.
        if(sqLiteDBUtil.isExistRecord("CITY"," where parent_code="+provinceId)) {
            goBackWithResult();
        }else {
            if(!NetworkUtil.isNetworkAvailable(this)) {
                return;
            }
            TimeConsumingTask task = new TimeConsumingTask(ActivitySelectProvince.this);
            task.execute(ServiceConstants.BASEURL + ServiceConstants.GET_CITY
                    + "?province=" + provinceId, null, "正在加载...","GET");
            // Clearing flag makes doSuccess treat the reply as a city list.
            flag = "";
        }


    }

    private List<HashMap<String, Object>> getData(SQLiteDBUtil sqLiteDBUtil, String[] tableFields) {
        // Each row comes back keyed by column name, limited to tableFields, which is the shape
        // SimpleAdapter needs.
        List<HashMap<String, Object>> list = sqLiteDBUtil.getAllRecords("PROVINCE", tableFields);
        return list;
    }

    private String[] getTableFields() {
        String[] tableFields = {"title", "code"};
        return tableFields;
    }

    private void getHospitalData(Object obj) {
        // The lists are switched before parsing so the hits appear in place of the provinces.
        listView.setVisibility(View.GONE);
        searchListView.setVisibility(View.VISIBLE);
        requestHospitalData(obj);
        searchAdapter.notifyDataSetChanged();
    }

    private void requestHospitalData(Object obj) {
        if (obj != null) {
            try {
                ((JSONObject) obj).getInt("page");
                ((JSONObject) obj).getInt("size");
                int total = ((JSONObject) obj).getInt("total");
                JSONArray jsonArray = ((JSONObject) obj).getJSONArray("list");
                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("title", jsonArray.getJSONObject(i).getString("title"));
                        // hospital_id is stored under "code" so the shared item layout and
                        // from-keys fit hospitals too.
                        map.put("code", jsonArray.getJSONObject(i).getString("hospital_id"));

                        searchList.add(map);
                    }
                }

                // Example: with total 25, two pages of 10 leave 20 rows and the footer shows;
                // after the third page there are 25 rows and it hides.
                if (total > searchList.size()) {
                    searchListView.setFooterVisibility(View.VISIBLE);
                } else {
                    searchListView.setFooterVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Binds hospital rows like SimpleAdapter, then highlights the current search keyword inside
     * each name.
     */
    class HospitalAdapter extends SimpleAdapter {

        /**
         * Refers only to the name view of the most recently bound row.
         */
        TextView newMessageTextView;

        public HospitalAdapter(Context context,
                               List<? extends Map<String, ?>> data, int resource, String[] from,
                               int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            newMessageTextView = (TextView) view.findViewById(R.id.item_name);

            String keywords = searchEditText.getText().toString();
            String str = newMessageTextView.getText().toString();
            // highlight the search keyword as literal text
            StringBuilder html = new StringBuilder();
            int start = 0;
            int index;
            // Matches are case-sensitive and non-overlapping. The empty-keyword guard is needed
            // because indexOf("") would match at the same start forever. Example: name "A&B Hos"
            // with keyword "Hos" yields "A&amp;B " followed by the colored "Hos".
            while (!keywords.isEmpty() && (index = str.indexOf(keywords, start)) >= 0) {
                html.append(TextUtils.htmlEncode(str.substring(start, index)));
                html.append("<font color='#F37800'>").append(TextUtils.htmlEncode(keywords)).append("</font>");
                start = index + keywords.length();
            }
            // Each plain and matched part is HTML-escaped, so characters such as & or < in names
            // stay text when Html.fromHtml parses the markup.
            html.append(TextUtils.htmlEncode(str.substring(start)));
            str = html.toString();
            Log.d("text", str);
            newMessageTextView.setText(Html.fromHtml(str));

            return view;
        }
    }
}
