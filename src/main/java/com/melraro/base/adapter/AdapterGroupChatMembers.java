/*
 * Builds a grid of group members followed by up to two action cells, whose count depends on
 * isDoctor and isMyGroup. Each member cell shows the remark or name, the avatar, and an owner or
 * assistant tag. With showDelete on, a badge appears on removable members, and tapping it passes
 * the member's position to whichever of two host activities the context is. setShowDelete only
 * stores the flag, so the caller has to redraw the grid afterwards.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.ActivityGroupChatSetting;
import com.melraro.base.activity.ActivityGroupMembers;
import com.melraro.base.model.GroupChatMembers;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Member grid of a group: the members, then an "add" cell for doctors and a "remove" cell for the
 * owner. In delete mode each removable member shows a badge that asks to remove it.
 */
public class AdapterGroupChatMembers extends BaseAdapter {
	private Context context;
	private List<GroupChatMembers> members;
	private String loginUserId;
	private boolean isMyGroup;
	private boolean isDoctor;
	private String groupLordId;
	/**
	 * Off by default and read by getView on every bind.
	 */
	private boolean showDelete = false;
	private DisplayImageOptions options;

	public AdapterGroupChatMembers(Context context, List<GroupChatMembers> members, String loginUserId,
			boolean isMyGroup, boolean isDoctor, String groupLordId) {
		this.context = context;
		this.members = members;
		this.loginUserId = loginUserId;
		this.isMyGroup = isMyGroup;
		this.isDoctor = isDoctor;
		this.groupLordId = groupLordId;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_logo)
				.showImageOnFail(R.drawable.user_logo).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
	}

	/** identify / isAssistant: "1" or "200" marks an assistant. */
	public static boolean isAssistant(String identify) {
		// Static so AdapterGroupMembersAt applies the same rule. A null identify gives false,
		// because equals is called on the literals.
		return "1".equals(identify) || "200".equals(identify);
	}

	public boolean isShowDelete() {
		return showDelete;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	@Override
	public int getCount() {
		// For 5 members and a doctor who owns the group, the count is 5 + 1 + 1 = 7 cells:
		// position 5 is add and position 6 is remove.
		return members.size() + (isDoctor ? 1 : 0) + (isMyGroup ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Action cells have no data item, so they return null.
		return position < members.size() ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_group_chat_members, null);
		}
		ImageView ivHead = (ImageView) convertView.findViewById(R.id.adapter_group_chat_members_iv_head);
		ImageView ivDelete = (ImageView) convertView.findViewById(R.id.adapter_group_chat_members_iv_delete);
		TextView tvName = (TextView) convertView.findViewById(R.id.adapter_group_chat_members_tv_name);
		TextView tvIdentity = (TextView) convertView.findViewById(R.id.adapter_group_chat_members_tv_identity);
		// Both are hidden first because the cell may be recycled from a member that showed them.
		ivDelete.setVisibility(View.GONE);
		tvIdentity.setVisibility(View.GONE);
		if (position >= members.size()) {
			// The add cell exists only for doctors. For a non-doctor owner, position
			// members.size() is the remove cell instead.
			boolean add = isDoctor && position == members.size();
			ivHead.setImageResource(add ? R.drawable.group_chat_members_add : R.drawable.group_chat_members_remove);
			tvName.setText("");
			return convertView;
		}
		GroupChatMembers member = members.get(position);
		String userId = member.getUser_id();
		tvName.setText(TextUtils.isEmpty(member.getRemark()) ? member.getName() : member.getRemark());
		ImageLoader.getInstance().displayImage(member.getIco(), ivHead, options);
		// The owner check comes before the assistant check. An empty groupLordId gives no one the
		// owner tag.
		if (!TextUtils.isEmpty(groupLordId) && groupLordId.equals(userId)) {
			tvIdentity.setVisibility(View.VISIBLE);
			tvIdentity.setText(R.string.group_chat_owner_tag);
		} else if (isAssistant(member.getIdentify())) {
			tvIdentity.setVisibility(View.VISIBLE);
			tvIdentity.setText(R.string.group_chat_assistant_tag);
		}
		// The owner and the viewer themselves cannot be removed.
		if (showDelete && userId != null && !userId.equals(groupLordId) && !userId.equals(loginUserId)) {
			ivDelete.setVisibility(View.VISIBLE);
			// The position is captured as final, so the host receives the member's index in
			// members. No other path clears this listener, but the badge is GONE there and so
			// cannot be tapped.
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only these two hosts are handled; under any other context the tap does
					// nothing.
					if (context instanceof ActivityGroupChatSetting) {
						((ActivityGroupChatSetting) context).onClickDeleterGroupMember(position);
					} else if (context instanceof ActivityGroupMembers) {
						((ActivityGroupMembers) context).onClickDeleterGroupMember(position);
					}
				}
			});
		}
		return convertView;
	}
}
