/*
 * Posts notifications that draw the title and message in custom RemoteViews layouts, one layout
 * per message size. showNotificationCompatibleBig counts line breaks to choose the plain, big or
 * big_3 layout. Each show method fills its cached RemoteViews, wraps the caller's Intent in a
 * PendingIntent keyed by notice_id, and posts through the NotificationManager fetched in the
 * constructor. Posting again with the same notice_id replaces the earlier notification.
 */
package com.melnevex.base.utils.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.melnevex.base.ConstBaseLibrary;
import com.melnevex.base.R;
import com.melnevex.base.utils.UtilsString;

/**
 * 通知
 * 
 * 
 */
public class UtilsNotification {
	private Context context;
	private NotificationManager manager = null;
	private RemoteViews view_custom = null;
	private RemoteViews view_custom_big;
	private RemoteViews view_custom_big_3;

	public UtilsNotification(Context context) {
		super();
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 
	 * 自定义View背景不能变色
	 * @param title
	 * @param noticeMessage
	 * @param resultPi
	 * @param notice_id
	 */
	public void showNotificationCompatibleBig(String title, String noticeMessage,Intent resultPi, int notice_id ){
		// A message with no line break, or an empty one, uses the plain layout; one break uses
		// big, and two or more use big_3. For example, "a\nb" counts 1 and "a\nb\nc" counts 2.
		// replaceSpace strips spaces but keeps the breaks.
		if (TextUtils.isEmpty(noticeMessage)||!noticeMessage.contains("\n")) {
			showNotification(title, UtilsString.replaceSpace(noticeMessage), resultPi, notice_id);
		} else {
			if (UtilsString.countString(noticeMessage, "\n")==1) {
				showNotificationBig(title, UtilsString.replaceSpace(noticeMessage), resultPi, notice_id);//Big
			} else {
				showNotificationBig3(title, UtilsString.replaceSpace(noticeMessage), resultPi, notice_id);//Big 3
			}
		}
	}
	
	/**
	 * 自定义View背景不能变色
	 * @param title
	 * @param noticeMessage
	 * @param resultPi
	 * @param notice_id
	 */
	public void showNotification(String title, String noticeMessage,Intent resultPi, int notice_id ) {
		// Each RemoteViews is built once and reused, and every call sets the icon and both texts
		// again so nothing carries over from the previous notification.
		if (view_custom == null) {
			view_custom = new RemoteViews(context.getPackageName(), R.layout.base_notification_custom);
		}
		view_custom.setImageViewResource(R.id.m_icon,ConstBaseLibrary.icLauncher);
		// An empty title falls back to R.string.system_message.
		if (!TextUtils.isEmpty(title)) {
			view_custom.setTextViewText(R.id.m_title, title);
		} else {
			view_custom.setTextViewText(R.id.m_title, context.getString(R.string.system_message));//设置提示
		}
		if (!TextUtils.isEmpty(noticeMessage)) {
			view_custom.setTextViewText(R.id.m_text, noticeMessage);
		} else {
			view_custom.setTextViewText(R.id.m_text, "");
		}

		// The flags are set on the caller's Intent object itself and replace any flags it already
		// carried.
		resultPi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code notice_id and FLAG_CANCEL_CURRENT, an existing PendingIntent for an equal
		// Intent and the same notice_id is cancelled; other notice ids keep theirs.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notice_id, resultPi, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(context);
		 // The builder's text and ticker render noticeMessage as HTML, while the custom view shows
		 // it as plain text.
		 mBuilder.setContent(view_custom).setContentTitle("").setContentText(Html.fromHtml(noticeMessage))
	        .setContentIntent(contentIntent).setTicker(Html.fromHtml(noticeMessage))
	        .setWhen(System.currentTimeMillis())
	        .setPriority(Notification.PRIORITY_HIGH)
	        .setOngoing(false)
	        .setDefaults(Notification.DEFAULT_ALL)
	        .setSmallIcon(ConstBaseLibrary.icLauncher);
		 
		 Notification noti = mBuilder.build();
		// contentView is assigned again after build so the custom layout is the collapsed view of
		// the posted notification.
		noti.contentView = view_custom;
		// Plain assignment replaces every flag the builder set with auto-cancel alone, so tapping
		// the notification removes it.
		noti.flags = Notification.FLAG_AUTO_CANCEL;

		manager.notify(notice_id, noti);
	}

	/**
	 * 自定义View背景不能变色
	 * @param title
	 * @param noticeMessage
	 * @param resultPi
	 * @param notice_id
	 */
	public void showNotificationBig(String title, String noticeMessage, Intent resultPi, int notice_id) {
		if (view_custom_big == null) {
			view_custom_big = new RemoteViews(context.getPackageName(), R.layout.base_notification_custom_big);
		}
		view_custom_big.setImageViewResource(R.id.m_icon, ConstBaseLibrary.icLauncher);
		if (!TextUtils.isEmpty(title)) {
			view_custom_big.setTextViewText(R.id.m_title, title);
		} else {
			view_custom_big.setTextViewText(R.id.m_title, context.getString(R.string.system_message));// 设置提示
		}
		if (!TextUtils.isEmpty(noticeMessage)) {
			view_custom_big.setTextViewText(R.id.m_text, noticeMessage);
		} else {
			view_custom_big.setTextViewText(R.id.m_text, "");
		}

		resultPi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notice_id, resultPi, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContent(view_custom_big).setContentTitle("")
				.setContentText(Html.fromHtml(noticeMessage)).setContentIntent(contentIntent)
				.setTicker(Html.fromHtml(noticeMessage)).setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setOngoing(false).setDefaults(Notification.DEFAULT_ALL)
				.setStyle(new NotificationCompat.InboxStyle())
				.setSmallIcon(ConstBaseLibrary.icLauncher);

		 Notification noti = mBuilder.build();
		// Here the custom layout becomes the expanded view; setContent already used it for the
		// collapsed one.
		noti.bigContentView = view_custom_big;
		noti.flags = Notification.FLAG_AUTO_CANCEL;

		manager.notify(notice_id, noti);
	}
	
	/**
	 * 自定义View背景不能变色
	 * @param title
	 * @param noticeMessage
	 * @param resultPi
	 * @param notice_id
	 */
	public void showNotificationBig3(String title, String noticeMessage, Intent resultPi, int notice_id) {
		if (view_custom_big_3 == null) {
			view_custom_big_3 = new RemoteViews(context.getPackageName(), R.layout.base_notification_custom_big_3);
		}
		view_custom_big_3.setImageViewResource(R.id.m_icon, ConstBaseLibrary.icLauncher);
		if (!TextUtils.isEmpty(title)) {
			view_custom_big_3.setTextViewText(R.id.m_title, title);
		} else {
			view_custom_big_3.setTextViewText(R.id.m_title, context.getString(R.string.system_message));// 设置提示
		}
		if (!TextUtils.isEmpty(noticeMessage)) {
			view_custom_big_3.setTextViewText(R.id.m_text, noticeMessage);
		} else {
			view_custom_big_3.setTextViewText(R.id.m_text, "");
		}

		resultPi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notice_id, resultPi, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContent(view_custom_big_3).setContentTitle("")
				.setContentText(Html.fromHtml(noticeMessage)).setContentIntent(contentIntent)
				.setTicker(Html.fromHtml(noticeMessage)).setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setOngoing(false).setDefaults(Notification.DEFAULT_ALL)
				.setStyle(new NotificationCompat.InboxStyle())
				.setSmallIcon(ConstBaseLibrary.icLauncher);

		 Notification noti = mBuilder.build();
		// As in showNotificationBig, but with the big_3 layout as both the collapsed and the
		// expanded view.
		noti.bigContentView = view_custom_big_3;
		noti.flags = Notification.FLAG_AUTO_CANCEL;

		manager.notify(notice_id, noti);
	}

}
