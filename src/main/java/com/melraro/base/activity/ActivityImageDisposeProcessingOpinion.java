/*
 * Collects an image-processing opinion into the shared MyApplication.params string map and posts
 * that map as a batch diagnosis. onCreate binds the views, loads the row icons, sets a default
 * review interval and draws the current state. Row clicks either change a key in the shared map
 * and redraw through initViewShow2, or open a sub-screen whose result onActivityResult writes back
 * into the map. The per-eye maps live in paramsOd and paramsOs and are mirrored as JSON text under
 * "od" and "os". A successful post clears the shared map and closes the screen with RESULT_OK.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsJsonMapper;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.ImageShow;
import com.melraro.base.ui.activity.ActivityImagePager;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps no state of its own beyond the per-eye maps and drawables; all other choices live in
 * MyApplication.params, so they survive leaving and reopening this screen.
 */
public class ActivityImageDisposeProcessingOpinion extends BaseNavigateActivity {
    private final static String TAG = "ActivityImageDisposeProcessingOpinion";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they must stay
     * distinct from each other and from 0, which onActivityResult treats as its own case.
     */
    private static final int ResultOD = 1;
    private static final int ResultOS = 2;
    private static final int ResultAddedCheck = 3;


    private TextView image_dispose_po_tv_od;
    private TextView image_dispose_po_tv_os;
    private TextView image_dispose_po_tv_binoculus;
    private TextView image_dispose_po_tv_3month;
    private TextView image_dispose_po_tv_6month;
    private TextView image_dispose_po_tv_1year;
    private TextView image_dispose_po_tv_added_check;


    private Button image_dispose_po_bt_ok;
    private Button image_dispose_po_bt_next;

    /**
     * Received through the "image_shows" extra and handed unchanged to the image pager in
     * onClickRefresh; it is null if the caller sent no such extra.
     */
    private ArrayList<ImageShow> imageShows;

