/*
 * Builds the rows of a chat list from a list of ChatMsgEntity, in three recycled layouts: system
 * notices, incoming messages and outgoing messages. getView draws the time header first. For chat
 * rows it then calls bindSender to resolve the name and avatar, using a per-adapter cache of
 * database user info. Next it calls bindContent to show one of text, picture, voice or case card,
 * and finally draws the send status. Taps and menu actions are handed to ActivityGroupChat when
 * that is the context. Voice playback state is kept in playingUrl and mCurPlayingPos, shared by
 * playVoice, the download callback, stopped and bindContent, and each change redraws the list.
 */
package com.melraro.base.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.base.utils.UtilsSDCard;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityCaseDetail;
import com.melraro.base.activity.ActivityGroupChat;
import com.melraro.base.application.MessageType;
import com.melraro.base.database.GreenDaoMessageGroupRepository;
import com.melraro.base.database.GreenDaoMessagePrivateRepository;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.net.AudioDownLoader;
import com.melraro.base.record.PlayHandler;
import com.melraro.base.ui.activity.ActivityImagePager;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.Utils;
import com.melraro.greenrobot.dao.DaoUserInfo;
import com.melraro.greenrobot.dao.MessageGroup;
import com.melraro.greenrobot.dao.MessagePrivate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the chat screen: incoming, outgoing and system messages of every kind.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * Row view types; ListView requires them to lie in 0 to getViewTypeCount() - 1.
	 */
	private static final int TYPE_IN = 0, TYPE_OUT = 1, TYPE_SYSTEM = 2;

	private Context context;
	/**
	 * Held by reference; setData swaps in a new list.
	 */
	private List<ChatMsgEntity> coll;
	/** 1 group chat, 0 private chat */
	private int type;
	/**
	 * User ids that get the admin badge on named incoming rows; may be null.
	 */
	private ArrayList<String> ids3 = new ArrayList<>();
	/**
	 * Lookups by user id, so rows do not query the database on every bind. Only users that were
	 * found are stored, so an unknown id is queried again on each bind.
	 */
	private Map<String, DaoUserInfo> mapUserinfo = new HashMap<>();
	private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
	/**
	 * The single player handler; playVoice releases it before anything new starts, so at most one
	 * voice plays through it.
	 */
	private PlayHandler playHandler = new PlayHandler();
	private AudioDownLoader audioDownLoader;
	/**
	 * Text (URL or path) of the voice now playing, "" when none; the download callback checks it
	 * to drop results for a voice no longer wanted.
	 */
	private String playingUrl = "";
	/**
	 * Row of the playing voice, -1 when none; the playing icon needs this and playingUrl to both
	 * match.
	 */
	private int mCurPlayingPos = -1;
	private DisplayImageOptions optionsHead, optionsPicture;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.context = context;
		this.coll = coll;
		greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(context);
		audioDownLoader = new AudioDownLoader(context);
		// Avatars use rounded corners with radius 15 and user_logo while loading, on an empty URI
		// and on failure.
		optionsHead = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_logo)
				.showImageForEmptyUri(R.drawable.user_logo).showImageOnFail(R.drawable.user_logo)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(15)).build();
		// Pictures honour EXIF orientation and have separate loading and failure images.
		optionsPicture = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chat_picture_loading)
				.showImageForEmptyUri(R.drawable.chat_picture_fail).showImageOnFail(R.drawable.chat_picture_fail)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Replaces the rows and redraws at once.
	 */
	public void setData(List<ChatMsgEntity> coll) {
		this.coll = coll;
		notifyDataSetChanged();
	}

	public String getPlayingUrl() {
		return playingUrl;
	}

	/**
	 * Changes only the row index; the icon stays off unless playingUrl also matches that row's
	 * text.
	 */
	public void setmCurPlayingPos(int mCurPlayingPos) {
		this.mCurPlayingPos = mCurPlayingPos;
	}

	public void clearMapUserinfo() {
		mapUserinfo.clear();
	}

	/**
	 * Redraws so the admin badges follow the new ids.
	 */
	public void setIds3(ArrayList<String> ids3) {
		this.ids3 = ids3;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ constants.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		MessageType messageType = entity.getMessageType();
		// Every kind named SYSTEM_ becomes a system row whatever its direction; a null kind falls
		// through to direction.
		if (messageType != null && messageType.name().startsWith("SYSTEM")) {
			return TYPE_SYSTEM;
		}
		// getMsgType true means received (left layout), false sent (right layout).
		return entity.getMsgType() ? TYPE_IN : TYPE_OUT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = coll.get(position);
		int viewType = getItemViewType(position);
		ViewHolder holder;
		// Recycled views come from the same view type, because getItemViewType splits the pool, so
		// a reused holder always matches its layout.
		if (convertView == null) {
			int layout = viewType == TYPE_SYSTEM ? R.layout.chat_item_msg_system
					: viewType == TYPE_IN ? R.layout.chat_item_msg_left : R.layout.chat_item_msg_right;
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder = new ViewHolder();
			// System rows use only tvTime and tvSystem from this holder.
			holder.tvTime = (TextView) convertView.findViewById(R.id.chat_item_tv_time);
			holder.tvSystem = (TextView) convertView.findViewById(R.id.chat_item_tv_system);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.chat_item_iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.chat_item_tv_name);
			holder.tvAdmin = (TextView) convertView.findViewById(R.id.chat_item_tv_admin);
			holder.llBubble = (LinearLayout) convertView.findViewById(R.id.chat_item_ll_bubble);
			holder.tvContent = (TextView) convertView.findViewById(R.id.chat_item_tv_content);
			holder.ivPicture = (ImageView) convertView.findViewById(R.id.chat_item_iv_picture);
			holder.llVoice = (LinearLayout) convertView.findViewById(R.id.chat_item_ll_voice);
			holder.ivVoice = (ImageView) convertView.findViewById(R.id.chat_item_iv_voice);
			holder.tvVoiceLength = (TextView) convertView.findViewById(R.id.chat_item_tv_voice_length);
			holder.ivVoiceUnread = (ImageView) convertView.findViewById(R.id.chat_item_iv_voice_unread);
			holder.llCase = (LinearLayout) convertView.findViewById(R.id.chat_item_ll_case);
			holder.tvCaseTitle = (TextView) convertView.findViewById(R.id.chat_item_tv_case_title);
			holder.tvCaseInfo = (TextView) convertView.findViewById(R.id.chat_item_tv_case_info);
			holder.pbSending = (ProgressBar) convertView.findViewById(R.id.chat_item_pb_sending);
			holder.ivFailed = (ImageView) convertView.findViewById(R.id.chat_item_iv_failed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The time shows on the first row and whenever the minute changes.
		String date = entity.getDate();
		// The first row has no predecessor, so it always shows the time if it has a date.
		String dateBefore = position > 0 ? coll.get(position - 1).getDate() : null;
		// Compares only the first 16 characters. Two dates that differ only after the 16th
		// character share one header; an empty date never shows one.
		if (!TextUtils.isEmpty(date) && (dateBefore == null || !minute(date).equals(minute(dateBefore)))) {
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvTime.setText(minute(date));
		} else {
			holder.tvTime.setVisibility(View.GONE);
		}
		// System rows stop here, with no sender, status or listeners.
		if (viewType == TYPE_SYSTEM) {
			holder.tvSystem.setText(entity.getText());
			return convertView;
		}

		bindSender(holder, entity, viewType);
		bindContent(holder, entity, position);

		// Both are reset first because a recycled row may still show a previous row's spinner or
		// failure icon.
		holder.pbSending.setVisibility(View.GONE);
		holder.ivFailed.setVisibility(View.GONE);
		if (viewType == TYPE_OUT) {
			String sendStatus = entity.getSendStatus();
			// Send status "0" shows the spinner and "2" the failure icon; "1" or any other value
			// shows neither.
			if ("0".equals(sendStatus)) {
				holder.pbSending.setVisibility(View.VISIBLE);
			} else if ("2".equals(sendStatus)) {
				holder.ivFailed.setVisibility(View.VISIBLE);
			}
		}
		// The tap passes the local id as text to the activity.
		holder.ivFailed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof ActivityGroupChat) {
					((ActivityGroupChat) context).onClickWaring(String.valueOf(entity.getId()));
				}
			}
		});
		// Returning true consumes the long press, so the bubble's click listener does not also
		// fire.
		holder.llBubble.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMenu(entity);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Keeps the first 16 characters; a shorter string is returned whole, so a 10-character date is
	 * its own key.
	 */
	private String minute(String date) {
		return date.length() > 16 ? date.substring(0, 16) : date;
	}

	/**
	 * Values on the entity win; only missing ones come from the stored user info, field by field,
	 * and only when there is a user id.
	 */
	private void bindSender(ViewHolder holder, final ChatMsgEntity entity, int viewType) {
		String name = entity.getName();
		String head = entity.getHead();
		final String userId = entity.getUser_id();
		if ((TextUtils.isEmpty(name) || TextUtils.isEmpty(head)) && !TextUtils.isEmpty(userId)) {
			DaoUserInfo userInfo = mapUserinfo.get(userId);
			if (userInfo == null) {
				userInfo = greenDaoUserInfoRepository.getUserInfo(userId);
				if (userInfo != null) {
					mapUserinfo.put(userId, userInfo);
				}
			}
			if (userInfo != null) {
				name = TextUtils.isEmpty(name) ? userInfo.getUserName() : name;
				head = TextUtils.isEmpty(head) ? userInfo.getUserHead() : head;
			}
		}
		final String userName = name;
		ImageLoader.getInstance().displayImage(head, holder.ivHead, optionsHead);
		// Names show only in group chat (type 1) and only on incoming rows.
		boolean showName = type == 1 && viewType == TYPE_IN;
		holder.tvName.setVisibility(showName ? View.VISIBLE : View.GONE);
		holder.tvName.setText(userName);
		// The badge needs a shown name and the sender's id in ids3.
		holder.tvAdmin.setVisibility(showName && ids3 != null && ids3.contains(userId) ? View.VISIBLE : View.GONE);
		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof ActivityGroupChat) {
					((ActivityGroupChat) context).onClickFriendDetail(entity);
				}
			}
		});
		// In a group a doctor long-presses a member's avatar to @ that member.
		if (showName && MyApplication.isDoctor) {
			// Members are added to the @ list with the resolved name, so the lookup above also
			// feeds this.
			holder.ivHead.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (context instanceof ActivityGroupChat) {
						((ActivityGroupChat) context).addUserToAt(userId, userName, true);
					}
					return true;
				}
			});
		} else {
			// Cleared because a recycled avatar may still carry the listener from a previous row.
			holder.ivHead.setOnLongClickListener(null);
		}
	}

	/**
	 * Hides every content view and clears the bubble click first, since views are recycled; then
	 * shows exactly one content kind.
	 */
	private void bindContent(ViewHolder holder, final ChatMsgEntity entity, final int position) {
		MessageType messageType = entity.getMessageType();
		final String text = entity.getText();
		holder.tvContent.setVisibility(View.GONE);
		holder.ivPicture.setVisibility(View.GONE);
		holder.llVoice.setVisibility(View.GONE);
		holder.ivVoiceUnread.setVisibility(View.GONE);
		holder.llCase.setVisibility(View.GONE);
		// Picture, voice and case rows set a new click; text rows keep none, so their bubble only
		// answers long presses.
		holder.llBubble.setOnClickListener(null);
		if (MessageType.PICTURE.equals(messageType)) {
			holder.ivPicture.setVisibility(View.VISIBLE);
			// imageUri lets local paths and remote URLs go through the same loader.
			ImageLoader.getInstance().displayImage(imageUri(text), holder.ivPicture, optionsPicture);
			holder.llBubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer always gets a one-item list holding this picture.
					ArrayList<String> urls = new ArrayList<>();
					urls.add(imageUri(text));
					Intent intent = new Intent(context, ActivityImagePager.class);
					intent.putExtra("image_urls", urls);
					context.startActivity(intent);
				}
			});
		} else if (MessageType.AUDIO.equals(messageType)) {
			holder.llVoice.setVisibility(View.VISIBLE);
			String voiceLength = entity.getVoice_length();
			// Length gets a trailing double quote mark; an empty length shows blank.
			holder.tvVoiceLength.setText(TextUtils.isEmpty(voiceLength) ? "" : voiceLength + "\"");
			// Both position and text must match, so another row with the same URL does not also
			// show as playing.
			boolean playing = position == mCurPlayingPos && !TextUtils.isEmpty(text) && text.equals(playingUrl);
			holder.ivVoice.setImageResource(playing ? R.drawable.chat_voice_playing : R.drawable.chat_voice);
			// The unread dot shows only on incoming voices with is_play "100"; markPlayed sets
			// "200", so the next redraw hides it.
			if (entity.getMsgType() && "100".equals(entity.getIs_play())) {
				holder.ivVoiceUnread.setVisibility(View.VISIBLE);
			}
			holder.llBubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVoice(entity, position);
				}
			});
		} else if (MessageType.CASE.equals(messageType)) {
			holder.llCase.setVisibility(View.VISIBLE);
			holder.tvCaseTitle.setText(text);
			String info = "";
			try {
				// Any exception while parsing extra or reading its fields leaves info empty.
				JSONObject extra = new JSONObject(entity.getExtra());
				// Joins name, gender text and age, skipping empty ones.
				info = join(extra.optString("case_user_name"), new Utils(context).getGender(extra.optString("case_user_gender")),
						extra.optString("case_user_age"));
			} catch (Exception e) {
			}
			holder.tvCaseInfo.setText(info);
			holder.llBubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityCaseDetail.class);
					// The case id comes from getExtend, and the row text is used as the case name.
					intent.putExtra("case_id", entity.getExtend());
					intent.putExtra("casename", text);
					context.startActivity(intent);
				}
			});
		} else {
			// Every other kind, TEXT included, shows its text.
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(text);
		}
	}

	/**
	 * Skips empty parts and puts two spaces between the rest; ("A", "", "30") gives "A  30".
	 */
	private String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				sb.append(sb.length() > 0 ? "  " : "").append(part);
			}
		}
		return sb.toString();
	}

	private String imageUri(String content) {
		if (TextUtils.isEmpty(content) || content.startsWith("http") || content.startsWith("content:")
				|| content.startsWith("file:")) {
			return content;
		}
		return "file://" + content;
	}

	/**
	 * Long-press menu: copy (text), revoke (own sent message) and delete.
	 */
	private void showMenu(final ChatMsgEntity entity) {
		// Items are added in display order so that which indexes straight into this list.
		final List<String> items = new ArrayList<>();
		final boolean isText = MessageType.TEXT.equals(entity.getMessageType());
		final String messageId = entity.getMessageId();
		// Revoke needs an outgoing message that was sent ("1") and has a server message id that is
		// neither empty nor the text "null".
		final boolean canRevoke = !entity.getMsgType() && "1".equals(entity.getSendStatus())
				&& !TextUtils.isEmpty(messageId) && !"null".equals(messageId);
		if (isText) {
			items.add(context.getString(R.string.chat_menu_copy));
		}
		if (canRevoke) {
			items.add(context.getString(R.string.chat_menu_revoke));
		}
		// Delete is offered on every row.
		items.add(context.getString(R.string.chat_menu_delete));
		new AlertDialog.Builder(context).setItems(items.toArray(new String[items.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String item = items.get(which);
						// Outside ActivityGroupChat every choice, copy included, does nothing.
						if (!(context instanceof ActivityGroupChat)) {
							return;
						}
						ActivityGroupChat activity = (ActivityGroupChat) context;
						// The action is picked by label, so anything that is neither copy nor
						// revoke is taken as delete.
						if (item.equals(context.getString(R.string.chat_menu_copy))) {
							ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setPrimaryClip(ClipData.newPlainText("copy", entity.getText()));
							Toast.makeText(context, R.string.copy_successful, Toast.LENGTH_SHORT).show();
						} else if (item.equals(context.getString(R.string.chat_menu_revoke))) {
							activity.onClickRevoke(entity.getId());
						} else {
							activity.deleteMessage(entity);
						}
					}
				}).show();
	}

	/**
	 * Plays a voice message; a tap on the one playing stops it. A URL is downloaded once into the
	 * music folder under its MD5, an own recording not yet sent plays from its local path.
	 */
	private void playVoice(ChatMsgEntity entity, int position) {
		String text = entity.getText();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Checked before the reset. A tap on the playing voice only stops it; a tap on another one
		// stops the current voice and starts the new one.
		boolean same = text.equals(playingUrl);
		// Playback state is cleared first, so the not-same branch starts from a clean state.
		playHandler.release();
		playingUrl = "";
		mCurPlayingPos = -1;
		if (!same) {
			playingUrl = text;
			mCurPlayingPos = position;
			// Shares the handler with the activity, which can then stop playback.
			if (context instanceof ActivityGroupChat) {
				((ActivityGroupChat) context).setPlayHandler(playHandler);
			}
			if (text.startsWith("http")) {
				// Cache file name is the music folder plus the MD5 of the URL; if the file exists,
				// playback skips the download.
				final String file = UtilsSDCard.getExternalFilesDirMusic(context) + UtilsSDCard.MD5(text);
				if (new File(file).exists()) {
					play(file);
				} else {
					// The loader entry is removed on every result. Playback starts only if this
					// URL is still the wanted one and flag is 0; any other flag resets the state.
					audioDownLoader.loadAudio(text, new AudioDownLoader.AsyncImageLoaderListener() {
						@Override
						public void onImageLoader(String url, int flag) {
							audioDownLoader.remove(url);
							if (url.equals(playingUrl)) {
								if (flag == 0) {
									play(file);
								} else {
									stopped();
								}
							}
						}
					});
				}
			} else {
				// Text not starting with http is played as a local file path.
				play(text);
			}
			// Marked on the first play of an unread incoming voice.
			if (entity.getMsgType() && "100".equals(entity.getIs_play())) {
				markPlayed(entity);
			}
		}
		// Redraws so the play icons follow the new state.
		notifyDataSetChanged();
	}

	/**
	 * When playback completes, stopped resets the state and redraws.
	 */
	private void play(String path) {
		playHandler.play(path, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopped();
			}
		});
	}

	/**
	 * The entity is updated in memory first, so the dot hides even when there is no stored row.
	 * The stored row is then looked up by local id in the group or private table, chosen by type.
	 */
	private void markPlayed(ChatMsgEntity entity) {
		entity.setIs_play("200");
		// Without a local id there is no row to update.
		if (entity.getId() == null) {
			return;
		}
		if (type == 1) {
			GreenDaoMessageGroupRepository repository = new GreenDaoMessageGroupRepository(context);
			MessageGroup messageGroup = repository.getMessageGroup(entity.getId());
			if (messageGroup != null) {
				messageGroup.setIs_play("200");
				repository.update(messageGroup);
			}
		} else {
			GreenDaoMessagePrivateRepository repository = new GreenDaoMessagePrivateRepository(context);
			MessagePrivate messagePrivate = repository.getMessagePrivate(entity.getId());
			if (messagePrivate != null) {
				messagePrivate.setIs_play("200");
				repository.update(messagePrivate);
			}
		}
	}

	/**
	 * Clears the playing state and redraws so every icon returns to idle.
	 */
	private void stopped() {
		playingUrl = "";
		mCurPlayingPos = -1;
		notifyDataSetChanged();
	}

	/**
	 * Holds the views found once per inflated layout, kept as the view tag for reuse.
	 */
	private static class ViewHolder {
		TextView tvTime, tvSystem, tvName, tvAdmin, tvContent, tvVoiceLength, tvCaseTitle, tvCaseInfo;
		ImageView ivHead, ivPicture, ivVoice, ivVoiceUnread, ivFailed;
		LinearLayout llBubble, llVoice, llCase;
		ProgressBar pbSending;
	}
}
