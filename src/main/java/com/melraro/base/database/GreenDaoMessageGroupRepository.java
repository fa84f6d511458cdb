package com.melraro.base.database;

import android.content.Context;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.MessageGroup;
import com.melraro.greenrobot.dao.MessageGroupDao;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Group chat messages (MESSAGE_GROUP). is_read "100" unread / "200" read; is_send "0" sending,
 * "1" sent, "2" failed.
 */
public class GreenDaoMessageGroupRepository {

	private MessageGroupDao dao;

	public GreenDaoMessageGroupRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getMessageGroupDao();
	}

	private QueryBuilder<MessageGroup> query(String loginUserId, String groupId) {
		return dao.queryBuilder().where(MessageGroupDao.Properties.Login_user_id.eq(loginUserId + ""),
				MessageGroupDao.Properties.Group_id.eq(groupId + ""));
	}

	/** A row without a local id takes the id of the stored row with the same server message id. */
	private void fillId(MessageGroup messageGroup) {
		if (messageGroup.getId() == null && messageGroup.getMessage_id() != null) {
			List<MessageGroup> list = dao.queryBuilder()
					.where(MessageGroupDao.Properties.Login_user_id.eq(messageGroup.getLogin_user_id() + ""),
							MessageGroupDao.Properties.Message_id.eq(messageGroup.getMessage_id()))
					.limit(1).list();
			if (list.size() > 0) {
				messageGroup.setId(list.get(0).getId());
			}
		}
	}

	public MessageGroup getMessageGroup(long id) {
		return dao.load(id);
	}

	public long insertOrReplace(MessageGroup messageGroup) {
		fillId(messageGroup);
		return dao.insertOrReplace(messageGroup);
	}

	public void insertOrReplaceInTx(List<MessageGroup> messageGroups) {
		for (MessageGroup messageGroup : messageGroups) {
			fillId(messageGroup);
		}
		dao.insertOrReplaceInTx(messageGroups);
	}

	public void update(MessageGroup messageGroup) {
		dao.update(messageGroup);
	}

	/**
	 * One page (1-based) of the chat, newest first (within a second by the server's message id, and
	 * rows still sending, which have none yet, newest); a page below 1 reads from the start.
	 */
	public List<MessageGroup> getAll(String loginUserId, String groupId, int page, int limit) {
		return query(loginUserId, groupId).orderDesc(MessageGroupDao.Properties.Created_time)
				.orderCustom(MessageGroupDao.Properties.Message_id, "IS NULL DESC").orderDesc(MessageGroupDao.Properties.Message_id, MessageGroupDao.Properties.Id)
				.offset(Math.max(0, (page - 1) * limit)).limit(limit).list();
	}

	public int getCountIsRead100(String loginUserId, String groupId) {
		return (int) query(loginUserId, groupId).where(MessageGroupDao.Properties.Is_read.eq("100")).count();
	}

	public void updateIsRead(String loginUserId, String groupId) {
		List<MessageGroup> list = query(loginUserId, groupId).where(MessageGroupDao.Properties.Is_read.eq("100")).list();
		for (MessageGroup messageGroup : list) {
			messageGroup.setIs_read("200");
		}
		dao.updateInTx(list);
	}

	/** Messages still sending are marked failed ("2"). */
	public void updateIsSend2() {
		List<MessageGroup> list = dao.queryBuilder().where(MessageGroupDao.Properties.Is_send.eq("0")).list();
		for (MessageGroup messageGroup : list) {
			messageGroup.setIs_send("2");
		}
		dao.updateInTx(list);
	}

	public void delete(MessageGroup messageGroup) {
		dao.delete(messageGroup);
	}

	public void delete(String loginUserId, String groupId) {
		dao.deleteInTx(query(loginUserId, groupId).list());
	}
}
