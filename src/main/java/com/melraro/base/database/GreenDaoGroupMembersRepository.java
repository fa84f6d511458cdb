/*
 * Reads and writes group member rows scoped by login user and group id. The search filters by
 * shown name or pinyin and sorts by pinyin.
 */
package com.melraro.base.database;

import android.content.Context;
import android.text.TextUtils;

import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.GroupMembers;
import com.melraro.greenrobot.dao.GroupMembersDao;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Members of the chat groups (GROUP_MEMBERS), per login user and group.
 */
public class GreenDaoGroupMembersRepository {

	private GroupMembersDao dao;

	public GreenDaoGroupMembersRepository(Context context) {
		dao = ((MyApplication) context.getApplicationContext()).getDaoSession().getGroupMembersDao();
	}

	/** The group's members whose shown name or pinyin contains name ("" = all), by pinyin. */
	public List<GroupMembers> getAllSearch(String loginUserId, String groupId, String name) {
		// Both ids are appended to "", so a null id matches the text "null".
		QueryBuilder<GroupMembers> qb = dao.queryBuilder().where(GroupMembersDao.Properties.LoginUserId.eq(loginUserId + ""),
				GroupMembersDao.Properties.Group_id.eq(groupId + ""));
		if (!TextUtils.isEmpty(name)) {
			// Name matches as a substring of either the shown name or the pinyin.
			qb.whereOr(GroupMembersDao.Properties.ShowName.like("%" + name + "%"),
					GroupMembersDao.Properties.UserNamePinyin.like("%" + name + "%"));
		}
		// Returns a new ArrayList built from the query result.
		return new ArrayList<GroupMembers>(qb.orderAsc(GroupMembersDao.Properties.UserNamePinyin).list());
	}

	public void delete(String loginUserId, String groupId) {
		// Removes every member row of this group for this login user.
		dao.deleteInTx(dao.queryBuilder().where(GroupMembersDao.Properties.LoginUserId.eq(loginUserId + ""),
				GroupMembersDao.Properties.Group_id.eq(groupId + "")).list());
	}

	/** The stored member, or a new unsaved one. */
	public GroupMembers getGroupMember(String loginUserId, String groupId, String userId) {
		List<GroupMembers> list = dao.queryBuilder().where(GroupMembersDao.Properties.LoginUserId.eq(loginUserId + ""),
				GroupMembersDao.Properties.Group_id.eq(groupId + ""), GroupMembersDao.Properties.UserId.eq(userId + ""))
				.limit(1).list();
		// A new member has none of the lookup keys set; the caller must fill them before saving.
		return list.size() > 0 ? list.get(0) : new GroupMembers();
	}

	public void insertOrReplace(List<GroupMembers> groupMembers) {
		dao.insertOrReplaceInTx(groupMembers);
	}
}
