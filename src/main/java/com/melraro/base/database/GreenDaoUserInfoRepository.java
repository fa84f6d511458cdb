package com.melraro.base.database;

import android.content.Context;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.DaoUserInfo;
import com.melraro.greenrobot.dao.DaoUserInfoDao;

import java.util.List;

/**
 * The stored user profiles (DAO_USER_INFO), one row per user id.
 */
public class GreenDaoUserInfoRepository {

	private DaoUserInfoDao dao;

	public GreenDaoUserInfoRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getDaoUserInfoDao();
	}

	/** The stored row of this user, or a new unsaved one holding only the user id. */
	public DaoUserInfo getUserInfo(String userId) {
		List<DaoUserInfo> list = dao.queryBuilder().where(DaoUserInfoDao.Properties.UserId.eq(userId)).limit(1).list();
		if (list.size() > 0) {
			return list.get(0);
		}
		DaoUserInfo daoUserInfo = new DaoUserInfo();
		daoUserInfo.setUserId(userId);
		return daoUserInfo;
	}

	/** Stores the row, replacing the stored row of the same user id; returns the row id. */
	public long insertOrReplace(DaoUserInfo daoUserInfo) {
		if (daoUserInfo.getId() == null && daoUserInfo.getUserId() != null) {
			List<DaoUserInfo> list = dao.queryBuilder()
					.where(DaoUserInfoDao.Properties.UserId.eq(daoUserInfo.getUserId())).limit(1).list();
			if (list.size() > 0) {
				daoUserInfo.setId(list.get(0).getId());
			}
		}
		return dao.insertOrReplace(daoUserInfo);
	}

	public void update(DaoUserInfo daoUserInfo) {
		insertOrReplace(daoUserInfo);
	}
}
