/*
 * Lists contacts with an avatar, the shown name and a line of age and place, and serves as a
 * SectionIndexer for a letter side bar. getLetter is the single grouping rule. getView uses it to
 * show a letter header at the start of each group, and the two section methods use it to map
 * between letters and rows. A tap on a row opens FriendDetail for that contact.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.FriendDetail;
import com.melraro.base.model.Contact;
import com.melraro.base.utils.PingYinUtil;
import com.melraro.base.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The doctor's contacts (patients following him), grouped by the first letter of the shown
 * name; a row opens the patient's details.
 */
public class AdapterDoctorContact extends BaseAdapter implements SectionIndexer {

	/**
	 * 27 sections: A to Z, then "#" for everything else.
	 */
	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private Context context;
	private List<Contact> list;
	private DisplayImageOptions options;

	public AdapterDoctorContact(Context context, List<Contact> list) {
		this.context = context;
		// May be null; getCount treats null as empty, and notifyDataSetChanged(list) swaps in a
		// new list.
		this.list = list;
		// The loading, empty and failed states all show the default avatar. Loaded avatars are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void notifyDataSetChanged(List<Contact> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static String getShowName(Contact contact) {
		// The remark wins when it is set; otherwise the user name is shown.
		return TextUtils.isEmpty(contact.getRemark()) ? contact.getUserName() : contact.getRemark();
	}

	/**
	 * A–Z from the pinyin of the shown name, "#" for names starting with a digit or other sign.
	 */
	private String getLetter(int position) {
		String name = getShowName(list.get(position));
		if (TextUtils.isEmpty(name)) return "#";
		String first = StringUtil.format(name.substring(0, 1));
		// If StringUtil.format of the first character comes back empty or as a number, the name
		// goes under "#".
		if (TextUtils.isEmpty(first) || StringUtil.isNumber(first)) return "#";
		String pinyin = PingYinUtil.getPingYin(name);
		if (TextUtils.isEmpty(pinyin)) return "#";
		char c = Character.toUpperCase(pinyin.charAt(0));
		// Lower case is folded up first, so a pinyin of "li" files under "L". A first char outside
		// A–Z gives "#".
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	/**
	 * section is the letter's char, as the side bar passes it.
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan that recomputes each row's letter. For example, section 'C' (67) returns
		// the first row filed under "C", or -1 if there is none.
		for (int i = 0; i < getCount(); i++) {
			if (getLetter(i).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the letter's char value, so 'B' gives 66, the form getPositionForSection
		// compares against.
		return getLetter(position).charAt(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_doctor_contact, parent, false);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.adapter_doctor_contact_tv_letter);
			holder.head = (ImageView) convertView.findViewById(R.id.adapter_doctor_contact_iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.adapter_doctor_contact_tv_name);
			holder.info = (TextView) convertView.findViewById(R.id.adapter_doctor_contact_tv_info);
			holder.row = convertView.findViewById(R.id.adapter_doctor_contact_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Contact contact = list.get(position);
		String letter = getLetter(position);
		holder.letter.setText(letter);
		// The header shows on the first row and wherever the letter differs from the row above.
		// One header per group therefore needs the list ordered by letter.
		holder.letter.setVisibility(position == 0 || !letter.equals(getLetter(position - 1)) ? View.VISIBLE : View.GONE);
		holder.name.setText(getShowName(contact));
		StringBuilder info = new StringBuilder();
		if (!TextUtils.isEmpty(contact.getAge())) info.append(contact.getAge()).append(' ');
		if (!TextUtils.isEmpty(contact.getProvince_title())) info.append(contact.getProvince_title()).append(' ');
		if (!TextUtils.isEmpty(contact.getCity_title())) info.append(contact.getCity_title());
		// The parts are joined by spaces and trimmed, so age 35 with only a province reads "35
		// Hebei" with no trailing space.
		holder.info.setText(info.toString().trim());
		ImageLoader.getInstance().displayImage(contact.getImage(), holder.head, options);
		holder.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FriendDetail.class);
				// The detail screen receives the user name, not the remark shown in the row.
				intent.putExtra("userId", contact.getUserId());
				intent.putExtra("userHead", contact.getImage());
				intent.putExtra("userName", contact.getUserName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Keeps the row's views once they are found, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView letter, name, info;
		ImageView head;
		View row;
	}
}
