/*
 * Lists group members as rows with a letter header, avatar, shown name and an owner or assistant
 * tag, and answers SectionIndexer queries for a side bar. letter() derives an initial (A to Z or
 * '#') from the pinyin of the shown name. The headers and every section lookup use that one
 * function, so headers group correctly only when the list is sorted by it. setData replaces the
 * list and redraws.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.utils.PingYinUtil;
import com.melraro.greenrobot.dao.GroupMembers;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Group members to pick for an @-mention, with a letter header per initial for the side bar.
 */
public class AdapterGroupMembersAt extends BaseAdapter implements SectionIndexer {
	/**
	 * '#' sits at index 0, then A at 1 through Z at 26; getSections splits this string into
	 * one-letter strings.
	 */
	private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Context context;
	private List<GroupMembers> groupMembers;
	private String groupLordId;
	private DisplayImageOptions options;

	public AdapterGroupMembersAt(Context context, List<GroupMembers> groupMembers, String groupLordId) {
		this.context = context;
		this.groupMembers = groupMembers;
		this.groupLordId = groupLordId;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_logo)
				.showImageOnFail(R.drawable.user_logo).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(15)).build();
	}

	public void setData(List<GroupMembers> groupMembers) {
		this.groupMembers = groupMembers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return groupMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An empty remark falls back to the user name, which can itself be null or empty.
	 */
	private String showName(GroupMembers groupMember) {
		return TextUtils.isEmpty(groupMember.getRemark()) ? groupMember.getUserName() : groupMember.getRemark();
	}

	/** Initial letter of the shown name's pinyin, "#" for anything else. */
	private char letter(int position) {
		String name = showName(groupMembers.get(position));
		if (!TextUtils.isEmpty(name)) {
			String pinyin = PingYinUtil.getPingYin(name);
			if (!TextUtils.isEmpty(pinyin)) {
				// Uppercasing first lets a lowercase pinyin 'w' count as 'W'. A digit or symbol
				// falls through to '#'.
				char c = Character.toUpperCase(pinyin.charAt(0));
				if (c >= 'A' && c <= 'Z') {
					return c;
				}
			}
		}
		return '#';
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_group_members_at, null);
		}
		TextView tvLetter = (TextView) convertView.findViewById(R.id.adapter_group_members_at_tv_letter);
		ImageView ivHead = (ImageView) convertView.findViewById(R.id.adapter_group_members_at_iv_head);
		TextView tvName = (TextView) convertView.findViewById(R.id.adapter_group_members_at_tv_name);
		TextView tvIdentity = (TextView) convertView.findViewById(R.id.adapter_group_members_at_tv_identity);
		GroupMembers groupMember = groupMembers.get(position);
		char letter = letter(position);
		// The header shows on row 0 and wherever the initial differs from the row above. Its text
		// is set even when it is hidden.
		tvLetter.setVisibility(position == 0 || letter(position - 1) != letter ? View.VISIBLE : View.GONE);
		tvLetter.setText(String.valueOf(letter));
		tvName.setText(showName(groupMember));
		ImageLoader.getInstance().displayImage(groupMember.getUserHead(), ivHead, options);
		if (!TextUtils.isEmpty(groupLordId) && groupLordId.equals(groupMember.getUserId())) {
			tvIdentity.setVisibility(View.VISIBLE);
			tvIdentity.setText(R.string.group_chat_owner_tag);
		} else if (AdapterGroupChatMembers.isAssistant(groupMember.getIsAssistant())) {
			tvIdentity.setVisibility(View.VISIBLE);
			tvIdentity.setText(R.string.group_chat_assistant_tag);
		} else {
			// Hidden explicitly so a recycled row does not keep an earlier tag.
			tvIdentity.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// Builds a new array on every call.
		String[] sections = new String[SECTIONS.length()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = String.valueOf(SECTIONS.charAt(i));
		}
		return sections;
	}

	/** Takes a section index or the section's letter itself. */
	@Override
	public int getPositionForSection(int section) {
		// Below 27 the value is an index, clamped so a negative value reads '#'. Otherwise it is a
		// char code, so 'b' (98) becomes 'B'. The scan returns the first matching row, or -1.
		char c = section < SECTIONS.length() ? SECTIONS.charAt(Math.max(section, 0)) : Character.toUpperCase((char) section);
		for (int i = 0; i < groupMembers.size(); i++) {
			if (letter(i) == c) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// letter() only returns characters of SECTIONS, so indexOf finds each one; the max only
		// guards the value at 0.
		return Math.max(SECTIONS.indexOf(letter(position)), 0);
	}
}
