package com.melraro.base.database;

import android.content.Context;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.Contact;
import com.melraro.greenrobot.dao.ContactDao;

import java.util.List;

/**
 * The login user's contacts (CONTACT): followed doctors or the doctor's patients.
 */
public class GreenDaoContactRepository {

	private ContactDao dao;

	public GreenDaoContactRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getContactDao();
	}

	public void clear() {
		dao.deleteAll();
	}

	public void insertOrReplaceInTx(List<Contact> contacts) {
		dao.insertOrReplaceInTx(contacts);
	}

	/** All contacts of the login user, sorted by their pinyin sort key. */
	public List<Contact> getAllRankName(String loginUserId) {
		return dao.queryBuilder().where(ContactDao.Properties.LoginUserId.eq(loginUserId + ""))
				.orderAsc(ContactDao.Properties.UserNameRank).list();
	}

	/** The login user's contact rows of this user id. */
	public List<Contact> getUserIdContact(String userId) {
		return dao.queryBuilder().where(ContactDao.Properties.LoginUserId.eq(MyApplication.loginUserId + ""),
				ContactDao.Properties.UserId.eq(userId + "")).list();
	}
}