    /**
     * Loaded once in initData and given bounds there, because setCompoundDrawables draws nothing
     * for a drawable whose bounds are empty.
     */
    private Drawable right_arrow;
    private Drawable group_chat_checkbox_on;
    private Drawable group_chat_checkbox_off;
    private Drawable checkbox;
    private Drawable checkbox_checked;
    /**
     * Per-eye key/value maps; null until rebuilt from stored JSON or returned by the sub-screen,
     * and a non-empty map is what marks its row as checked.
     */
    private HashMap<String, String> paramsOd;
    private HashMap<String, String> paramsOs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dispose_processing_opinion);
        // initData uses the views found here, and listeners are attached only after the first
        // draw.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        image_dispose_po_tv_od = (TextView) findViewById(R.id.image_dispose_po_tv_od);
        image_dispose_po_tv_os = (TextView) findViewById(R.id.image_dispose_po_tv_os);
        image_dispose_po_tv_binoculus = (TextView) findViewById(R.id.image_dispose_po_tv_binoculus);
        image_dispose_po_tv_3month = (TextView) findViewById(R.id.image_dispose_po_tv_3month);
        image_dispose_po_tv_6month = (TextView) findViewById(R.id.image_dispose_po_tv_6month);
        image_dispose_po_tv_1year = (TextView) findViewById(R.id.image_dispose_po_tv_1year);
        image_dispose_po_tv_added_check = (TextView) findViewById(R.id.image_dispose_po_tv_added_check);

        image_dispose_po_bt_ok = (Button) findViewById(R.id.image_dispose_po_bt_ok);
        image_dispose_po_bt_next = (Button) findViewById(R.id.image_dispose_po_bt_next);
    }

    private void initData() {
        setRefreshImage(R.drawable.title_right_image);
        setRefreshVisibilety(true);
        // Unchecked cast from the serializable extra; a missing extra leaves imageShows null.
        imageShows = (ArrayList<ImageShow>) getIntent().getSerializableExtra("image_shows");

        right_arrow = getResources().getDrawable(R.drawable.right_arrow);
        group_chat_checkbox_on = getResources().getDrawable(R.drawable.group_chat_checkbox_on);
        group_chat_checkbox_off = getResources().getDrawable(R.drawable.group_chat_checkbox_off);
        checkbox = getResources().getDrawable(R.drawable.checkbox);
        checkbox_checked = getResources().getDrawable(R.drawable.checkbox_checked);

        // Bounds are the drawable's minimum size, so each icon draws at its natural size beside
        // the row text.
        right_arrow.setBounds(0, 0, right_arrow.getMinimumWidth(), right_arrow.getMinimumHeight());
        group_chat_checkbox_on.setBounds(0, 0, group_chat_checkbox_on.getMinimumWidth(), group_chat_checkbox_on.getMinimumHeight());
        group_chat_checkbox_off.setBounds(0, 0, group_chat_checkbox_off.getMinimumWidth(), group_chat_checkbox_off.getMinimumHeight());
        checkbox.setBounds(0, 0, checkbox.getMinimumWidth(), checkbox.getMinimumHeight());
        checkbox_checked.setBounds(0, 0, checkbox_checked.getMinimumWidth(), checkbox_checked.getMinimumHeight());

        // Sets the default only when the key is absent, so a value kept in the shared map from an
        // earlier visit wins over the one-year default.
        if (!MyApplication.params.containsKey("periodic_review")) {
            MyApplication.params.put("periodic_review", "12");
        }

        // Both drawing methods read the drawables set up above, so they must run after the
        // setBounds calls.
        initViewShow2();
        initViewOdOs();
    }

    private void initListener() {
        image_dispose_po_tv_od.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paramsOd may still be null here; the editor's answer comes back with request
                // code ResultOD.
                Intent intent1 = new Intent(ActivityImageDisposeProcessingOpinion.this, ActivityImageDisposeProcessingOpinionODOS.class);
                intent1.putExtra("paramsOd", paramsOd);
                startActivityForResult(intent1, ResultOD);
                Const.overridePendingTransition(ActivityImageDisposeProcessingOpinion.this);
            }
        });
        image_dispose_po_tv_os.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(ActivityImageDisposeProcessingOpinion.this, ActivityImageDisposeProcessingOpinionODOS.class);
                // The same editor serves the other eye, flagged by "isOs"; its map still travels
                // under the "paramsOd" key, both going out and coming back.
                intent1.putExtra("isOs", true);
                intent1.putExtra("paramsOd", paramsOs);
                startActivityForResult(intent1, ResultOS);
                Const.overridePendingTransition(ActivityImageDisposeProcessingOpinion.this);
            }
        });
        image_dispose_po_tv_binoculus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presence of "eyes" is the checked state, so each click flips it; the stored
                // value only matters for what gets posted.
                if (MyApplication.params.containsKey("eyes")) {
                    MyApplication.params.remove("eyes");
                } else {
                    MyApplication.params.put("eyes", "200");
                }

                initViewShow2();
            }
        });
        image_dispose_po_tv_3month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each interval click overwrites the single "periodic_review" value, so after the
                // redraw only the matching row shows as on.
                MyApplication.params.put("periodic_review", "3");

                initViewShow2();
            }
        });
        image_dispose_po_tv_6month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.params.put("periodic_review", "6");

                initViewShow2();
            }
        });
        image_dispose_po_tv_1year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.params.put("periodic_review", "12");

                initViewShow2();
            }
        });
        image_dispose_po_tv_added_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(ActivityImageDisposeProcessingOpinion.this, ActivityImageDisposeProcessingOpinionAddedCheck.class);
                // The whole shared map goes to the added-check screen; on ResultAddedCheck the map
                // it returns replaces MyApplication.params entirely.
                intent1.putExtra("params", MyApplication.params);
                startActivityForResult(intent1, ResultAddedCheck);
                Const.overridePendingTransition(ActivityImageDisposeProcessingOpinion.this);
            }
        });
        image_dispose_po_bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network nothing is sent and the map is left untouched.
                if (NetworkUtil.isNetworkAvailable(ActivityImageDisposeProcessingOpinion.this)) {
                    BaseActivity.TimeConsumingTask t = new TimeConsumingTask(ActivityImageDisposeProcessingOpinion.this);
                    // Arguments are positional for TimeConsumingTask: URL, parameter map,
                    // wait-dialog text, HTTP method; doSuccess is the hook this screen overrides
                    // for the outcome.
                    t.execute(
                            ServiceConstants.BASEURL + ServiceConstants.POST_BATCH_DIAGNOSIS, //url
                            MyApplication.params,//params
                            getString(R.string.msg_wait), //dialogContent
                            "POST"//method
                    );
                }
            }
        });
        image_dispose_po_bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without posting; the shared map is kept, so the choices reappear if the
                // screen is opened again.
                onClickTopBack(null);
            }
        });
    }

    /**
     * Handler for the title-bar image set in initData; opens the image pager on the received
     * images with title_text 1 and cut mode on.
     */
    public void onClickRefresh(View view) {
        Intent intent = new Intent(this, ActivityImagePager.class);
        intent.putExtra("image_shows", imageShows);
        intent.putExtra("title_text", 1);
        intent.putExtra("EXTRA_IMAGE_IS_CUT", true);
        startActivity(intent);
        Const.overridePendingTransition(this);
    }

    @Override
    protected void doSuccess(Object resultData) {
        super.doSuccess(resultData);
        // Logging is guarded and any exception from toString is swallowed, so the response text
        // can never stop the clearing and closing below.
        if (resultData != null) {
            try {
                if (!TextUtils.isEmpty(resultData.toString())) {
                    LogUtil.v(TAG, "##-->>doSuccess();-" + resultData.toString());
                }
            } catch (Exception e) {
            }
        }
        // Clearing removes every key, including "periodic_review", so the next visit starts empty
        // and initData sets the default again.
        MyApplication.params.clear();
        showToast(getString(R.string.msg_submit_success));
        Intent lastIntent = new Intent(this, ActivityImageDisposeFirstImpression.class);
        // Reports RESULT_OK to the caller before closing; the intent carries no extras.
        setResult(RESULT_OK, lastIntent);
        onClickTopBack(null);
    }

    /**
     * Redraws the binoculus checkbox and the three interval rows from the shared map. For example,
     * with "periodic_review" = "6" only the 6-month row gets the on icon and the other two get
     * off. The containsKey test before get keeps equals from running on a null value.
     */
    private void initViewShow2() {
        if (MyApplication.params.containsKey("eyes")) {
            image_dispose_po_tv_binoculus.setCompoundDrawables(checkbox_checked, null, null, null);
        } else {
            image_dispose_po_tv_binoculus.setCompoundDrawables(checkbox, null, null, null);
        }
        if (MyApplication.params.containsKey("periodic_review") && MyApplication.params.get("periodic_review").equals("3")) {
            image_dispose_po_tv_3month.setCompoundDrawables(group_chat_checkbox_on, null, null, null);
        } else {
            image_dispose_po_tv_3month.setCompoundDrawables(group_chat_checkbox_off, null, null, null);
        }
        if (MyApplication.params.containsKey("periodic_review") && MyApplication.params.get("periodic_review").equals("6")) {
            image_dispose_po_tv_6month.setCompoundDrawables(group_chat_checkbox_on, null, null, null);
        } else {
            image_dispose_po_tv_6month.setCompoundDrawables(group_chat_checkbox_off, null, null, null);
        }
        if (MyApplication.params.containsKey("periodic_review") && MyApplication.params.get("periodic_review").equals("12")) {
            image_dispose_po_tv_1year.setCompoundDrawables(group_chat_checkbox_on, null, null, null);
        } else {
            image_dispose_po_tv_1year.setCompoundDrawables(group_chat_checkbox_off, null, null, null);
        }
    }

    /**
     * Rebuilds the per-eye maps from the JSON strings stored under "od" and "os". Only keys "1" to
     * "5" are read, and JSON null values are skipped.
     */
    private void initViewOdOs() {
        try {
            if (MyApplication.params.containsKey("od")) {
                String od = MyApplication.params.get("od");
                if (!TextUtils.isEmpty(od)) {
                    JSONObject jsonObject = new JSONObject(od);
                    // The map is created only after the text parses; malformed JSON throws before
                    // this, and the empty catch leaves the field as it was, which is null on the
                    // first call.
                    paramsOd = new HashMap<>();
                    if (!jsonObject.isNull("1"))
                        paramsOd.put("1", jsonObject.getString("1"));
                    if (!jsonObject.isNull("2"))
                        paramsOd.put("2", jsonObject.getString("2"));
                    if (!jsonObject.isNull("3"))
                        paramsOd.put("3", jsonObject.getString("3"));
                    if (!jsonObject.isNull("4"))
                        paramsOd.put("4", jsonObject.getString("4"));
                    if (!jsonObject.isNull("5"))
                        paramsOd.put("5", jsonObject.getString("5"));
                }
            }
            if (MyApplication.params.containsKey("os")) {
                String os = MyApplication.params.get("os");
                if (!TextUtils.isEmpty(os)) {
                    JSONObject jsonObject = new JSONObject(os);
                    paramsOs = new HashMap<>();
                    if (!jsonObject.isNull("1"))
                        paramsOs.put("1", jsonObject.getString("1"));
                    if (!jsonObject.isNull("2"))
                        paramsOs.put("2", jsonObject.getString("2"));
                    if (!jsonObject.isNull("3"))
                        paramsOs.put("3", jsonObject.getString("3"));
                    if (!jsonObject.isNull("4"))
                        paramsOs.put("4", jsonObject.getString("4"));
                    if (!jsonObject.isNull("5"))
                        paramsOs.put("5", jsonObject.getString("5"));
                }
            }
        } catch (Exception ex) {
        }
        // Only the left icon reflects state; the right arrow is always shown to mark the row as
        // opening a sub-screen.
        if (paramsOd != null && paramsOd.size() != 0) {
            image_dispose_po_tv_od.setCompoundDrawables(checkbox_checked, null, right_arrow, null);
        } else {
            image_dispose_po_tv_od.setCompoundDrawables(checkbox, null, right_arrow, null);
        }
        if (paramsOs != null && paramsOs.size() != 0) {
            image_dispose_po_tv_os.setCompoundDrawables(checkbox_checked, null, right_arrow, null);
        } else {
            image_dispose_po_tv_os.setCompoundDrawables(checkbox, null, right_arrow, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled sub-screen, change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ActivityImageDisposeProcessingOpinion.ResultOD:
                    // A non-empty map is stored as JSON text from UtilsJsonMapper.toLogJson, which
                    // initViewOdOs parses back on the next create. An empty or null map removes
                    // "od" so the row shows unchecked.
                    paramsOd = (HashMap<String, String>) data.getSerializableExtra("paramsOd");
                    if (paramsOd != null && paramsOd.size() != 0) {
                        image_dispose_po_tv_od.setCompoundDrawables(checkbox_checked, null, right_arrow, null);
                        MyApplication.params.put("od", UtilsJsonMapper.toLogJson(paramsOd));
                    } else {
                        image_dispose_po_tv_od.setCompoundDrawables(checkbox, null, right_arrow, null);
                        MyApplication.params.remove("od");
                    }
                    break;
                case ActivityImageDisposeProcessingOpinion.ResultOS:
                    // Read from "paramsOd" because the shared editor returns its map under that
                    // key for both eyes.
                    paramsOs = (HashMap<String, String>) data.getSerializableExtra("paramsOd");
                    if (paramsOs != null && paramsOs.size() != 0) {
                        image_dispose_po_tv_os.setCompoundDrawables(checkbox_checked, null, right_arrow, null);
                        MyApplication.params.put("os", UtilsJsonMapper.toLogJson(paramsOs));
                    } else {
                        image_dispose_po_tv_os.setCompoundDrawables(checkbox, null, right_arrow, null);
                        MyApplication.params.remove("os");
                    }
                    break;
                case ActivityImageDisposeProcessingOpinion.ResultAddedCheck:
                    // Replaces the shared map reference. paramsOd, paramsOs and the row icons are
                    // left as they were, with no redraw here.
                    MyApplication.params = (HashMap<String, String>) data.getSerializableExtra("params");
                    break;
                // A request code of 0 with RESULT_OK passes RESULT_OK on to this screen's caller,
                // with an intent naming ActivityImageDisposeReadPieceCanSeeC, and closes this
                // screen.
                case 0:
                    Intent intent = new Intent(this, ActivityImageDisposeReadPieceCanSeeC.class);
                    setResult(RESULT_OK, intent);
                    onClickTopBack(null);
                    break;
            }
        }
    }
}
