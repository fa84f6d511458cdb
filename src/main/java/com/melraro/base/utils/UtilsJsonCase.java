/*
 * Turns server JSON for medical cases into local DaoCase records and MyCase display objects.
 * JSONToDaoCase is the core step: it loads the stored case by case_id, overlays the fields present
 * in the JSON, and saves it through the repository. JSONToMyCase and JSONToDaoCases both go
 * through it, so each conversion also updates local storage. Dates go through UtilsDate in fixed
 * patterns.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.database.GreenDaoCaseRepository;
import com.melraro.base.model.MyCase;
import com.melraro.greenrobot.dao.DaoCase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilsJsonCase {
    private Context context;
    private GreenDaoCaseRepository greenDaoCaseRepository;
    private UtilsDate utilsDate;

    public UtilsJsonCase(Context context) {
        this.context = context;
        this.greenDaoCaseRepository = new GreenDaoCaseRepository(context);
        this.utilsDate = new UtilsDate(context);
    }

    /**
     * Saves the case first through JSONToDaoCase, then builds a MyCase whose missing fields
     * default to "". Any exception makes the result null.
     */
    public MyCase JSONToMyCase(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MyCase item = null;
        try {
            JSONToDaoCase(jsonObject);

            item = new MyCase();
            item.setCase_id(UtilsMy.JSONGetString(jsonObject, "case_id", ""));
            item.setUser_id(UtilsMy.JSONGetString(jsonObject, "user_id", ""));
            item.setName(UtilsMy.JSONGetString(jsonObject, "name", ""));
            item.setTitle(UtilsMy.JSONGetString(jsonObject, "title", ""));
            item.setGender(UtilsMy.JSONGetString(jsonObject, "gender", ""));
            item.setAge(UtilsMy.JSONGetString(jsonObject, "age", ""));
            item.setCreated_time(UtilsMy.JSONGetString(jsonObject, "created_time", ""));
        } catch (Exception e) {
            item = null;
        }

        return item;
    }

    /**
     * Objects without a case_id come back null and are skipped. An exception ends the loop, and
     * the cases gathered so far are returned.
     */
    public List<DaoCase> JSONToDaoCases(JSONArray jsonArray) {
        List<DaoCase> daoCases = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DaoCase daoCase = JSONToDaoCase(jsonObject);
                if (daoCase != null) {
                    daoCases.add(daoCase);
                }
            }
        } catch (Exception e) {
        }
        return daoCases;
    }

    /**
     * 用JSON中的字段更新本地病例并保存，缺少的字段保留原值。
     */
    public DaoCase JSONToDaoCase(JSONObject jsonObject) {
        // Returns null when case_id is empty or missing. If a later step throws, the exception is
        // swallowed and the object is returned as far as it was filled, possibly unsaved.
        DaoCase daoCase = null;
        try {
            String caseId = UtilsMy.JSONGetString(jsonObject, "case_id", "");
            if (TextUtils.isEmpty(caseId)) {
                return daoCase;
            }
            daoCase = greenDaoCaseRepository.getDaoCase(caseId);
            daoCase.setCaseId(caseId);
            // Each existing value is passed as the default, so a field missing from the JSON keeps
            // its stored value.
            daoCase.setUserId(UtilsMy.JSONGetString(jsonObject, "user_id", daoCase.getUserId()));
            daoCase.setUserName(UtilsMy.JSONGetString(jsonObject, "name", daoCase.getUserName()));
            daoCase.setCaseName(UtilsMy.JSONGetString(jsonObject, "title", daoCase.getCaseName()));
            daoCase.setGender(UtilsMy.JSONGetString(jsonObject, "gender", daoCase.getGender()));
            daoCase.setAge(UtilsMy.JSONGetString(jsonObject, "age", daoCase.getAge()));

            // The stored birthday is formatted as yyyy-MM-dd to serve as the default, then the
            // chosen string is parsed back. For example, a JSON "1990-05-01" replaces the stored
            // date, and an absent key round-trips the old one.
            Date date = daoCase.getBirthday();
            String format = "yyyy-MM-dd";
            String time = utilsDate.parseDateToString(date, format);
            String birthday = UtilsMy.JSONGetString(jsonObject, "birthday", time);
            date = utilsDate.parseStringToDate(birthday, format);
            daoCase.setBirthday(date);

            format = "yyyy-MM-dd HH:mm:ss";
            String createdTime = utilsDate.parseDateToString(daoCase.getCreated_time(), format);
            createdTime = UtilsMy.JSONGetString(jsonObject, "created_time", createdTime);
            // The creation time is overwritten only when a non-empty string results, either from
            // the JSON or from the formatted stored value.
            if (!TextUtils.isEmpty(createdTime)) {
                format = "yyyy-MM-dd HH:mm:ss";
                date = utilsDate.parseStringToDate(createdTime, format);
                daoCase.setCreated_time(date);
            }

            // Writes the merged record back, inserting or replacing by its key.
            greenDaoCaseRepository.insertOrReplace(daoCase);
        } catch (Exception e) {
        }
        return daoCase;
    }
}
