package com.melraro.base.database;

import android.content.Context;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.MessagePrivate;
import com.melraro.greenrobot.dao.MessagePrivateDao;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Private chat messages (MESSAGE_PRIVATE). is_read "100" unread / "200" read; is_send "0" sending,
 * "1" sent, "2" failed.
 */
public class GreenDaoMessagePrivateRepository {

	private MessagePrivateDao dao;

	public GreenDaoMessagePrivateRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getMessagePrivateDao();
	}

	private QueryBuilder<MessagePrivate> query(String loginUserId, String privateUserId) {
		return dao.queryBuilder().where(MessagePrivateDao.Properties.Login_user_id.eq(loginUserId + ""),
				MessagePrivateDao.Properties.Private_user_id.eq(privateUserId + ""));
	}

	/** A row without a local id takes the id of the stored row with the same server message id. */
	private void fillId(MessagePrivate messagePrivate) {
		if (messagePrivate.getId() == null && messagePrivate.getMessage_id() != null) {
			List<MessagePrivate> list = dao.queryBuilder()
					.where(MessagePrivateDao.Properties.Login_user_id.eq(messagePrivate.getLogin_user_id() + ""),
							MessagePrivateDao.Properties.Message_id.eq(messagePrivate.getMessage_id()))
					.limit(1).list();
			if (list.size() > 0) {
				messagePrivate.setId(list.get(0).getId());
			}
		}
	}

	public MessagePrivate getMessagePrivate(long id) {
		return dao.load(id);
	}

	public long insertOrUpdate(MessagePrivate messagePrivate) {
		fillId(messagePrivate);
		return dao.insertOrReplace(messagePrivate);
	}

	public void insertOrReplaceInTx(List<MessagePrivate> messagePrivates) {
		for (MessagePrivate messagePrivate : messagePrivates) {
			fillId(messagePrivate);
		}
		dao.insertOrReplaceInTx(messagePrivates);
	}

	public void update(MessagePrivate messagePrivate) {
		dao.update(messagePrivate);
	}

	/**
	 * One page (1-based) of the chat, newest first (within a second by the server's message id, and
	 * rows still sending, which have none yet, newest); a page below 1 reads from the start.
	 */
	public List<MessagePrivate> getAll(String loginUserId, String privateUserId, int page, int limit) {
		return query(loginUserId, privateUserId).orderDesc(MessagePrivateDao.Properties.Created_time)
				.orderCustom(MessagePrivateDao.Properties.Message_id, "IS NULL DESC").orderDesc(MessagePrivateDao.Properties.Message_id, MessagePrivateDao.Properties.Id)
				.offset(Math.max(0, (page - 1) * limit)).limit(limit).list();
	}

	public int getCountIsRead100(String loginUserId, String privateUserId) {
		return (int) query(loginUserId, privateUserId).where(MessagePrivateDao.Properties.Is_read.eq("100")).count();
	}

	public void updateIsRead(String loginUserId, String privateUserId) {
		List<MessagePrivate> list = query(loginUserId, privateUserId).where(MessagePrivateDao.Properties.Is_read.eq("100")).list();
		for (MessagePrivate messagePrivate : list) {
			messagePrivate.setIs_read("200");
		}
		dao.updateInTx(list);
	}

	/** Messages still sending are marked failed ("2"). */
	public void updateIsSend2() {
		List<MessagePrivate> list = dao.queryBuilder().where(MessagePrivateDao.Properties.Is_send.eq("0")).list();
		for (MessagePrivate messagePrivate : list) {
			messagePrivate.setIs_send("2");
		}
		dao.updateInTx(list);
	}

	public void delete(MessagePrivate messagePrivate) {
		dao.delete(messagePrivate);
	}

	public void delete(String loginUserId, String privateUserId) {
		dao.deleteInTx(query(loginUserId, privateUserId).list());
	}
}
