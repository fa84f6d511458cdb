package com.melraro.base.database;

import android.content.Context;
import android.text.TextUtils;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.MessageSession;
import com.melraro.greenrobot.dao.MessageSessionDao;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * The conversation list (MESSAGE_SESSION): one row per login user and group id or private user
 * id ("system" and "image_dispose" are fixed private ids).
 */
public class GreenDaoMessageSessionRepository {

	private MessageSessionDao dao;

	public GreenDaoMessageSessionRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getMessageSessionDao();
	}

	private QueryBuilder<MessageSession> query(String loginUserId) {
		return dao.queryBuilder().where(MessageSessionDao.Properties.Login_user_id.eq(loginUserId + ""));
	}

	/** The session with this private user id, or null. */
	public MessageSession getMessageSession(String loginUserId, String privateUserId) {
		List<MessageSession> list = query(loginUserId)
				.where(MessageSessionDao.Properties.Private_user_id.eq(privateUserId + "")).limit(1).list();
		return list.size() > 0 ? list.get(0) : null;
	}

	/** Replaces the stored session of the same group or private user, keeping its top flag. */
	public long insertOrUpdate(MessageSession messageSession) {
		QueryBuilder<MessageSession> qb = query(messageSession.getLogin_user_id());
		if (!TextUtils.isEmpty(messageSession.getGroup_id())) {
			qb.where(MessageSessionDao.Properties.Group_id.eq(messageSession.getGroup_id()));
		} else {
			qb.where(MessageSessionDao.Properties.Private_user_id.eq(messageSession.getPrivate_user_id() + ""));
		}
		List<MessageSession> list = qb.limit(1).list();
		if (list.size() > 0) {
			messageSession.setId(list.get(0).getId());
			if (messageSession.getIs_placed_top() == null) {
				messageSession.setIs_placed_top(list.get(0).getIs_placed_top());
			}
		}
		if (messageSession.getIs_placed_top() == null) {
			messageSession.setIs_placed_top(0);
		}
		return dao.insertOrReplace(messageSession);
	}

	public void delete(Long id) {
		dao.deleteByKey(id);
	}

	/** All sessions: placed on top first, then the newest. */
	public List<MessageSession> getAll(String loginUserId) {
		return query(loginUserId).orderDesc(MessageSessionDao.Properties.Is_placed_top,
				MessageSessionDao.Properties.Created_time).list();
	}

	/** Sessions whose group title, private user name or content contains search ("" = all). */
	public List<MessageSession> getAllSearch(String loginUserId, String search) {
		if (TextUtils.isEmpty(search)) {
			return getAll(loginUserId);
		}
		String like = "%" + search + "%";
		QueryBuilder<MessageSession> qb = query(loginUserId);
		qb.whereOr(MessageSessionDao.Properties.Group_title.like(like),
				MessageSessionDao.Properties.Private_user_name.like(like), MessageSessionDao.Properties.Content.like(like));
		return qb.orderDesc(MessageSessionDao.Properties.Is_placed_top, MessageSessionDao.Properties.Created_time).list();
	}
}
