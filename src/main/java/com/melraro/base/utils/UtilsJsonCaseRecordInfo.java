/*
 * Turns case-record JSON into CaseRecordInfo objects, builds the JSON string stored in a record's
 * attr_val, and posts one field update to the server. JSONToCaseRecordInfo reads the outer object
 * and sorts the result by "sort". JSONToCaseRecordInfo_attr_val unpacks the
 * extid/text/audio/pictures payload that TextToJSON produces. initNetUpload stores the isFinish
 * and isShow flags on the instance before posting. doNetGetPostResult reads those flags later,
 * when the request reports back, to choose the toast and whether to close the Activity.
 */
package com.melraro.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.application.Const;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.CaseRecordInfo;
import com.melraro.base.net.NetGetPost;
import com.melraro.base.net.NetGetPostResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsJsonCaseRecordInfo implements NetGetPostResult {

	private UtilsDialog utilsDialog;
	private Context context;
	public UtilsJsonCaseRecordInfo(Context context) {
		this.context = context;
		utilsDialog = new UtilsDialog(context);
	}
	/**
	 * Each key of the outer object becomes one record whose key is that name; entries for which
	 * getJSONObject yields null are skipped. A null argument returns an empty list, and an
	 * exception keeps the records built so far, unsorted.
	 */
	public List<CaseRecordInfo> JSONToCaseRecordInfo(JSONObject jsonObject) {
		List<CaseRecordInfo> caseRecordInfos = new ArrayList<CaseRecordInfo>();
		try {
			if (jsonObject != null) {
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					JSONObject jsonObject2 = UtilsMy.getJSONObject(jsonObject, key);
					if (jsonObject2 != null) {
						CaseRecordInfo caseRecordInfo = new CaseRecordInfo();
						caseRecordInfo.setKey(key);
						caseRecordInfo.setAttr_id(UtilsMy.JSONGetString(jsonObject2, "attr_id", ""));
						caseRecordInfo.setId(UtilsMy.JSONGetString(jsonObject2, "id", ""));
						caseRecordInfo.setAttr_val(UtilsMy.JSONGetString(jsonObject2, "attr_val", ""));
						caseRecordInfo.setSort(UtilsMy.JSONGetString(jsonObject2, "sort", ""));
						caseRecordInfo.setKind(UtilsMy.JSONGetString(jsonObject2, "kind", ""));
						caseRecordInfo.setFieldname(UtilsMy.JSONGetString(jsonObject2, "fieldname", ""));
						caseRecordInfo.setRecord_id(UtilsMy.JSONGetString(jsonObject2, "record_id", ""));

						String attr_val = caseRecordInfo.getAttr_val();
						// If the helper gave an empty string while "attr_val" is present and not
						// JSON null, optString reads it again; a nested object then comes back as
						// its JSON text, which the next block can parse.
						if (TextUtils.isEmpty(attr_val) && !jsonObject2.isNull("attr_val")) {
							caseRecordInfo.setAttr_val(jsonObject2.optString("attr_val"));
						}
						attr_val = caseRecordInfo.getAttr_val();
						if (!TextUtils.isEmpty(attr_val)) {
							// A payload that fails to parse is swallowed, and the record is still
							// added with only its top-level fields, plus any payload fields set
							// before the failure.
							try {
								JSONObject jsonObject3 = new JSONObject(attr_val);
								caseRecordInfo.setExtid(UtilsMy.JSONGetString(jsonObject3, "extid", ""));
								caseRecordInfo.setText(UtilsMy.JSONGetString(jsonObject3, "text", ""));
								JSONObject jsonObject4 = UtilsMy.getJSONObject(jsonObject3, "audio");
								if (jsonObject4 != null) {
									caseRecordInfo.setAudio_url(UtilsMy.JSONGetString(jsonObject4, "url", ""));
									caseRecordInfo.setAudio_duration(UtilsMy.JSONGetString(jsonObject4, "duration", ""));
								}
								JSONArray jsonArray = UtilsMy.getJSONArray(jsonObject3, "pictures");
								if (jsonArray != null) {
									List<String> pictures = new ArrayList<String>();
									for (int i = 0; i < jsonArray.length(); i++) {
										String picture_url = jsonArray.getString(i);
										pictures.add(picture_url);
									}
									caseRecordInfo.setPictures(pictures);
								}
							} catch (Exception e) {
							}

						}
						caseRecordInfos.add(caseRecordInfo);
					}
				}
				// Order by numeric "sort"; values that don't parse compare as equal
				Collections.sort(caseRecordInfos, new Comparator<CaseRecordInfo>() {
					@Override
					public int compare(CaseRecordInfo arg0, CaseRecordInfo arg1) {
						String sort1 = arg0.getSort();
						String sort2 = arg1.getSort();
						// With sorts "2" and "10" this returns -1, so "2" comes first, whereas
						// string order would put "10" first.
						int result = 0;
						try {
							int s1 = Integer.parseInt(sort1);
							int s2 = Integer.parseInt(sort2);
							result = Integer.valueOf(s1).compareTo(Integer.valueOf(s2));
						} catch (Exception e) {
						}
						return result;
					}
				});
			}
		} catch (Exception e) {
		}
		return caseRecordInfos;
	}

	/**
	 * Applies the same payload parsing as the loop above to an existing record, changing and
	 * returning that same instance; null creates a new one. An empty or unparsable attr_val leaves
	 * the record's fields unchanged.
	 */
	public CaseRecordInfo JSONToCaseRecordInfo_attr_val(CaseRecordInfo caseRecordInfo, String attr_val) {
		if (caseRecordInfo == null) {
			caseRecordInfo = new CaseRecordInfo();
		}
		if (!TextUtils.isEmpty(attr_val)) {
			try {
				JSONObject jsonObject3 = new JSONObject(attr_val);
				caseRecordInfo.setExtid(UtilsMy.JSONGetString(jsonObject3, "extid", ""));
				caseRecordInfo.setText(UtilsMy.JSONGetString(jsonObject3, "text", ""));
				JSONObject jsonObject4 = UtilsMy.getJSONObject(jsonObject3, "audio");
				if (jsonObject4 != null) {
					caseRecordInfo.setAudio_url(UtilsMy.JSONGetString(jsonObject4, "url", ""));
					caseRecordInfo.setAudio_duration(UtilsMy.JSONGetString(jsonObject4, "duration", ""));
				}
				JSONArray jsonArray = UtilsMy.getJSONArray(jsonObject3, "pictures");
				if (jsonArray != null) {
					List<String> pictures = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						String picture_url = jsonArray.getString(i);
						pictures.add(picture_url);
					}
					caseRecordInfo.setPictures(pictures);
				}
			} catch (Exception e) {
			}
		}
		return caseRecordInfo;
	}

	/**
	 * Builds the attr_val payload read by JSONToCaseRecordInfo_attr_val, with keys text, pictures,
	 * extid and an audio object holding url and duration.
	 */
	public String TextToJSON(String extid, String text, String audioUrl, String duration, ArrayList<String> serverimgUrls) {
		Map<String, String> maps1 = new HashMap<String, String>();
		maps1.put("url", audioUrl);
		maps1.put("duration", duration);
		JSONObject obj = JSONUtil.mapToJson(maps1);

		JSONObject jsonObject = new JSONObject();
		if (serverimgUrls != null) {
			for (int i = 0; i < serverimgUrls.size(); i++) {
				String url = serverimgUrls.get(i);
				if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
					serverimgUrls.remove(i);
					i--;
				}
			}
		}
		JSONArray picturesArray = JSONUtil.listToJsonArray(serverimgUrls);

		try {
			jsonObject.put("text", text);
			jsonObject.put("pictures", picturesArray);
			jsonObject.put("extid", extid);
			jsonObject.put("audio", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String fieldValue = jsonObject.toString();
		return fieldValue;
	}
	/**
	 * Shared between initNetUpload and the later callback; a second upload started before the
	 * first returns overwrites them for both.
	 */
	private boolean isFinish = false;
	private boolean isShow = false;
	public void initNetUpload(String record_id, String field, String fieldValue) {
		initNetUpload(record_id,field,fieldValue,false,false);
	}
	/**
	 * With no network nothing is posted and no callback follows, so no toast appears either.
	 */
	public void initNetUpload(String record_id, String field, String fieldValue, boolean isFinish, boolean isShow) {
		this.isFinish = isFinish;
		this.isShow = isShow;
		if (NetworkUtil.isNetworkAvailable(context)) {
			String url = ServiceConstants.POST_CASE_INFO_RECORD_UPDATE_FIELD;
			Map<String, String> paramMaps = new HashMap<String, String>();
			paramMaps.put("record_id", record_id);
			paramMaps.put("field", field);

			// The field's name goes under "field" and its value under a key named by the field
			// itself, e.g. field "text" sends record_id, field=text, text=value.
			paramMaps.put(field, fieldValue);

			NetGetPost netGetPost = new NetGetPost(context, false, this);
			netGetPost.execute(url, paramMaps, "", "POST");
		}
	}

	/**
	 * Only what == 1 counts as success; any other code shows the failure toast even when isShow is
	 * false.
	 */
	@Override
	public void doNetGetPostResult(Message msg) {
		switch (msg.what) {
		case 1:
			doSuccessNew(msg.obj);
			break;
		default:
			utilsDialog.showToast(context.getString(R.string.save_failure));
			break;
		}
	}

	private void doSuccessNew(Object obj) {
		if (isShow) {
			utilsDialog.showToast(context.getString(R.string.save_success));
		}
		// The cast requires context to be an Activity when isFinish is set, otherwise a
		// ClassCastException is thrown here.
		if (isFinish) {
			((Activity) context).finish();
			Const.overridePendingTransitionFinish((Activity) context);
		}
	}
}
