/*
 * Turns MessageSession records into chat session rows. Each row takes one of four branches in
 * order: image-dispose notice, system message, group chat (non-empty group id), then private chat.
 * The branch decides the title and the avatar, and how the unread count is fetched through
 * UtilsJsonSocket. The preview text depends on the message type, and the unread badge hides at
 * zero and caps its text at "99+".
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.application.MessageType;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.UtilsJsonSocket;
import com.melraro.greenrobot.dao.MessageSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Session list rows: avatar, title, last message, time and the unread count.
 */
public class AdapterSessionV3 extends BaseAdapter {

	private Context context;
	private List<MessageSession> list;
	/**
	 * Built once for the login user and queried on every bind, so each row that is not
	 * image-dispose costs one unread-count lookup.
	 */
	private UtilsJsonSocket utilsJsonSocket;
	private DisplayImageOptions options;

	public AdapterSessionV3(Context context, List<MessageSession> list, String loginUserId) {
		this.context = context;
		this.list = list;
		utilsJsonSocket = new UtilsJsonSocket(context, loginUserId);
		// The default avatar covers loading, empty and failed URIs. Unlike the other adapters
		// here, these avatars get no rounded-corner displayer.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Stores the reference and redraws; a null list shows as empty because getCount checks for it.
	 */
	public void setData(List<MessageSession> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent with attach false gives the row the parent's layout params
			// without adding it to the parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_session, parent, false);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.adapter_session_iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.adapter_session_tv_name);
			holder.content = (TextView) convertView.findViewById(R.id.adapter_session_tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.adapter_session_tv_time);
			holder.unread = (TextView) convertView.findViewById(R.id.adapter_session_tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageSession session = list.get(position);
		String type = session.getType();
		// A missing type is treated as the SYSTEM_TEXT value, both for choosing the branch and for
		// the preview below.
		if (TextUtils.isEmpty(type)) type = MessageType.SYSTEM_TEXT.getValue();
		String name;
		String head;
		int count;
		// Checked first, so this type never reaches the later branches, and its unread count is
		// always 0.
		if (MessageType.SYSTEM_IMAGE_DISPOSE.getValue().equals(type)) {
			name = context.getString(R.string.image_dispose);
			count = 0;
			holder.head.setImageResource(R.drawable.icon_image_dispose);
		} else if (MessageType.getIsSystemMessage(type)) {
			name = context.getString(R.string.system_message);
			count = utilsJsonSocket.getCountMessageSystemIsRead100();
			holder.head.setImageResource(R.drawable.icon_system_message);
		} else if (!TextUtils.isEmpty(session.getGroup_id())) {
			name = session.getGroup_title();
			head = session.getGroup_logo();
			count = utilsJsonSocket.getCountMessageGroupIsRead100(session.getGroup_id());
			ImageLoader.getInstance().displayImage(head, holder.head, options);
		} else {
			name = session.getPrivate_user_name();
			head = session.getPrivate_user_head();
			count = utilsJsonSocket.getCountMessagePrivateIsRead100(session.getPrivate_user_id());
			ImageLoader.getInstance().displayImage(head, holder.head, options);
		}
		// A null title becomes empty text so a recycled row does not keep a stale name.
		holder.name.setText(name == null ? "" : name);
		MessageType messageType = MessageType.getType(type);
		// Pictures and audio show a fixed label instead of their content. Any other content is
		// treated as HTML and rendered with Html.fromHtml.
		if (MessageType.PICTURE.equals(messageType)) {
			holder.content.setText(R.string.message_picture);
		} else if (MessageType.AUDIO.equals(messageType)) {
			holder.content.setText(R.string.message_audio);
		} else {
			String content = session.getContent();
			holder.content.setText(TextUtils.isEmpty(content) ? "" : Html.fromHtml(content));
		}
		// A null time clears the field instead of leaving a recycled row's value.
		holder.time.setText(session.getCreated_time() == null ? "" : DatetimeUtil.parseDateToString(session.getCreated_time()));
		holder.unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// A count of 150 shows "99+" and 7 shows "7". At 0 the text is still set, but the view is
		// hidden.
		holder.unread.setText(count > 99 ? "99+" : String.valueOf(count));
		return convertView;
	}

	/**
	 * Child views cached in the row's tag, so findViewById runs only when a row is inflated.
	 */
	private static class ViewHolder {
		ImageView head;
		TextView name, content, time, unread;
	}
}
