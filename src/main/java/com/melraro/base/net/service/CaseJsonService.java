package com.melraro.base.net.service;

import android.content.Context;
import android.os.Message;

import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.MyCase;
import com.melraro.base.utils.HttpClientUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.MessageUtil;
import com.melraro.base.utils.UtilsJsonCase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The patient's own medical cases, fetched synchronously (call it off the main thread).
 */
public class CaseJsonService {

	private static final String TAG = "CaseJsonService";
	/** Last list read per page, given back when a later read fails and the cache may be shown. */
	private static final Map<Integer, ArrayList<MyCase>> cache = new HashMap<Integer, ArrayList<MyCase>>();

	private Context context;
	private boolean needShowCach = true;

	public CaseJsonService(Context context) {
		this.context = context;
	}

	public void setNeedShowCach(boolean needShowCach) {
		this.needShowCach = needShowCach;
	}

	/** GET /anamnesis/case/list?page=N; data is a list of cases or {"list":[...]}. Null on failure. */
	public ArrayList<MyCase> getMycaseList(int page) {
		try {
			String result = HttpClientUtil.get(ServiceConstants.BASEURL + ServiceConstants.GET_CASE_LIST + "?page=" + page,
					context);
			Message msg = MessageUtil.genMessage(result, context);
			if (msg.what == 1) {
				JSONArray jsonArray = msg.obj instanceof JSONArray ? (JSONArray) msg.obj
						: ((JSONObject) msg.obj).optJSONArray("list");
				ArrayList<MyCase> list = new ArrayList<MyCase>();
				UtilsJsonCase utilsJsonCase = new UtilsJsonCase(context);
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					MyCase myCase = utilsJsonCase.JSONToMyCase(jsonArray.getJSONObject(i));
					if (myCase != null) {
						list.add(myCase);
					}
				}
				cache.put(page, list);
				return list;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "##-->>getMycaseList: " + e.toString());
		}
		return needShowCach ? cache.get(page) : null;
	}

	/** POST /anamnesis/case/delete {case_id}; true when the server confirms. */
	public boolean delItemOfCase(String caseId) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("case_id", caseId);
			String result = HttpClientUtil.post(ServiceConstants.POST_CASE_DELETE_CASE, params, context);
			if (MessageUtil.genMessage(result, context).what == 1) {
				cache.clear();
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "##-->>delItemOfCase: " + e.toString());
		}
		return false;
	}
}
