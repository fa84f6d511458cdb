/*
 * Holds the extra data attached to a message: a record id, case details, a user id list and a
 * revoke value. The static jsonExtra factory fills it from a raw string. Only db_id, revoke and
 * users are filled there; the case fields are set only through their setters. Any parse failure is
 * swallowed, so callers get an object whose unparsed fields stay null rather than an exception.
 */
package com.melraro.base.model;

import android.text.TextUtils;

import com.melnevex.base.utils.UtilsMy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageExtra {
    private String db_id;
    private String case_id;
    private String case_name;
    private String case_user_id;
    private String case_user_name;
    private String case_user_gender;
    private String case_user_age;
    private List<Long> users;
    private String revoke;

    public String getDb_id() {
        return db_id;
    }

    public void setDb_id(String db_id) {
        this.db_id = db_id;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getCase_name() {
        return case_name;
    }

    public void setCase_name(String case_name) {
        this.case_name = case_name;
    }

    public String getCase_user_id() {
        return case_user_id;
    }

    public void setCase_user_id(String case_user_id) {
        this.case_user_id = case_user_id;
    }

    public String getCase_user_name() {
        return case_user_name;
    }

    public void setCase_user_name(String case_user_name) {
        this.case_user_name = case_user_name;
    }

    public String getCase_user_gender() {
        return case_user_gender;
    }

    public void setCase_user_gender(String case_user_gender) {
        this.case_user_gender = case_user_gender;
    }

    public String getCase_user_age() {
        return case_user_age;
    }

    public void setCase_user_age(String case_user_age) {
        this.case_user_age = case_user_age;
    }

    public List<Long> getUsers() {
        return users;
    }

    public void setUsers(List<Long> users) {
        this.users = users;
    }

    public String getRevoke() {
        return revoke;
    }

    public void setRevoke(String revoke) {
        this.revoke = revoke;
    }

    /**
     * 解析消息扩展字段：纯数字时作为 db_id，否则按 JSON 解析
     */
    public static MessageExtra jsonExtra(String extra) {

        // A new object is always returned, even for null or empty input, in which case every field
        // stays null.
        MessageExtra messageExtra = new MessageExtra();


        if (!TextUtils.isEmpty(extra)) {
            String db_id = "";

            try {
                // Leading zeros are lost, so "007" gives db_id "7". Text that is not a whole
                // number, or is out of long range, throws and falls through to the JSON branch.
                long pre_db_id = Long.parseLong(extra);
                db_id = pre_db_id + "";

                messageExtra.setDb_id(db_id);

            } catch (Exception parseException) {
                try {
                    // If the text is not a JSON object this throws, the outer catch swallows it,
                    // and all fields stay null.
                    JSONObject jsonObject = new JSONObject(extra);
                    // Fields are set one by one, so a failure after this point keeps db_id but
                    // leaves the later fields null.
                    db_id = UtilsMy.JSONGetString(jsonObject, "db_id", "");

                    messageExtra.setDb_id(db_id);

                    String revoke = UtilsMy.JSONGetString(jsonObject, "revoke", "");
                    messageExtra.setRevoke(revoke);


                    JSONArray usersJSON = UtilsMy.getJSONArray(jsonObject, "users");

                    // When no array comes back, users stays null; a present but empty array gives
                    // an empty list instead.
                    if (usersJSON != null) {
                        List<Long> users = new ArrayList<Long>();

                        for (int i = 0; i < usersJSON.length(); i++) {
                            try {
                                // Entries that cannot be read as a long are skipped one by one, so
                                // [1, "x", 3] yields [1, 3].
                                long userId = usersJSON.getLong(i);
                                users.add(userId);
                            } catch (Exception e) {
                            }
                        }
                        messageExtra.setUsers(users);
                    }


                } catch (Exception e) {

                }
            }
        }

        return messageExtra;
    }

}
