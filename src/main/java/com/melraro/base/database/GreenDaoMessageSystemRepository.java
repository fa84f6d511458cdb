/*
 * Stores each login user's system notices in the app's shared greenDAO session and reads them
 * back. Every query starts from query(), which limits rows to one login user. The two write
 * methods call fillId before writing, so a notice sent again by the server replaces its stored row
 * instead of adding a second one. getAll pages by offset and limit, and MessageManager reads every
 * notice at once by asking for page 1 with an unbounded limit.
 */
package com.melraro.base.database;

import android.content.Context;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.MessageSystem;
import com.melraro.greenrobot.dao.MessageSystemDao;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * System and assistant notices (MESSAGE_SYSTEM) of each login user; is_read "100" unread.
 */
public class GreenDaoMessageSystemRepository {

	private MessageSystemDao dao;

	public GreenDaoMessageSystemRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getMessageSystemDao();
	}

	/**
	 * String concatenation turns a null login id into the text "null", so a null id matches only
	 * rows stored under that text.
	 */
	private QueryBuilder<MessageSystem> query(String loginUserId) {
		return dao.queryBuilder().where(MessageSystemDao.Properties.Login_user_id.eq(loginUserId + ""));
	}

	/** A notice without a local id takes the id of the stored notice with the same server id. */
	private void fillId(MessageSystem messageSystem) {
		// The lookup is limited to the same login user, so two users who hold the same server id
		// keep separate rows.
		if (messageSystem.getId() == null && messageSystem.getMessage_id() != null) {
			List<MessageSystem> list = query(messageSystem.getLogin_user_id())
					.where(MessageSystemDao.Properties.Message_id.eq(messageSystem.getMessage_id())).limit(1).list();
			if (list.size() > 0) {
				messageSystem.setId(list.get(0).getId());
			}
		}
	}

	public long insertOrReplace(MessageSystem messageSystem) {
		fillId(messageSystem);
		return dao.insertOrReplace(messageSystem);
	}

	public void insertOrReplaceInTx(List<MessageSystem> messageSystems) {
		for (MessageSystem messageSystem : messageSystems) {
			// Ids are filled one by one from rows already stored, so two notices in this list with
			// the same new server id both keep a null id and are inserted as two rows.
			fillId(messageSystem);
		}
		dao.insertOrReplaceInTx(messageSystems);
	}

	public void update(MessageSystem messageSystem) {
		dao.update(messageSystem);
	}

	/** One page (1-based), newest first. */
	public List<MessageSystem> getAll(String loginUserId, int page, int limit) {
		// Id breaks ties between notices with the same created time. Page 3 with limit 20 gives
		// offset 40, and page 0 gives -20, which is raised to 0.
		return query(loginUserId).orderDesc(MessageSystemDao.Properties.Created_time, MessageSystemDao.Properties.Id)
				.offset(Math.max(0, (page - 1) * limit)).limit(limit).list();
	}

	public int getCountIsRead100(String loginUserId) {
		// The long count is narrowed to int.
		return (int) query(loginUserId).where(MessageSystemDao.Properties.Is_read.eq("100")).count();
	}

	public void delete(String loginUserId) {
		dao.deleteInTx(query(loginUserId).list());
	}
}
