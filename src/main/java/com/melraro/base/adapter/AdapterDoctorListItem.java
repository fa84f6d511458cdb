/*
 * Binds a list of Contact objects to doctor rows and reuses each row's child views through a
 * ViewHolder kept in the row's tag. The shown name is the remark, or the user name when the remark
 * is empty. getLetter turns that name's pinyin into an initial, and both the letter headers (drawn
 * only when isLetter is set) and the SectionIndexer lookups use it, so headers group correctly
 * only when the list is sorted by that initial. A row tap starts one of two profile screens,
 * chosen by the global MyApplication.isDoctor flag.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.activity.ActivityDoctorInfo;
import com.melraro.base.activity.DoctorInfoScreen;
import com.melraro.base.application.Const;
import com.melraro.base.model.Contact;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.PingYinUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Doctor rows (head, name, hospital, office, prices). With isLetter the rows are grouped under
 * their first pinyin letter for the SideBar index. A row tap opens the doctor's profile.
 */
public class AdapterDoctorListItem extends BaseAdapter implements SectionIndexer {
	/**
	 * Index 0 is "#", which covers names without an A to Z pinyin initial, and indices 1 to 26 are
	 * A to Z, so getSectionForPosition returns 1 for "A" and 26 for "Z".
	 */
	private static final String[] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private Context context;
	private List<Contact> contactList;
	private boolean isLetter;
	/**
	 * Shared by every row: an empty or failed image URI shows user_logo, and bitmaps decode as
	 * RGB_565 and are drawn with a corner radius of 15.
	 */
	private DisplayImageOptions options;

	public AdapterDoctorListItem(Context context, List<Contact> contactList, boolean isLetter) {
		this.context = context;
		this.contactList = contactList;
		this.isLetter = isLetter;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_logo).showImageOnFail(R.drawable.user_logo)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(15)).build();
	}

	/**
	 * Stores the new list by reference and redraws, so later changes made to that list also need a
	 * notify call to show.
	 */
	public void notifyDataSetChanged(List<Contact> contactList) {
		this.contactList = contactList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_doctor_list_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.doctor_list_item_letter);
			holder.head = (ImageView) convertView.findViewById(R.id.doctor_list_item_head);
			holder.name = (TextView) convertView.findViewById(R.id.doctor_list_item_name);
			holder.hospital = (TextView) convertView.findViewById(R.id.doctor_list_item_hospital);
			holder.office = (TextView) convertView.findViewById(R.id.doctor_list_item_office);
			holder.price = (TextView) convertView.findViewById(R.id.doctor_list_item_price);
			holder.telPrice = (TextView) convertView.findViewById(R.id.doctor_list_item_tel_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Contact contact = contactList.get(position);
		String letter = getLetter(contact);
		// A header shows on the first row and wherever the initial differs from the row above, so
		// rows "An", "Bai", "Bo" give the headers A, B and none. getLetter runs twice per row, and
		// each run converts a name to pinyin.
		if (isLetter && (position == 0 || !letter.equals(getLetter(contactList.get(position - 1))))) {
			holder.letter.setText(letter);
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		String name = contact.getRemark();
		if (TextUtils.isEmpty(name)) {
			name = contact.getUserName();
		}
		holder.name.setText(name);
		holder.hospital.setText(contact.getHospital());
		holder.office.setText(contact.getOffice());
		// Prices are HTML fragments, and a null price sets empty text so a recycled row does not
		// keep its old price.
		holder.price.setText(contact.getPrice() == null ? "" : Html.fromHtml(contact.getPrice()));
		holder.telPrice.setText(contact.getTel_price() == null ? "" : Html.fromHtml(contact.getTel_price()));
		// Runs on every bind so a recycled row's head is replaced. A null or empty URI shows
		// user_logo through options.
		ImageLoader.getInstance().displayImage(contact.getImage(), holder.head, options);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A doctor sees a colleague's profile page, a patient the page to consult and book.
				Intent intent;
				if (MyApplication.isDoctor) {
					intent = new Intent(context, ActivityDoctorInfo.class);
					intent.putExtra("userId", contact.getUserId());
				} else {
					intent = new Intent(context, DoctorInfoScreen.class);
					intent.putExtra("doctorId", contact.getUserId());
				}
				context.startActivity(intent);
				// The transition is applied only when the context is an Activity; any other
				// context just starts the screen.
				if (context instanceof android.app.Activity) {
					Const.overridePendingTransition((android.app.Activity) context);
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns "#" when the name is empty, when its pinyin is empty, or when the first pinyin
	 * character is outside A to Z (a digit or symbol). A name whose pinyin is "zhang" yields "Z".
	 */
	private String getLetter(Contact contact) {
		String name = contact.getRemark();
		if (TextUtils.isEmpty(name)) {
			name = contact.getUserName();
		}
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		String pinyin = PingYinUtil.getPingYin(name);
		String letter = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
		return letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z' ? letter : "#";
	}

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	/**
	 * Takes an index into getSections() or the letter's char code ('A').
	 */
	@Override
	public int getPositionForSection(int section) {
		// Values below 27 are indices, so 3 gives "C". Larger values are read as a char, so 'c'
		// (99) becomes "C". The scan returns the first matching row, or -1 when no row has that
		// letter.
		String letter = section < SECTIONS.length ? SECTIONS[section] : String.valueOf((char) section).toUpperCase();
		for (int i = 0; i < contactList.size(); i++) {
			if (letter.equals(getLetter(contactList.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Maps a row to its SECTIONS index through its initial. The fallback of 0 ("#") is only a
		// default, because getLetter returns only values present in SECTIONS.
		String letter = getLetter(contactList.get(position));
		for (int i = 0; i < SECTIONS.length; i++) {
			if (SECTIONS[i].equals(letter)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Child views cached in the row's tag, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView letter, name, hospital, office, price, telPrice;
		ImageView head;
	}
}
