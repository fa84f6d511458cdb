package com.melraro.base.database;

import android.content.Context;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.DaoCase;
import com.melraro.greenrobot.dao.DaoCaseDao;

import java.util.List;

/**
 * The stored medical cases (DAO_CASE), one row per case id.
 */
public class GreenDaoCaseRepository {

	private DaoCaseDao dao;

	public GreenDaoCaseRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getDaoCaseDao();
	}

	/** The stored case, or a new unsaved one holding only the case id. */
	public DaoCase getDaoCase(String caseId) {
		List<DaoCase> list = dao.queryBuilder().where(DaoCaseDao.Properties.CaseId.eq(caseId)).limit(1).list();
		if (list.size() > 0) {
			return list.get(0);
		}
		DaoCase daoCase = new DaoCase();
		daoCase.setCaseId(caseId);
		return daoCase;
	}

	public long insertOrReplace(DaoCase daoCase) {
		if (daoCase.getId() == null && daoCase.getCaseId() != null) {
			List<DaoCase> list = dao.queryBuilder().where(DaoCaseDao.Properties.CaseId.eq(daoCase.getCaseId()))
					.limit(1).list();
			if (list.size() > 0) {
				daoCase.setId(list.get(0).getId());
			}
		}
		return dao.insertOrReplace(daoCase);
	}
}
