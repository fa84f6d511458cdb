/*
 * Keeps a WebSocket link to the chat server alive from an Android service, sends text requests
 * handed to it through start intents, and acknowledges incoming messages whose ids the parser
 * returns. A polling thread sleeps 2 seconds between passes while the app is in the foreground and
 * reconnects when needed. Once the app is in the background with MyApplication.isBackgroundLink
 * set, the pause grows to 20 seconds and the link is dropped. connect() opens nothing from the
 * background or without a login token. Requests sent before the link opens wait in pendingRequests
 * until the onOpen callback flushes them, and a handler turns a received message into a
 * notification after ThreadShow loads the sender's avatar off that thread.
 */
package com.melraro.base.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Base64;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import com.melnevex.base.utils.UtilsJsonMapper;
import com.melnevex.base.utils.UtilsSDCard;
import com.melnevex.base.utils.UtilsString;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityDetailPlusSign;
import com.melraro.base.activity.ActivityGroupChat;
import com.melraro.base.activity.BookDetailScreen;
import com.melraro.base.activity.OrderDetailScreen;
import com.melraro.base.activity.SystemMessageScreen;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.MessageType;
import com.melraro.base.application.SocketCommand;
import com.melraro.base.model.socket.SocketContent;
import com.melraro.base.model.socket.SocketContentSend;
import com.melraro.base.model.socket.SocketRequest;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.base.utils.IMEIUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.base.utils.UtilsJsonSocket;
import com.melraro.jpush.ExampleUtil;
import com.melraro.jpush.MyReceiver;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

/**
 * Socket后台服务连接
 */
public class ServiceSocketConnect extends Service implements Runnable {

