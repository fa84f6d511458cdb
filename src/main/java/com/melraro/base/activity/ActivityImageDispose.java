/*
 * Drives the doctor's image reading from one screen. On each resume it fetches a prompt and the
 * currently allotted batch, then chains a request for the last 50 read batches. Buttons request a
 * new batch, extend its lock, give it back, or open the reading steps, which return RESULT_OK when
 * done. All responses come into doSuccess, where flag, set by request just before each call, picks
 * how to read them. batch holds the allotted batch or null, and showBatch mirrors it on screen.
 */
package com.melraro.base.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.ImageDisposeBatch;
import com.melraro.base.model.ImageDisposeRecord;
import com.melraro.base.utils.JSONUtil;
import com.melraro.base.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The doctor's image reading: the batch allotted to the doctor (take one, read it, extend its
 * lock or give it back) and the batches read so far, each showing its diagnosis on tap.
 */
public class ActivityImageDispose extends BaseNavigateActivity {
	/**
	 * Request code for the reading steps; RESULT_OK under it means the batch was finished.
	 */
	private static final int REQUEST_READ = 1;
	private JSONUtil jsonUtil;
	/**
	 * Kind of the latest request started; doSuccess reads whichever response arrives according to
	 * this value.
	 */
	private String flag = "";
	private ImageDisposeBatch batch;
	private TextView promptText, batchText;
	private View batchLayout;
	private List<ImageDisposeBatch> history = new ArrayList<ImageDisposeBatch>();
	private ArrayAdapter<String> historyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_dispose);
		jsonUtil = new JSONUtil(this);
		promptText = (TextView) findViewById(R.id.image_dispose_tv_prompt);
		batchText = (TextView) findViewById(R.id.image_dispose_tv_batch);
		batchLayout = findViewById(R.id.image_dispose_ll_batch);
		ListView listView = (ListView) findViewById(R.id.image_dispose_lv_history);
		historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's index matches history, because both are filled in the same
				// loop.
				request("diagnosis", ServiceConstants.GET_BATCH_DIAGNOSIS + "?batch_id=" + history.get(position).getId(), null);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		request("prompt", ServiceConstants.GET_BATCH_PROMPT, null);
	}

	/**
	 * Without a network nothing is sent and flag keeps its old value. A null params map means a
	 * GET, and any map, even an empty one, makes it a POST.
	 */
	private void request(String flag, String path, Map<String, String> params) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			this.flag = flag;
			new TimeConsumingTask(this, true).execute(ServiceConstants.BASEURL + path, params,
					getString(R.string.msg_loading), params == null ? "GET" : "POST");
		}
	}

	/** Takes the next batch to read (or the one already allotted). */
	public void onClickAllocation(View view) {
		request("allocation", ServiceConstants.GET_BATCH_ALLOCATION, null);
	}

	public void onClickRead(View view) {
		if (batch != null) {
			Intent intent = new Intent(this, ActivityImageDisposePatientInfo.class);
			intent.putExtra("batch_id", batch.getId());
			startActivityForResult(intent, REQUEST_READ);
			Const.overridePendingTransition(this);
		}
	}

	public void onClickExtend(View view) {
		if (batch != null) {
			// Extending answers the way an allocation does, so it shares that flag and the
			// returned batch replaces the shown one.
			request("allocation", ServiceConstants.GET_BATCH_EXTENDED_PROCESSING_TIME + "?batch_id=" + batch.getId(), null);
		}
	}

	public void onClickCancel(View view) {
		if (batch != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("batch_id", batch.getId());
			request("cancel", ServiceConstants.POST_BATCH_CANCEL_HANDLE, params);
		}
	}

	private void showBatch() {
		// A batch without an id counts as none, so batch is reset to null and the panel hidden;
		// taps on read, extend or cancel then do nothing.
		if (batch == null || TextUtils.isEmpty(batch.getId())) {
			batch = null;
			batchLayout.setVisibility(View.GONE);
			return;
		}
		batchLayout.setVisibility(View.VISIBLE);
		// For example, batch number 12 with no lock time and is_overtime not "1" gives the single
		// line of the number label, a full-width colon and 12.
		String text = getString(R.string.image_dispose_batch_number) + "：" + batch.getNumber();
		if (!TextUtils.isEmpty(batch.getLock_end_time())) {
			text += "\n" + getString(R.string.image_dispose_batch_lock_end_time) + "：" + batch.getLock_end_time();
		}
		if ("1".equals(batch.getIs_overtime())) {
			text += "\n" + getString(R.string.image_dispose_batch_overtime);
		}
		batchText.setText(text);
	}

	@Override
	protected void doSuccess(Object obj) {
		try {
			if (flag.equals("prompt")) {
				if (obj instanceof JSONObject) {
					promptText.setText(((JSONObject) obj).optString("prompt"));
					// A missing "batch" object means no batch is allotted, and the panel is
					// hidden.
					JSONObject current = ((JSONObject) obj).optJSONObject("batch");
					batch = current == null ? null : jsonUtil.JSONToImageDisposeBatch(current, this);
					showBatch();
				}
				// The history load follows the prompt even when the prompt response is not a JSON
				// object.
				request("history", ServiceConstants.GET_BATCH_HISTORY_PAGINATOR + "?page=1&size=50", null);
			} else if (flag.equals("history")) {
				history.clear();
				historyAdapter.clear();
				JSONArray list = obj instanceof JSONObject ? UtilsMy.getJSONArray((JSONObject) obj, "list") : null;
				for (int i = 0; list != null && i < list.length(); i++) {
					ImageDisposeBatch b = jsonUtil.JSONToImageDisposeBatch(list.getJSONObject(i), this);
					history.add(b);
					// Each row reads the batch number, two spaces, and then the finish time or
					// nothing.
					historyAdapter.add(b.getNumber() + "  " + (b.getFinish_time() == null ? "" : b.getFinish_time()));
				}
				historyAdapter.notifyDataSetChanged();
			} else if (flag.equals("allocation")) {
				// A response that is not an object keeps the current batch, which showBatch then
				// redraws.
				if (obj instanceof JSONObject) {
					batch = jsonUtil.JSONToImageDisposeBatch((JSONObject) obj, this);
				}
				showBatch();
			} else if (flag.equals("cancel")) {
				batch = null;
				showBatch();
			} else if (flag.equals("diagnosis")) {
				List<ImageDisposeRecord> records = jsonUtil.JSONToImageDisposeRecord(obj instanceof JSONObject ? (JSONObject) obj : null, this);
				StringBuilder sb = new StringBuilder();
				for (ImageDisposeRecord r : records) {
					// Each record adds its title, then its text or "-" when the text is empty,
					// with a blank line between records; trim drops the trailing newlines.
					sb.append(r.getTitle()).append('\n').append(TextUtils.isEmpty(r.getText()) ? "-" : r.getText()).append("\n\n");
				}
				new AlertDialog.Builder(this).setMessage(sb.toString().trim()).setPositiveButton(R.string.ok, null).show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_READ && resultCode == RESULT_OK) {
			// The finished batch is dropped at once; onResume, which runs after this on return,
			// fetches the current state anyway.
			batch = null;
			showBatch();
		}
	}
}
