package com.melraro.base.database;

import android.content.Context;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.DaoDoctorInfo;
import com.melraro.greenrobot.dao.DaoDoctorInfoDao;

import java.util.List;

/**
 * The stored doctor profiles (DAO_DOCTOR_INFO), one row per user id.
 */
public class GreenDaoDoctorInfoRepository {

	private DaoDoctorInfoDao dao;

	public GreenDaoDoctorInfoRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getDaoDoctorInfoDao();
	}

	/** The stored row of this user, or a new unsaved one holding only the user id. */
	public DaoDoctorInfo getDoctorInfo(String userId) {
		List<DaoDoctorInfo> list = dao.queryBuilder().where(DaoDoctorInfoDao.Properties.UserId.eq(userId)).limit(1).list();
		if (list.size() > 0) {
			return list.get(0);
		}
		DaoDoctorInfo daoDoctorInfo = new DaoDoctorInfo();
		daoDoctorInfo.setUserId(userId);
		return daoDoctorInfo;
	}

	/** Stores the row, replacing the stored row of the same user id; returns the row id. */
	public long insertOrReplace(DaoDoctorInfo daoDoctorInfo) {
		if (daoDoctorInfo.getId() == null && daoDoctorInfo.getUserId() != null) {
			List<DaoDoctorInfo> list = dao.queryBuilder()
					.where(DaoDoctorInfoDao.Properties.UserId.eq(daoDoctorInfo.getUserId())).limit(1).list();
			if (list.size() > 0) {
				daoDoctorInfo.setId(list.get(0).getId());
			}
		}
		return dao.insertOrReplace(daoDoctorInfo);
	}

	public void update(DaoDoctorInfo daoDoctorInfo) {
		insertOrReplace(daoDoctorInfo);
	}
}