	private static final String TAG 					= "ServiceSocketConnect";
	// Socket发送内容的Intent
	public final static String TYPE_SOCKET_CONTENT				= "com.intent.type_socket_content";
	// Socket类型的Intent
	public final static String TYPE_SOCKET 						= "com.intent.type_socket";
	// Socket是否后台连接的Intent
	public final static String TYPE_SOCKET_IS_BACKGROUND_LINK 	= "isBackgroundLink";
	// Socket类型为空(默认)
	private final static int TYPE_SOCKET_NULL = -1;
	// Socket类型 发送数据
	public final static int TYPE_SOCKET_SEND = 0;
	// 定义后台服务是否需要连接的时间
	private long time = 2000;
	// 界面展示信息的Action发送 - 群组聊天群发消息界面
	public final static String ACTION_UP_ACTIVITY_GROUP_CHAT 							= MyApplication.packageName + "com.action.ActivityGroupChat";
	// 拉取群组聊天获取历史记录消息
	public final static String ACTION_UP_ACTIVITY_GROUP_CHAT_GET_OLD_MESSAGE			= MyApplication.packageName + "com.action.ActivityGroupChat.getOldMessage";
	// 拉取群组聊天获取前台数据
	public final static String ACTION_UP_ACTIVITY_GROUP_CHAT_PUSH 						= MyApplication.packageName + "com.action.ActivityGroupChat.push";
	// 拉取群组聊天获取前台数据的内容
	public final static String ACTION_UP_ACTIVITY_GROUP_CHAT_PUSH_CONTENT 				= MyApplication.packageName + "com.action.ActivityGroupChat.push.content";
	// 拉取群组聊天发送消息
	public final static String ACTION_UP_ACTIVITY_GROUP_CHAT_SEND 						= MyApplication.packageName + "com.action.ActivityGroupChat.send";
	// 拉取群组聊天发送消息的内容
	public final static String ACTION_UP_ACTIVITY_GROUP_CHAT_SEND_CONTENT 				= MyApplication.packageName + "com.action.ActivityGroupChat.send.content";
	// 拉取群组聊天发送消息的类型
	public final static String ACTION_UP_ACTIVITY_GROUP_CHAT_SEND_TYPE 					= MyApplication.packageName + "com.action.ActivityGroupChat.send.type";
	// 界面展示信息的Action发送 - 群组聊天撤销失败
	public final static String ACTION_UP_ACTIVITY_CHAT_REVOKE_FAILURE 					= MyApplication.packageName + "com.action.ActivityGroupChat.send.revoke.failure";
	// 界面展示信息的Action发送 - 私人聊天界面
	public final static String ACTION_UP_ACTIVITY_CHAT_PUSH 							= MyApplication.packageName + "com.action.ActivityChat.push";
	// 拉取私人聊天获取前台数据的内容
	public final static String ACTION_UP_ACTIVITY_CHAT_PUSH_CONTENT 					= MyApplication.packageName + "com.action.ActivityChat.push.content";
	// 拉取私人聊天发送消息
	public final static String ACTION_UP_ACTIVITY_CHAT_SEND 							= MyApplication.packageName + "com.action.ActivityChat.send";
	// 拉取私人聊天发送消息的内容
	public final static String ACTION_UP_ACTIVITY_CHAT_SEND_CONTENT 					= MyApplication.packageName + "com.action.ActivityChat.send.content";
	// 拉取私人聊天发送消息的类型
	public final static String ACTION_UP_ACTIVITY_CHAT_SEND_TYPE 						= MyApplication.packageName + "com.action.ActivityChat.send.type";
	// Socket Client 对象
	// Logic: Socket连接、该连接的类型(发送、接收、电话语音)
	protected WebSocketConnection wsc = new WebSocketConnection();
	// Socket循环标识
	private volatile boolean isCycle = true;
	// 当前有效的轮询线程
	private volatile Thread pollThread;
	// 是否退出登录(true:退出登录; false:未退出登录)
	private boolean logOut = false;
	// 应用程序在本地的常量
	private ApplicationConstants applicationConstants = null;
	// Socket的连接类型
	private int typeSocket;
	// 界面更新UI类型
	private String cmd;
	// 通知类型(0:聊天消息; 1:预约、订单、系统等通知)
	private int type;
	// Socket发送标识(true:发送; false:没有发送数据)
	private boolean isSending = false;
	// 等待连接后发送的数据
	private final List<String> pendingRequests = new ArrayList<String>();
	// Socket请求读取数据表
	private UtilsJsonSocket utilsJson;
	public ServiceSocketConnect() {
		// ApplicationConstants is fetched here with the service itself as context; it supplies the
		// token that connect() requires.
		applicationConstants = ApplicationConstants.getInstant(this);
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Binding is not supported; callers drive the service only through start intents carrying
		// TYPE_SOCKET and TYPE_SOCKET_CONTENT.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Connects first, then starts the first poller; pollThread is assigned before start() so
		// run() sees its own thread as the current poller.
		if(!wsc.isConnected()){
			connect();
		}
		pollThread = new Thread(this);
		pollThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		flags = START_STICKY;
		// logOut is reset on every command so a true from an earlier intent does not carry over; a
		// null intent counts as no logout.
		logOut = false;
		if(intent != null){
			logOut = intent.getBooleanExtra("logOut", false);
		}
		LogUtil.v(TAG, "##-->>Whether to log out : " + logOut + "\n" 
				+ "##-->>The Socket state of link : " + wsc.isConnected() + "\n"
				+ "##-->>isBackgroundLink : " + MyApplication.isBackgroundLink );
		// 是否退出登录
		if(logOut){
			// Requests queued under this login are not sent under the next one.
			pendingRequests.clear();
		}
		// Only a logout while connected stops polling and disconnects; a logout with no live link
		// takes the else branch, which restarts polling and attempts a connection.
		if(logOut && wsc.isConnected()){
			// run() leaves its loop after its current sleep; the next non-logout command then
			// finds isCycle false and starts a fresh thread.
			isCycle = false;
			wsc.disconnect();
		}else{
			// A polling thread ended by a logout is started again.
			if(!isCycle){
				isCycle = true;
				// Replacing pollThread makes any older thread still sleeping exit, because run()
				// continues only while it is the current pollThread.
				pollThread = new Thread(this);
				pollThread.start();
			}
			// 是否连接Socket
			if(!wsc.isConnected()){
				connect();
			}
			// Intent是否为空
			if(intent != null){
				// A missing TYPE_SOCKET yields TYPE_SOCKET_NULL (-1), which matches no case, so
				// such an intent only makes sure the link is up.
				typeSocket  = intent.getIntExtra(TYPE_SOCKET, TYPE_SOCKET_NULL);
				switch (typeSocket) {
					case TYPE_SOCKET_SEND:
						// The content string is handed to the socket unchanged, without parsing.
						String request = intent.getStringExtra(TYPE_SOCKET_CONTENT);
						sendMessage(request);
						break;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void run() {
		// Each pass sleeps for the current time value, which this loop and connect() set to 2000
		// ms in the foreground and 20000 ms in the background.
		while (isCycle && Thread.currentThread() == pollThread) {
			try {
				Thread.sleep(time);
				LogUtil.v(TAG, "##-->>Thread sleep time : " + time);

				// In the foreground MyReceiver.num is reset to 0 and a dropped link is reopened on
				// every pass.
				if (ExampleUtil.isRunningForeground(this)) {
					if(MyReceiver.num !=0){
						MyReceiver.num = 0;
					}
					// 是否需要连接Socket
					time = 2000;
					if(!wsc.isConnected()){
						connect();
					}
				}else {
					// 应用处于后台时是否需要断开Socket
					if(wsc.isConnected() && MyApplication.isBackgroundLink) {
						LogUtil.v(TAG, "##-->>The application background, The Socket is not connected.");
						// After this disconnect the branch no longer applies, so the loop keeps
						// sleeping 20000 ms with no reconnect until the app returns to the
						// foreground.
						time = 20000;
						wsc.disconnect();// 断开Socket连接
					}
				}
				// Push delivery is resumed on every pass, foreground or background, whenever JPush
				// reports it stopped.
				if (JPushInterface.isPushStopped(this)) {
					JPushInterface.resumePush(this);// 恢复极光推送
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			LogUtil.v(TAG, "##-->>onDestroy();");
			// Stops the poller and drops the link, then asks the system to start this service
			// again, so destroying it yields a new instance; any exception in these steps is
			// ignored.
			isCycle = false;
			pollThread = null;
			if(wsc.isConnected()){
				wsc.disconnect();
			}
			Intent intent = new Intent(this, ServiceSocketConnect.class);
			startService(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * 开启WebSocket连接
	 */
	protected void connect() {
		// Re-enables the background disconnect that run() performs when this flag is true and the
		// app leaves the foreground.
		MyApplication.isBackgroundLink = true;

		// 是否在前台显示应用程序 - false:表示处于后台
		if (!ExampleUtil.isRunningForeground(this)) {
			// From the background no link is opened; only the poll interval grows to 20 s.
			time = 20000;
		} else {
			time = 2000;
			// Without a stored token nothing is opened, and queued requests stay in
			// pendingRequests until a later connect succeeds.
			if(!UtilsString.isEmpty(applicationConstants.getToken())) {
				LogUtil.v(TAG, "##-->>Token is not null, start the connection Socket...");
				try {
					// The token's bytes in the platform default charset are Base64 encoded without
					// line breaks so they fit one query value; for example a token abc gives
					// ticket=YWJj. device carries the IMEI and version the app version.
					String wsUri = MyApplication.socketURL
							+ "?ticket="
							+ android.util.Base64.encodeToString(applicationConstants
							.getToken().getBytes(), Base64.NO_WRAP) +
							"&device=" + IMEIUtil.getImei(this)
							+ "&version=" + MyApplication.version;
					
					// device_id is appended only when one is stored in shared preferences; an
					// empty value leaves the parameter out.
					String device_id = SharedPreferencesUtil.getSharedPreferences(this, "SHARED_PREFERENCES_DEVICE_ID", "");
					if(!UtilsString.isEmpty(device_id)){
						wsUri = wsUri + "&device_id=" + device_id;
					}
					LogUtil.e(TAG, "##-->>The Socket link url : " + MyApplication.socketURL);
					// A new handler is passed on each connect call; its callbacks share
					// pendingRequests, isSending and utilsJson with the rest of the service.
					wsc.connect(wsUri, new WebSocketHandler() {
						@Override
						public void onOpen() {
							LogUtil.d(TAG, "onOpen");
							// Queued requests go out in the order they were queued, and the list
							// is cleared only after all of them are sent.
							for (String pending : pendingRequests) {
								wsc.sendTextMessage(pending);
							}
							pendingRequests.clear();
						}
	
						@Override
						public void onTextMessage(String payload) {
							// 解析Socket发送过来数据
							parseSocketResults(payload);

						}
	
						@Override
						public void onClose(int code, String reason) {
							// 发送失败
							if(isSending){
								// utilsJson is created here if needed because a close can arrive
								// before any payload was parsed; isSending is cleared so one
								// failure is recorded once.
								if(utilsJson == null){
									utilsJson = new UtilsJsonSocket(ServiceSocketConnect.this, MyApplication.loginUserId);
								}
								utilsJson.updateIsSend2();
								isSending = false;
							}
							LogUtil.d(TAG, "onClose reason=" + reason);
						}
	
						@Override
						public void onBinaryMessage(byte[] payload) {
							// Binary and raw frames are only logged and never parsed.
							LogUtil.d(TAG, "onBinaryMessage size="
									+ payload.length);
						}
	
						@Override
						public void onRawTextMessage(byte[] payload) {
							LogUtil.d(TAG, "onRawTextMessage size="
									+ payload.length);
						}
					});
					// If a send is pending and the network is unavailable right after the connect
					// request, the send is recorded as failed at once instead of waiting for
					// onClose.
					if(isSending){
						if(!NetworkUtil.isNetworkAvailable2(this)){
							if(utilsJson == null){
								utilsJson = new UtilsJsonSocket(this, MyApplication.loginUserId);
							}
							utilsJson.updateIsSend2();
							isSending = false;
						}
					}
				} catch (WebSocketException e) {
					// A WebSocketException from connect is only logged; queued requests stay
					// queued for the next attempt.
					e.printStackTrace();
				}
			}else{
				LogUtil.e(TAG, "##-->>Token为空，无法建立Socket链接。");
			}
		}
	}

	/**
	 * 解析Socket发送过来的结果
	 * @param payload
	 */
	private void parseSocketResults(String payload) {
		// Socket解析结果是否为空
		if(!UtilsString.isEmpty(payload)){
			// Empty payloads are dropped without an acknowledgement.
			LogUtil.e(TAG, "##-->>onTextMessage：" + payload);
			// utilsJson is built once with the login user id current at that moment and reused for
			// every later payload and close.
			if(utilsJson == null){
				utilsJson = new UtilsJsonSocket(this, MyApplication.loginUserId);
			}
			// getCmd() is read only after this call; the returned ids are echoed back as the
			// acknowledgement, and an empty result sends nothing.
			String messageIds = utilsJson.JSONToMessage(payload);
			
			if(!UtilsString.isEmpty(messageIds)){
				SocketContentSend socketContentSend = new SocketContentSend();
				socketContentSend.setMessage_id(messageIds);
				socketContentSend.setUser_id(MyApplication.loginUserId);
				
				SocketRequest<SocketContentSend> request = new SocketRequest<SocketContentSend>();
				
				// Commands are matched by substring in this order, so a command containing both
				// group and private is acknowledged as a group receipt.
				if(utilsJson.getCmd().contains("group")){
					request.setCmd(SocketCommand.GROUP_RECV.getValue());
				}
				else if(utilsJson.getCmd().contains("private") || utilsJson.getCmd().contains("personal")){
					request.setCmd(SocketCommand.PRIVATE_RECV.getValue());
				}
				else if(utilsJson.getCmd().contains("system") || utilsJson.getCmd().contains("asst")){
					// System and assistant acknowledgements carry the ids in the id field and an
					// empty message_id. If no branch matches, the request goes out with no cmd set.
					socketContentSend.setMessage_id("");
					socketContentSend.setId(messageIds);
					request.setCmd(SocketCommand.SYSTEMREAD.getValue());
				}
				request.setParams(socketContentSend);
				
				// Acknowledgements go through sendMessageV2, so they are dropped rather than
				// queued when the link is down.
				sendMessageV2(request);
			}
		}
	}

	/**
	 * 发送数据内容
	 * @param request Socket请求的参数
	 */
	private void sendMessage(String request) {
		// isSending is raised before the attempt so that a close, or no network during connect,
		// records this request as failed.
		isSending = true;
		// 是否连接Socket
		if(!wsc.isConnected()){
			connect();
		}
		// If the link is still not up after connect(), the request is sent once it opens.
		if(wsc.isConnected()){
			LogUtil.v(TAG, "##-->>directly sendMessage:" + request);
			wsc.sendTextMessage(request);
		}else{
			pendingRequests.add(request);
		}
	}
	
	// 发送数据内容
	private void sendMessageV2(SocketRequest<SocketContentSend> request) {
		if(!wsc.isConnected()){
			connect();
		}
		if(wsc.isConnected()){
			// The request is serialised twice with toLogJson, once for the log and once for the
			// frame; unlike sendMessage, nothing is queued when not connected.
			LogUtil.v(TAG, "##-->>JsonMapper.toLogJson转换--" + UtilsJsonMapper.toLogJson(request));
			wsc.sendTextMessage(UtilsJsonMapper.toLogJson(request));
		}
		LogUtil.v(TAG, "end-send:" + wsc.isConnected());
	}

	/**
	 * Avatar source read by ThreadShow; bitmapHead holds the loaded image until case 1 of the
	 * handler puts it into the notification view.
	 */
	private String fromUserHead = "";
	private Bitmap bitmapHead = null;
	
	/**
	 * Notification 后台线程(Thread) 
	 * 就是来处理头像慢吞吞的Bitmap对象封装用的
	 */
	class ThreadShow implements Runnable{

		@Override
		public void run() {
			// Runs off the handler's thread: loads the avatar from local storage or the network,
			// deletes its cache entry when the cache write fails, then posts 1 so the handler sets
			// the icon and builds the notification.
			bitmapHead = UtilsSDCard.GetLocalOrNetBitmap(fromUserHead);
	    	if (!UtilsSDCard.bitmapCacheWrite(getApplicationContext(), fromUserHead, bitmapHead)) {
	    		UtilsSDCard.deleteCacheBitmap(getApplicationContext(), fromUserHead);
			}
	    	handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * manager, view_custom and socketContentNoti, together with cmd and type, must be set before
	 * message 0 or 1 reaches the handler; case 0 reads them without null checks.
	 */
	private NotificationManager manager = null;
	private RemoteViews view_custom = null;
	private SocketContent socketContentNoti = null;
	/**
	 * Created without a Looper argument, so messages run on the thread that constructed the
	 * service; message 1 sets the avatar and chains to 0, which builds and shows the notification.
	 */
	Handler handler = new Handler(){
		
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				PendingIntent pendingIntent = null;
				NotificationCompat.Builder mBuilder = null;
				Intent chatIntent = null;
				
				String text = "";
				String ticker = "";
				text = socketContentNoti.getContent();
				
				// Picture and audio messages show a fixed label instead of their raw content.
				if (MessageType.getType(socketContentNoti.getM_type()).equals(MessageType.PICTURE)) {
					text = getText(R.string.message_picture).toString();
				}else if (MessageType.getType(socketContentNoti.getM_type()).equals(MessageType.AUDIO)) {
					text = getText(R.string.message_audio).toString();
				}
				
				// Type 0 is a chat message titled with the sender's name; type 1 picks its screen
				// by sub-type string, 1 booking, 2 order, 0 system, 4 free-clinic order, 6
				// plus-sign. Any other value leaves chatIntent null and nothing is shown.
				if(ServiceSocketConnect.this.type == 0){
					view_custom.setTextViewText(R.id.m_title, socketContentNoti.getFrom_user_realname());
					ticker = socketContentNoti.getFrom_user_realname() + "：" + text;
					// Both branches open ActivityGroupChat; a group command passes the group id,
					// name and logo, anything else only the sender's uid.
					if (cmd.contains("group")) {
						chatIntent = new Intent(ServiceSocketConnect.this,ActivityGroupChat.class);
						chatIntent.putExtra("groupId", socketContentNoti.getGroup_id());
						chatIntent.putExtra("groupName", socketContentNoti.getGroup_title());
						chatIntent.putExtra("groupHead", socketContentNoti.getGroup_logo());
					}else{
						chatIntent = new Intent(ServiceSocketConnect.this, ActivityGroupChat.class);
						chatIntent.putExtra("userid", socketContentNoti.getFrom_uid());	
					}
				}else if(ServiceSocketConnect.this.type == 1){
					ticker = text;
					if (socketContentNoti.getType().equals("1")) {
						//预约消息
						view_custom.setTextViewText(R.id.m_title, getText(R.string.msg_book_list));
						chatIntent = new Intent(ServiceSocketConnect.this,BookDetailScreen.class);
						chatIntent.putExtra("bookId", socketContentNoti.getExtra());
					} else if (socketContentNoti.getType().equals("2")) {
						//订单消息
						view_custom.setTextViewText(R.id.m_title, getText(R.string.msg_order_list));
						chatIntent = new Intent(ServiceSocketConnect.this,OrderDetailScreen.class);
						chatIntent.putExtra("orderId", socketContentNoti.getExtra());
					}
					else if (socketContentNoti.getType().equals("0")) {
						//系统消息
						view_custom.setTextViewText(R.id.m_title, getText(R.string.system_message));
						chatIntent = new Intent(ServiceSocketConnect.this,SystemMessageScreen.class);
						chatIntent.putExtra("", "");
					} else if (socketContentNoti.getType().equals("4")) {
						//义诊消息
						view_custom.setTextViewText(R.id.m_title, getText(R.string.free_clinic_notification));
						chatIntent = new Intent(ServiceSocketConnect.this,OrderDetailScreen.class);
						chatIntent.putExtra("orderId", socketContentNoti.getExtra());
						// Free-clinic notices reuse the order screen and tell it apart with
						// isFreeClinic.
						chatIntent.putExtra("isFreeClinic", true);
					} else if (socketContentNoti.getType().equals("6")) {
						//加号消息
						view_custom.setTextViewText(R.id.m_title, getText(R.string.plus_sign_notification));
						chatIntent = new Intent(ServiceSocketConnect.this,ActivityDetailPlusSign.class);
						chatIntent.putExtra("order_id", socketContentNoti.getExtra());
					}
				}
				
				if(chatIntent != null){

					view_custom.setTextViewText(R.id.m_text, text);

					int notificationIcon = MyApplication.isDoctor ? R.drawable.icon_doctor : R.drawable.icon_patient;
					chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent,
					// so only the newest notification's tap target stays valid.
					pendingIntent = PendingIntent.getActivity(ServiceSocketConnect.this,
						0, chatIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);

					mBuilder = new NotificationCompat.Builder(ServiceSocketConnect.this);
					mBuilder.setContent(view_custom)
							.setContentTitle(socketContentNoti.getFrom_user_realname())
							.setContentText(Html.fromHtml(text))
							.setContentIntent(pendingIntent)
							.setTicker(Html.fromHtml(ticker))
							.setWhen(System.currentTimeMillis())
							.setPriority(Notification.PRIORITY_DEFAULT)
							.setOngoing(false)
							.setDefaults(Notification.DEFAULT_ALL)
							.setSmallIcon(notificationIcon);
					Notification notification = mBuilder.build();
					// contentView is set directly besides setContent, and flags is overwritten
					// with FLAG_AUTO_CANCEL alone so a tap dismisses the notification.
					notification.contentView = view_custom;
					notification.flags = Notification.FLAG_AUTO_CANCEL;

					// The fixed id MyApplication.NOTICE_ID makes each new message replace the notification
					// before it.
					manager.notify(MyApplication.NOTICE_ID,notification);
				}
				break;
			case 1:
				// Without a loaded avatar the icon falls back to the doctor or patient image, the
				// same choice case 0 makes for the small icon.
				if(bitmapHead != null){
					view_custom.setBitmap(R.id.m_icon, "setImageBitmap", bitmapHead);
				}else{
					if (MyApplication.isDoctor) {
						view_custom.setImageViewResource(R.id.m_icon, R.drawable.icon_doctor);
					}else{
						view_custom.setImageViewResource(R.id.m_icon, R.drawable.icon_patient);
					}
				}
				handler.sendEmptyMessage(0);
				break;

			default:
				break;
			}
			
		}
	};
}
