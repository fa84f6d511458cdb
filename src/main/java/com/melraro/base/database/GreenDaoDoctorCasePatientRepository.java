/*
 * Keeps one patient row per login doctor and patient id, with the login user always taken from
 * MyApplication.loginUserId. find is shared by lookup and save. getDoctorCasePatient returns a
 * blank unsaved row when none is stored. insertOrReplace gives an id-less row the stored row's id,
 * so saving replaces the stored row instead of adding a duplicate.
 */
package com.melraro.base.database;

import android.content.Context;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.DoctorCasePatient;
import com.melraro.greenrobot.dao.DoctorCasePatientDao;

import java.util.List;

/**
 * The login doctor's case patients (DOCTOR_CASE_PATIENT), one row per login user and patient id.
 */
public class GreenDaoDoctorCasePatientRepository {

	private DoctorCasePatientDao dao;

	public GreenDaoDoctorCasePatientRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getDoctorCasePatientDao();
	}

	/**
	 * First match only; userId + "" turns null into the text "null".
	 */
	private DoctorCasePatient find(String userId) {
		List<DoctorCasePatient> list = dao.queryBuilder()
				.where(DoctorCasePatientDao.Properties.LoginUserId.eq(MyApplication.loginUserId + ""),
						DoctorCasePatientDao.Properties.UserId.eq(userId + "")).limit(1).list();
		return list.size() > 0 ? list.get(0) : null;
	}

	/** The stored patient, or a new unsaved one with empty name and gender. */
	public DoctorCasePatient getDoctorCasePatient(String userId) {
		DoctorCasePatient doctorCasePatient = find(userId);
		if (doctorCasePatient == null) {
			doctorCasePatient = new DoctorCasePatient();
			doctorCasePatient.setLoginUserId(MyApplication.loginUserId);
			doctorCasePatient.setUserId(userId);
			doctorCasePatient.setUserName("");
			doctorCasePatient.setGender("");
		}
		return doctorCasePatient;
	}

	public void insertOrReplace(DoctorCasePatient doctorCasePatient) {
		// Rows that already have an id keep it and replace by that id.
		if (doctorCasePatient.getId() == null) {
			DoctorCasePatient stored = find(doctorCasePatient.getUserId());
			if (stored != null) {
				doctorCasePatient.setId(stored.getId());
			}
		}
		dao.insertOrReplace(doctorCasePatient);
	}

	/**
	 * Deletes the rows of every login user, not only the current one.
	 */
	public void clear() {
		dao.deleteAll();
	}
}
