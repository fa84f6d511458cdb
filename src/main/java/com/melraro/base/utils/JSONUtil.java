/*
 * Converts data between JSON text, org.json objects, database entities and the chat, contact and
 * user models the screens use. Static helpers wrap Jackson for generic object and list mapping,
 * and turn socket replies into SocketResponse objects by routing the payload on substrings of the
 * cmd field. Instance methods keep a Context, the login user id read at construction and several
 * repositories, so some conversions also write what they parse: user and doctor rows, contact
 * lists, system messages and flags kept in shared preferences. The image-dispose methods build
 * labelled text records from coded fields through small string-joining helpers.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melnevex.base.utils.UtilsMy;
import com.melraro.base.R;
import com.melraro.base.adapter.ChatMsgEntity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.MessageType;
import com.melraro.base.database.GreenDaoContactRepository;
import com.melraro.base.database.GreenDaoDoctorInfoRepository;
import com.melraro.base.database.GreenDaoMessageSystemRepository;
import com.melraro.base.database.GreenDaoUserInfoRepository;
import com.melraro.base.database.UserInfoManager;
import com.melraro.base.database.po.Userinfo;
import com.melraro.base.model.Contact;
import com.melraro.base.model.ImageDisposeBatch;
import com.melraro.base.model.ImageDisposePatientInfo;
import com.melraro.base.model.ImageDisposeRecord;
import com.melraro.base.model.UserInfo;
import com.melraro.base.model.socket.SocketContent;
import com.melraro.base.model.socket.SocketResponse;
import com.melraro.base.model.socket.SocketResult;
import com.melraro.base.ui.activity.MyApplication;
import com.melraro.greenrobot.dao.DaoDoctorInfo;
import com.melraro.greenrobot.dao.DaoUserInfo;
import com.melraro.greenrobot.dao.MessageGroup;
import com.melraro.greenrobot.dao.MessagePrivate;
import com.melraro.greenrobot.dao.MessageSystem;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static members need no instance. Instance methods depend on the state the constructor fills, and
 * the constructor copies MyApplication.loginUserId only once; only formatContactToContact2
 * refreshes that copy, and only when it is empty.
 */
public class JSONUtil {

	/**
	 * Joins items that share one line of an image-dispose record. getB2 puts it between labels,
	 * while getB5 uses a newline instead.
	 */
	private  final static String SEPARATOR = " | ";

	/**
	 * Receives the UserInfo built by JSONToUserInfo, so parsing a user reply also replaces the
	 * copy held there.
	 */
	private ApplicationConstants applicationConstants;
	private Context context;
	/**
	 * Holds whatever MyApplication.loginUserId was at construction. It is compared with sender ids
	 * to set message direction and is written into every contact row that formatContactToContact2
	 * builds.
	 */
	private String loginUserId;// 登录用户的ID

	/**
	 * All four repositories are created per instance from the same Context. The contact one
	 * receives whole lists in one transaction, and the user and doctor ones receive single rows
	 * through insertOrReplace.
	 */
	private GreenDaoContactRepository greenDaoContactRepository;
	private GreenDaoMessageSystemRepository greenDaoMessageSystemRepository;
	private GreenDaoUserInfoRepository greenDaoUserInfoRepository;
	private GreenDaoDoctorInfoRepository greenDaoDoctorInfoRepository;

	/**
	 * Converts notification items and updates message sessions for JSONToListNotify.
	 */
	private UtilsJsonSocket utilsJsonSocket;

	/**
	 * Creates every repository and the socket helper up front from the given Context, even when a
	 * caller later uses only a few methods.
	 */
	public JSONUtil(Context context) {
		this.context = context;
		applicationConstants = ApplicationConstants.getInstant(context);
		// A failure while reading the static login id is swallowed, so construction goes on and
		// the field keeps its default.
		try {
			loginUserId = MyApplication.loginUserId;// 登录用户的ID
		} catch (Exception e) {
		}
		greenDaoContactRepository = new GreenDaoContactRepository(context);
		greenDaoMessageSystemRepository = new GreenDaoMessageSystemRepository(context);
		greenDaoUserInfoRepository = new GreenDaoUserInfoRepository(context);
		greenDaoDoctorInfoRepository = new GreenDaoDoctorInfoRepository(context);
		// Receives the login id value held at this moment. Later reassignments of loginUserId in
		// formatContactToContact2 change only this class's field, not the helper's copy.
		utilsJsonSocket = new UtilsJsonSocket(context,loginUserId);
	}

	/**
	 * Serialises any bean with a fresh ObjectMapper on each call. On a generation, mapping or I/O
	 * error the stack trace is printed and whatever the writer already holds is returned. Callers
	 * therefore get partial or empty text rather than an exception.
	 */
	public static <T> String parse(T entity) {
		String json = "";
		Writer strWriter = new StringWriter();
		ObjectMapper mapper = new ObjectMapper();
		try {
			mapper.writeValue(strWriter, entity);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		json = strWriter.toString();
		return json;
	}

	/**
	 * Jackson counterpart of parse. It returns the mapped instance, or null on any mapping or I/O
	 * error, which includes malformed JSON because Jackson's parse errors are IOExceptions.
	 * JSONToUserinfoPatient tests for this null to choose its manual fallback.
	 */
	public static <T> T format(String json, Class<T> classz) {
		T t = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			t = mapper.readValue(json, classz);
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Fills a SocketResponse from a reply holding cmd, msg and a result object whose data object
	 * carries message fields. Every key is optional, and null or empty strings are skipped, so
	 * existing defaults stay. A malformed document, or a stat that org.json cannot read as a
	 * boolean, raises JSONException and the method returns null rather than a partial object,
	 * unlike JSONToSocketResponse. Example: {"cmd":"a","result":{"stat":true}} yields cmd "a" and
	 * stat true, with data untouched.
	 */
	public static SocketResponse format(String result) {
		SocketResponse socketResponse = new SocketResponse();
		SocketResult socketResult;
		SocketContent socketContent;
		try {
			JSONObject rootObject = new JSONObject(result);
			if (!rootObject.isNull("cmd")) {
				String cmd = rootObject.getString("cmd");
				if (!TextUtils.isEmpty(cmd)) {
					socketResponse.setCmd(cmd);
				}
			}
			if (!rootObject.isNull("msg")) {
				String msg = rootObject.getString("msg");
				if (!TextUtils.isEmpty(msg)) {
					socketResponse.setMsg(msg);
				}
			}
			if (!rootObject.isNull("result")) {
				// Edits the SocketResult the response already holds rather than a new one, and
				// sets it back at the end of this branch. The data object below follows the same
				// pattern.
				socketResult = socketResponse.getResult();
				JSONObject object = rootObject.getJSONObject("result");
				if (!object.isNull("stat")) {
					boolean stat = object.getBoolean("stat");
					socketResult.setStat(stat);
				}
				if (!object.isNull("msg")) {
					String msg = object.getString("msg");
					if (!TextUtils.isEmpty(msg)) {
						socketResult.setMsg(msg);
					}
				}
				if (!object.isNull("data")) {
					// data must be an object here. An array raises JSONException and turns the
					// whole reply into null.
					JSONObject object2 = object.getJSONObject("data");
					socketContent = socketResult.getData();
					if (!object2.isNull("id")) {
						String id = object2.getString("id");
						if (!TextUtils.isEmpty(id)) {
							socketContent.setId(id);
						}
					}
					if (!object2.isNull("content")) {
						String content = object2.getString("content");
						if (!TextUtils.isEmpty(content)) {
							socketContent.setContent(content);
						}
					}
					if (!object2.isNull("user_id")) {
						String user_id = object2.getString("user_id");
						if (!TextUtils.isEmpty(user_id)) {
							socketContent.setUser_id(user_id);
						}
					}
					if (!object2.isNull("type")) {
						String type = object2.getString("type");
						if (!TextUtils.isEmpty(type)) {
							socketContent.setType(type);
						}
					}
					if (!object2.isNull("extra")) {
						String extra = object2.getString("extra");
						if (!TextUtils.isEmpty(extra)) {
							socketContent.setExtra(extra);
						}
					}
					if (!object2.isNull("created_time")) {
						String created_time = object2.getString("created_time");
						if (!TextUtils.isEmpty(created_time)) {
							socketContent.setCreated_time(created_time);
						}
					}
					if (!object2.isNull("to_uid")) {
						String to_uid = object2.getString("to_uid");
						if (!TextUtils.isEmpty(to_uid)) {
							socketContent.setTo_uid(to_uid);
						}
					}
					if (!object2.isNull("created_ip")) {
						String created_ip = object2.getString("created_ip");
						if (!TextUtils.isEmpty(created_ip)) {
							socketContent.setCreated_ip(created_ip);
						}
					}
					if (!object2.isNull("m_type")) {
						String m_type = object2.getString("m_type");
						if (!TextUtils.isEmpty(m_type)) {
							socketContent.setM_type(m_type);
						}
					}
					if (!object2.isNull("message_id")) {
						String message_id = object2.getString("message_id");
						if (!TextUtils.isEmpty(message_id)) {
							socketContent.setMessage_id(message_id);
						}
					}
					if (!object2.isNull("from_uid")) {
						String from_uid = object2.getString("from_uid");
						if (!TextUtils.isEmpty(from_uid)) {
							socketContent.setFrom_uid(from_uid);
						}
					}
					// The wire key sendStatus is stored through setIs_send, so readers must use
					// getIs_send to find it.
					if (!object2.isNull("sendStatus")) {
						String sendStatus = object2.getString("sendStatus");
						if (!TextUtils.isEmpty(sendStatus)) {
							socketContent.setIs_send(sendStatus);
						}
					}
					if (!object2.isNull("from_user_head")) {
						String from_user_head = object2.getString("from_user_head");
						if (!TextUtils.isEmpty(from_user_head)) {
							socketContent.setFrom_user_head(from_user_head);
						}
					}
					if (!object2.isNull("from_user_realname")) {
						String from_user_realname = object2.getString("from_user_realname");
						if (!TextUtils.isEmpty(from_user_realname)) {
							socketContent.setFrom_user_realname(from_user_realname);
						}
					}
					if (!object2.isNull("from_user_nickname")) {
						String from_user_nickname = object2.getString("from_user_nickname");
						if (!TextUtils.isEmpty(from_user_nickname)) {
							socketContent.setFrom_user_nickname(from_user_nickname);
						}
					}
					if (!object2.isNull("tableName")) {
						String tableName = object2.getString("tableName");
						if (!TextUtils.isEmpty(tableName)) {
							socketContent.setTableName(tableName);
						}
					}
					if (!object2.isNull("extend")) {
						String extend = object2.getString("extend");
						if (!TextUtils.isEmpty(extend)) {
							socketContent.setExtend(extend);
						}
					}
					socketResult.setData(socketContent);
				}
				socketResponse.setResult(socketResult);
			}
		} catch (JSONException e) {
			// Logs under the class's simple name before the response is discarded.
			if (e != null && !TextUtils.isEmpty(e.toString())) {
				LogUtil.e(JSONUtil.class.getSimpleName(), "##-->>解析Socket数据异常：" + e.toString());
			}
			socketResponse = null;
			e.printStackTrace();
		}
		return socketResponse;
	}

	/**
	 * Reads a JSON array into an ArrayList of classz by building the parametric type first.
	 * Example: a two-element array with Foo.class gives a List<Foo> of size two. Any failure
	 * returns null, never an empty list, so callers must check for null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> List<T> formatList(String json, Class<T> classz) {
		List<T> t = null;
		ObjectMapper mapper = new ObjectMapper();
		JavaType javaType = getCollectionType(ArrayList.class, classz);
		try {
			t = (List) mapper.readValue(json, javaType);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Builds collectionClass parameterised by elementClasses through a separate mapper's type
	 * factory. For example, ArrayList with Foo gives ArrayList<Foo>.
	 */
	private static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
	}

	/**
	 * Makes a shallow copy. Nested JSONObject and JSONArray values, and the JSONObject.NULL marker
	 * for explicit nulls, are stored as they are, not converted. A null argument yields null and
	 * an empty object yields an empty map.
	 */
	public static Map<String, Object> jsonObjtoMap(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Map<String, Object> rs = new HashMap<String, Object>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jsonObject.opt(key);
			rs.put(key, value);
		}
		return rs;
	}

	/**
	 * Map转成JSONObject对象
	 */
	public static JSONObject mapToJson(Map<String, String> maps) {
		// Null or empty maps give null, not an empty JSONObject, so callers must handle both
		// outcomes.
		JSONObject jsonObj = null;
		if (null != maps && !maps.isEmpty()) {
			jsonObj = new JSONObject();
			Iterator<Map.Entry<String, String>> it = maps.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				try {
					// org.json removes a key when put receives a null value, so map entries with
					// null values end up absent from the result.
					jsonObj.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObj;
	}

	/**
	 * Always returns an array, which is empty for a null or empty list. Elements keep list order.
	 */
	public static JSONArray listToJsonArray(List<String> list) {
		JSONArray jsonArray = new JSONArray();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i));
			}
		}
		return jsonArray;
	}

	/**
	 * Parses chat replies. cmd is read first because it chooses how data is parsed: a cmd
	 * containing group goes to GroupJSONParsing, one containing system goes to SystemJSONParsing,
	 * and any other goes to PrivateJSONParsing. In the group and private branches, cmd also
	 * chooses between a single data object stored in result data and an array whose items become
	 * new SocketContent entries in socketContents. A JSONException is printed and the response
	 * built so far is returned, never null.
	 */
	public static SocketResponse JSONToSocketResponse(String result, String uid) {
		SocketResponse socketResponse = new SocketResponse();
		try {
			JSONObject object1 = new JSONObject(result);
			if (!object1.isNull("cmd")) {
				String cmd = object1.getString("cmd");
				if (!TextUtils.isEmpty(cmd)) {
					socketResponse.setCmd(cmd);
				}
			}
			if (!object1.isNull("result")) {
				JSONObject object2 = object1.getJSONObject("result");
				// stat may arrive as a boolean or as a number. When getBoolean throws, the number
				// is read instead: 0 sets stat true, 1 sets it false, and any other number leaves
				// stat as it was. If the value is neither kind, getInt throws and the outer catch
				// returns the partial response.
				if (!object2.isNull("stat")) {
					try {
						boolean stat = object2.getBoolean("stat");
						socketResponse.getResult().setStat(stat);
					} catch (Exception e) {
						int stat = object2.getInt("stat");
						if (stat == 0) {
							socketResponse.getResult().setStat(true);
						} else if (stat == 1) {
							socketResponse.getResult().setStat(false);
						}
					}
				}
				if (!object2.isNull("msg")) {
					String msg = object2.getString("msg");
					if (!TextUtils.isEmpty(msg)) {
						socketResponse.getResult().setMsg(msg);
					}
				}
				if (!object2.isNull("data")) {
					// group is tested before system, so a cmd containing both words is parsed as a
					// group message.
					if (socketResponse.getCmd().contains("group")) {
						LogUtil.v(JSONUtil.class.getSimpleName(), "##-->>群聊消息解析");
						// A group cmd containing send carries one object, which fills result data.
						// Every other group cmd carries an array, giving one SocketContent per
						// element in array order, each tagged with uid.
						if (socketResponse.getCmd().contains("send")) {
							JSONObject object3 = object2.getJSONObject("data");
							GroupJSONParsing(socketResponse.getResult().getData(), object3, uid);
						} else {
							JSONArray data = object2.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject object3 = data.getJSONObject(i);
								SocketContent content = new SocketContent();
								GroupJSONParsing(content, object3, uid);
								socketResponse.getResult().getSocketContents().add(content);
							}
						}
					} else if (socketResponse.getCmd().contains("system")) {
						LogUtil.v(JSONUtil.class.getSimpleName(), "##-->>系统消息解析");
						JSONObject object3 = object2.getJSONObject("data");
						SystemJSONParsing(socketResponse.getResult().getData(), object3);
					} else {
						LogUtil.v(JSONUtil.class.getSimpleName(), "##-->>私聊消息解析");
						// Only a cmd containing getOldMessage is read as an array. Any other
						// private cmd must carry a single data object, otherwise getJSONObject
						// throws and parsing stops there.
						if (socketResponse.getCmd().contains("getOldMessage")) {
							JSONArray data = object2.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject object3 = data.getJSONObject(i);
								SocketContent content = new SocketContent();
								PrivateJSONParsing(content, object3);
								socketResponse.getResult().getSocketContents().add(content);
							}
						} else {
							JSONObject object3 = object2.getJSONObject("data");
							PrivateJSONParsing(socketResponse.getResult().getData(), object3);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return socketResponse;
	}

	/**
	 * Copies the system-message fields that are present. The id key goes into message_id, not id,
	 * unlike the private and group parsers. Any exception ends copying silently and keeps the
	 * fields already set.
	 */
	private static void SystemJSONParsing(SocketContent socketContent, JSONObject object) {
		try {
			if (!object.isNull("user_id")) {
				socketContent.setUser_id(object.getString("user_id"));
			}
			if (!object.isNull("extra")) {
				socketContent.setExtra(object.getString("extra"));
			}
			if (!object.isNull("id")) {
				socketContent.setMessage_id(object.getString("id"));
			}
			if (!object.isNull("type")) {
				socketContent.setType(object.getString("type"));
			}
			if (!object.isNull("content")) {
				socketContent.setContent(object.getString("content"));
			}
			if (!object.isNull("created_time")) {
				socketContent.setCreated_time(object.getString("created_time"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies every non-null key into socketContent as a string. Two keys feed from_user_realname:
	 * user_realname is read first and from_user_realname later, so the latter wins when both
	 * exist. user_head and from_user_head stay separate. A JSONException is printed and leaves the
	 * earlier fields in place.
	 */
	private static void PrivateJSONParsing(SocketContent socketContent, JSONObject object3) {
		try {
			if (!object3.isNull("id")) {
				socketContent.setId(object3.getString("id"));
			}
			if (!object3.isNull("user_id")) {
				socketContent.setUser_id(object3.getString("user_id"));
			}
			if (!object3.isNull("content")) {
				socketContent.setContent(object3.getString("content"));
			}
			if (!object3.isNull("to_uid")) {
				socketContent.setTo_uid(object3.getString("to_uid"));
			}
			if (!object3.isNull("created_ip")) {
				socketContent.setCreated_ip(object3.getString("created_ip"));
			}
			if (!object3.isNull("group_id")) {
				socketContent.setGroup_id(object3.getString("group_id"));
			}
			if (!object3.isNull("m_type")) {
				socketContent.setM_type(object3.getString("m_type"));
			}
			if (!object3.isNull("type")) {
				socketContent.setType(object3.getString("type"));
			}
			if (!object3.isNull("created_time")) {
				socketContent.setCreated_time(object3.getString("created_time"));
			}
			if (!object3.isNull("message_id")) {
				socketContent.setMessage_id(object3.getString("message_id"));
			}
			if (!object3.isNull("from_uid")) {
				socketContent.setFrom_uid(object3.getString("from_uid"));
			}
			if (!object3.isNull("sendStatus")) {
				socketContent.setIs_send(object3.getString("sendStatus"));
			}
			if (!object3.isNull("group_title")) {
				socketContent.setGroup_title(object3.getString("group_title"));
			}
			if (!object3.isNull("group_logo")) {
				socketContent.setGroup_logo(object3.getString("group_logo"));
			}
			if (!object3.isNull("user_realname")) {
				socketContent.setFrom_user_realname(object3.getString("user_realname"));
			}
			if (!object3.isNull("user_head")) {
				socketContent.setUser_head(object3.getString("user_head"));
			}
			if (!object3.isNull("extra")) {
				socketContent.setExtra(object3.getString("extra"));
			}
			if (!object3.isNull("user_type")) {
				socketContent.setUser_type(object3.getString("user_type"));
			}
			if (!object3.isNull("from_user_head")) {
				socketContent.setFrom_user_head(object3.getString("from_user_head"));
			}
			if (!object3.isNull("from_user_realname")) {
				socketContent.setFrom_user_realname(object3.getString("from_user_realname"));
			}
			if (!object3.isNull("from_user_nickname")) {
				socketContent.setFrom_user_nickname(object3.getString("from_user_nickname"));
			}
			if (!object3.isNull("extend")) {
				socketContent.setExtend(object3.getString("extend"));
			}
			if (!object3.isNull("is_play")) {
				socketContent.setIs_play(object3.getString("is_play"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a group item into socketContent and renames some keys on the way: user_id becomes
	 * from_uid, user_head becomes from_user_head, user_realname becomes from_user_realname, and
	 * type fills both m_type and type.
	 */
	private static void GroupJSONParsing(SocketContent socketContent, JSONObject object, String uid) {
		try {
			// user_id always takes the uid passed by the caller, before any key is read, so even
			// an item that fails part way carries it.
			socketContent.setUser_id(uid);
			if (!object.isNull("id")) {
				socketContent.setId(object.getString("id"));
			}
			if (!object.isNull("user_id")) {
				socketContent.setFrom_uid(object.getString("user_id"));
			}
			if (!object.isNull("content")) {
				socketContent.setContent(object.getString("content"));
			}
			if (!object.isNull("created_ip")) {
				socketContent.setCreated_ip(object.getString("created_ip"));
			}
			if (!object.isNull("group_id")) {
				socketContent.setGroup_id(object.getString("group_id"));
			}
			if (!object.isNull("type")) {
				socketContent.setM_type(object.getString("type"));
				socketContent.setType(object.getString("type"));
			}
			if (!object.isNull("created_time")) {
				socketContent.setCreated_time(object.getString("created_time"));
			}
			if (!object.isNull("message_id")) {
				socketContent.setMessage_id(object.getString("message_id"));
			}
			if (!object.isNull("group_title")) {
				socketContent.setGroup_title(object.getString("group_title"));
			}
			if (!object.isNull("group_logo")) {
				socketContent.setGroup_logo(object.getString("group_logo"));
			}
			if (!object.isNull("user_realname")) {
				socketContent.setFrom_user_realname(object.getString("user_realname"));
			}
			if (!object.isNull("user_head")) {
				socketContent.setFrom_user_head(object.getString("user_head"));
			}
			if (!object.isNull("extra")) {
				socketContent.setExtra(object.getString("extra"));
			}
			if (!object.isNull("user_type")) {
				socketContent.setUser_type(object.getString("user_type"));
			}
			if (!object.isNull("extend")) {
				socketContent.setExtend(object.getString("extend"));
			}
			if (!object.isNull("is_play")) {
				socketContent.setIs_play(object.getString("is_play"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a chat row from socket content. msgType is true when from_uid differs from the login
	 * id: with login id "7", a message from "9" gives true and one from "7" gives false. The
	 * message type comes from m_type, not type, and messageId comes from id.
	 */
	public ChatMsgEntity SocketContentToChatMsgEntity(SocketContent message) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setDate(message.getCreated_time());
		chatMsgEntity.setMsgType(!loginUserId.equals(message.getFrom_uid()));
		chatMsgEntity.setMessageType(MessageType.getType(message.getM_type()));
		chatMsgEntity.setText(message.getContent());
		chatMsgEntity.setSendStatus(message.getIs_send());
		chatMsgEntity.setHead(message.getFrom_user_head());
		chatMsgEntity.setMessageId(message.getId());
		chatMsgEntity.setExtend(message.getExtend());
		chatMsgEntity.setUser_type(message.getUser_type());
		chatMsgEntity.setUser_id(message.getFrom_uid());
		chatMsgEntity.setName(message.getFrom_user_realname());
		chatMsgEntity.setVoice_length(message.getVoice_length());
		chatMsgEntity.setIs_play(message.getIs_play());
		chatMsgEntity.setExtra(message.getExtra());
		return chatMsgEntity;
	}

	/**
	 * Walks the input from its last element to its first, so [a, b, c] becomes [c, b, a].
	 */
	public List<ChatMsgEntity> messageSystemsToChatMsgEntities(List<MessageSystem> messageSystems) {
		List<ChatMsgEntity> chatMsgEntities = new ArrayList<>();
		for (int i = messageSystems.size() - 1; i >= 0; i--) {
			ChatMsgEntity chatMsgEntity = messageSystemToChatMsgEntity(messageSystems.get(i));
			chatMsgEntities.add(chatMsgEntity);
		}
		return chatMsgEntities;
	}

	/**
	 * System rows always get msgType false and use extra as the head. messageId is built by string
	 * concatenation, so a null message id becomes the text null. created_time is formatted through
	 * DatetimeUtil.parseDateToString.
	 */
	public ChatMsgEntity messageSystemToChatMsgEntity(MessageSystem messageSystem) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setId(messageSystem.getId());
		chatMsgEntity.setMessageId(messageSystem.getMessage_id() + "");
		chatMsgEntity.setMessageType(MessageType.getType(messageSystem.getType()));
		chatMsgEntity.setDate(DatetimeUtil.parseDateToString(messageSystem.getCreated_time()));
		chatMsgEntity.setMsgType(false);
		// replaceAll takes a regular expression. "\r\n" matches only CR LF pairs, so a lone \n is
		// left as it is. The content must not be null here.
		chatMsgEntity.setText(messageSystem.getContent().replaceAll("\r\n", "<br/>"));
		chatMsgEntity.setHead(messageSystem.getExtra());
		return chatMsgEntity;
	}

	/**
	 * Uses the same last-to-first reversal as messageSystemsToChatMsgEntities.
	 */
	public List<ChatMsgEntity> messagePrivatesToChatMsgEntities(List<MessagePrivate> messagePrivates) {
		List<ChatMsgEntity> chatMsgEntities = new ArrayList<>();
		for (int i = messagePrivates.size() - 1; i >= 0; i--) {
			ChatMsgEntity chatMsgEntity = messagePrivateToChatMsgEntity(messagePrivates.get(i));
			chatMsgEntities.add(chatMsgEntity);
		}
		return chatMsgEntities;
	}

	public ChatMsgEntity messagePrivateToChatMsgEntity(MessagePrivate messagePrivate) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setId(messagePrivate.getId());
		chatMsgEntity.setMessageId(messagePrivate.getMessage_id() + "");
		chatMsgEntity.setMessageType(MessageType.getType(messagePrivate.getType()));
		chatMsgEntity.setDate(DatetimeUtil.parseDateToString(messagePrivate.getCreated_time()));
		// msgType compares the row's stored login_user_id with its user_id, so a row written by
		// the logged-in user gives false. Unlike SocketContentToChatMsgEntity, this does not use
		// the loginUserId field, and the stored login_user_id must not be null.
		chatMsgEntity.setMsgType(!messagePrivate.getLogin_user_id().equals(messagePrivate.getUser_id()));
		chatMsgEntity.setText(messagePrivate.getContent());
		chatMsgEntity.setSendStatus(messagePrivate.getIs_send());
		chatMsgEntity.setHead(messagePrivate.getUser_head());
		chatMsgEntity.setExtend(messagePrivate.getExtend());
		chatMsgEntity.setUser_id(messagePrivate.getUser_id());
		chatMsgEntity.setUser_type(messagePrivate.getUser_type());
		chatMsgEntity.setName(messagePrivate.getUser_name());
		chatMsgEntity.setVoice_length(messagePrivate.getVoice_length());
		chatMsgEntity.setIs_play(messagePrivate.getIs_play());
		chatMsgEntity.setMsg(messagePrivate.getMsg());
		chatMsgEntity.setExtra(messagePrivate.getExtra());
		return chatMsgEntity;
	}

	/**
	 * Uses the same last-to-first reversal for group rows.
	 */
	public List<ChatMsgEntity> messageGroupsToChatMsgEntities(List<MessageGroup> messageGroups) {
		List<ChatMsgEntity> chatMsgEntities = new ArrayList<>();
		for (int i = messageGroups.size() - 1; i >= 0; i--) {
			ChatMsgEntity chatMsgEntity = messageGroupToChatMsgEntity(messageGroups.get(i));
			chatMsgEntities.add(chatMsgEntity);
		}
		return chatMsgEntities;
	}

	public ChatMsgEntity messageGroupToChatMsgEntity(MessageGroup messageGroup) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setId(messageGroup.getId());
		chatMsgEntity.setMessageId(messageGroup.getMessage_id() + "");
		chatMsgEntity.setMessageType(MessageType.getType(messageGroup.getType()));
		chatMsgEntity.setDate(DatetimeUtil.parseDateToString(messageGroup.getCreated_time()));
		// As in the private conversion, direction comes from the row's own login_user_id rather
		// than from the loginUserId field.
		chatMsgEntity.setMsgType(!messageGroup.getLogin_user_id().equals(messageGroup.getUser_id()));
		chatMsgEntity.setText(messageGroup.getContent());
		chatMsgEntity.setSendStatus(messageGroup.getIs_send());
		chatMsgEntity.setHead(messageGroup.getUser_head());
		chatMsgEntity.setExtend(messageGroup.getExtend());
		chatMsgEntity.setUser_id(messageGroup.getUser_id());
		chatMsgEntity.setUser_type(messageGroup.getUser_type());
		chatMsgEntity.setName(messageGroup.getUser_name());
		chatMsgEntity.setVoice_length(messageGroup.getVoice_length());
		chatMsgEntity.setIs_play(messageGroup.getIs_play());
		chatMsgEntity.setMsg(messageGroup.getMsg());
		chatMsgEntity.setExtra(messageGroup.getExtra());
		return chatMsgEntity;
	}

	/**
	 * Builds a doctor contact from a profile object. A null object yields an empty Contact with no
	 * user type; otherwise user type is always set to "1" at the end. talk_enable and tel_enable
	 * become booleans through UtilsMy.getBoolean before the price fields are read, because the
	 * price logic depends on them. A JSONException stops reading and returns the partly filled
	 * contact.
	 */
	public Contact JSONToContact(JSONObject object) {
		Contact contact = new Contact();
		try {
			if (object != null) {
				if (!object.isNull("user_id")) {
					contact.setUserId(object.getString("user_id"));
				}
				if (!object.isNull("head")) {
					contact.setImage(object.getString("head"));
				}
				if (!object.isNull("realname")) {
					contact.setUserName(object.getString("realname"));
				}
				if (!object.isNull("province")) {
					contact.setProvinceId(object.getString("province"));
				}
				if (!object.isNull("province_title")) {
					contact.setProvince_title(object.getString("province_title"));
				}
				if (!object.isNull("city")) {
					contact.setCityId(object.getString("city"));
				}
				if (!object.isNull("city_title")) {
					contact.setCity_title(object.getString("city_title"));
				}
				if (!object.isNull("hospital_title")) {
					contact.setHospital(object.getString("hospital_title"));
				}
				if (!object.isNull("talk_enable")) {
					contact.setOrder(UtilsMy.getBoolean(object.getString("talk_enable")));
				}
				if (!object.isNull("tel_enable")) {
					contact.setBook(UtilsMy.getBoolean(object.getString("tel_enable")));
				}
				// An enabled service shows its title wrapped in bold font markup. An enabled
				// service whose title is missing or empty leaves the price unset, while a disabled
				// service always gets the not_provide string.
				if (contact.isOrder()) {
					if (!object.isNull("talk_price_title")) {
						String talk_price_title = object.getString("talk_price_title");
						if (!TextUtils.isEmpty(talk_price_title)) {
							contact.setPrice("<font color='#92d432'><b>" + talk_price_title + "</b></font>");
						}
					}
				} else {
					contact.setPrice(context.getString(R.string.not_provide));
				}
				if (contact.isBook()) {
					if (!object.isNull("tel_price_title")) {
						String tel_price_title = object.getString("tel_price_title");
						if (!TextUtils.isEmpty(tel_price_title)) {
							contact.setTel_price("<font color='#92d432'><b>" + tel_price_title + "</b></font>");
						}
					}
				} else {
					contact.setTel_price(context.getString(R.string.not_provide));
				}
				if (!object.isNull("rank_title")) {
					contact.setRank(object.getString("rank_title"));
				}
				// Office text combines the rank and the office title. Rank "A" with office "B"
				// gives "A(B)"; an empty rank with office "B" gives "(B)"; rank "A" with an empty
				// office gives "A"; both empty leaves office unset. When office_title is absent,
				// office simply copies the rank.
				if (!object.isNull("office_title")) {
					String rank = contact.getRank();
					String office_title = object.getString("office_title");
					if (!TextUtils.isEmpty(rank)) {
						if (!TextUtils.isEmpty(office_title)) {
							rank = rank + "(" + object.getString("office_title") + ")";
						}
						contact.setOffice(rank);
					} else {
						if (!TextUtils.isEmpty(office_title)) {
							office_title = "(" + office_title + ")";
							contact.setOffice(office_title);
						}
					}
				} else {
					contact.setOffice(contact.getRank());
				}
				if (!object.isNull("description")) {
					contact.setDescription(object.getString("description"));
				}
				if (!object.isNull("is_verified")) {
					contact.setIs_verified(object.getString("is_verified"));
				}
				if (!object.isNull("is_volunteer")) {
					contact.setIs_volunteer(object.getString("is_volunteer"));
				}
				contact.setUserType("1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * Builds a user row from a profile object and saves it. Flat keys are read first, then a
	 * nested location object overrides province, city and address with any non-empty title, code
	 * or address. The row is written with insertOrReplace and the returned id is stored on it. Any
	 * exception, including a null argument, makes the method return null, so a parse error and a
	 * save error look the same to callers.
	 */
	public DaoUserInfo JSONToDaoUserInfo(JSONObject jsonObject) {
		DaoUserInfo daoUserInfo = new DaoUserInfo();
		try {
			if (!jsonObject.isNull("user_id")) {
				daoUserInfo.setUserId(jsonObject.getString("user_id"));
			}
			if (!jsonObject.isNull("nickname")) {
				daoUserInfo.setUserNameNickname(jsonObject.getString("nickname"));
			}
			if (!jsonObject.isNull("telephone")) {
				daoUserInfo.setTelePhone(jsonObject.getString("telephone"));
			}
			if (!jsonObject.isNull("head")) {
				daoUserInfo.setUserHead(jsonObject.getString("head"));
			}
			if (!jsonObject.isNull("realname")) {
				daoUserInfo.setUserName(jsonObject.getString("realname"));
			}
			if (!jsonObject.isNull("province")) {
				daoUserInfo.setProvinceId(jsonObject.getString("province"));
			}
			if (!jsonObject.isNull("city")) {
				daoUserInfo.setCityId(jsonObject.getString("city"));
			}
			if (!jsonObject.isNull("address")) {
				daoUserInfo.setAddress(jsonObject.getString("address"));
			}
			if (!jsonObject.isNull("gender")) {
				daoUserInfo.setGender(jsonObject.getString("gender"));
			}
			if (!jsonObject.isNull("utype")) {
				daoUserInfo.setUserType(jsonObject.getString("utype"));
			}
			if (!jsonObject.isNull("birthday")) {
				daoUserInfo.setBirthday(jsonObject.getString("birthday"));
			}
			if (!jsonObject.isNull("dme_enable")) {
				daoUserInfo.setDme_enable(jsonObject.getString("dme_enable"));
			}
			if (!jsonObject.isNull("group_invater_vip")) {
				daoUserInfo.setGroup_invater_vip(jsonObject.getString("group_invater_vip"));
			}
			if (!jsonObject.isNull("province_title")) {
				daoUserInfo.setProvinceTitle(jsonObject.getString("province_title"));
			}
			if (!jsonObject.isNull("city_title")) {
				daoUserInfo.setCityTitle(jsonObject.getString("city_title"));
			}
			if (!jsonObject.isNull("balance_fund")) {
				daoUserInfo.setBalance_fund(jsonObject.getString("balance_fund"));
			}
			if (!jsonObject.isNull("frozen_fund")) {
				daoUserInfo.setFrozen_fund(jsonObject.getString("frozen_fund"));
			}
			if (!jsonObject.isNull("location")) {
				JSONObject jsonObjectLocation = jsonObject.getJSONObject("location");
				if (!jsonObjectLocation.isNull("province")) {
					JSONObject jsonObjectProvince = jsonObjectLocation.getJSONObject("province");
					if (!jsonObjectProvince.isNull("title") && !TextUtils.isEmpty(jsonObjectProvince.getString("title"))) {
						daoUserInfo.setProvinceTitle(jsonObjectProvince.getString("title"));
					}
					if (!jsonObjectProvince.isNull("code") && !TextUtils.isEmpty(jsonObjectProvince.getString("code"))) {
						daoUserInfo.setProvinceId(jsonObjectProvince.getString("code"));
					}
				}
				if (!jsonObjectLocation.isNull("city")) {
					JSONObject jsonObjectCity = jsonObjectLocation.getJSONObject("city");
					if (!jsonObjectCity.isNull("title") && !TextUtils.isEmpty(jsonObjectCity.getString("title"))) {
						daoUserInfo.setCityTitle(jsonObjectCity.getString("title"));
					}
					if (!jsonObjectCity.isNull("code") && !TextUtils.isEmpty(jsonObjectCity.getString("code"))) {
						daoUserInfo.setCityId(jsonObjectCity.getString("code"));
					}
				}
				if (!jsonObjectLocation.isNull("address") && !TextUtils.isEmpty(jsonObjectLocation.getString("address"))) {
					daoUserInfo.setAddress(jsonObjectLocation.getString("address"));
				}
			}
			// userNamePinyin is computed only when StringUtil.format of the name is non-empty and
			// not a number; PingYinUtil then converts the full original name. In every other case,
			// including a missing name, it is set to an empty string.
			String userName = daoUserInfo.getUserName();
			String userNameDemp = null;
			if (!TextUtils.isEmpty(userName)) {
				userNameDemp = StringUtil.format(userName);
			}
			if (!TextUtils.isEmpty(userNameDemp) && !StringUtil.isNumber(userNameDemp)) {
				if (!TextUtils.isEmpty(userName)) {
					userNameDemp = PingYinUtil.getPingYin(userName);
					daoUserInfo.setUserNamePinyin(userNameDemp);
				}
			} else {
				daoUserInfo.setUserNamePinyin("");
			}
			// The utype read from the JSON is always replaced here by MyApplication.isDoctor: "1"
			// when it is true and "0" when it is false.
			daoUserInfo.setUserType(MyApplication.isDoctor?"1":"0");
			// The repository's returned row id is written back onto the object the caller
			// receives.
			long id = greenDaoUserInfoRepository.insertOrReplace(daoUserInfo);
			daoUserInfo.setId(id);
		} catch (Exception e) {
			daoUserInfo = null;
		}
		return daoUserInfo;
	}

	/**
	 * Builds and saves a doctor row. hospital, poffice and office may arrive either as scalar ids
	 * or as nested objects. The first pass copies only the scalar forms, and the blocks after the
	 * flat keys fill ids and titles from nested objects when no id was found. Any exception makes
	 * the method return null.
	 */
	public DaoDoctorInfo JSONToDaoDoctorInfo(JSONObject jsonObject) {
		DaoDoctorInfo daoDoctorInfo = new DaoDoctorInfo();
		try {
			if (!jsonObject.isNull("user_id")) {
				daoDoctorInfo.setUserId(jsonObject.getString("user_id"));
			}
			if (!jsonObject.isNull("doctor_id")) {
				daoDoctorInfo.setDoctorId(jsonObject.getString("doctor_id"));
			}
			// optJSONObject returns null when the value is not an object. So only a scalar
			// hospital is stored directly as the id, and an object is left for the later block.
			if (!jsonObject.isNull("hospital") && jsonObject.optJSONObject("hospital") == null) {
				daoDoctorInfo.setHospitalId(jsonObject.getString("hospital"));
			}
			if (!jsonObject.isNull("poffice") && jsonObject.optJSONObject("poffice") == null) {
				daoDoctorInfo.setPofficeId(jsonObject.getString("poffice"));
			}
			if (!jsonObject.isNull("office") && jsonObject.optJSONObject("office") == null) {
				daoDoctorInfo.setOfficeId(jsonObject.getString("office"));
			}
			if (!jsonObject.isNull("rank_id")) {
				daoDoctorInfo.setRankId(jsonObject.getString("rank_id"));
			}
			if (!jsonObject.isNull("rank_remark")) {
				daoDoctorInfo.setRankRemark(jsonObject.getString("rank_remark"));
			}
			if (!jsonObject.isNull("is_verified")) {
				daoDoctorInfo.setIs_verified(jsonObject.getString("is_verified"));
			}
			if (!jsonObject.isNull("start_time")) {
				daoDoctorInfo.setStart_time(jsonObject.getString("start_time"));
			}
			if (!jsonObject.isNull("end_time")) {
				daoDoctorInfo.setEnd_time(jsonObject.getString("end_time"));
			}
			if (!jsonObject.isNull("tel_price")) {
				daoDoctorInfo.setTel_price(jsonObject.getString("tel_price"));
			}
			if (!jsonObject.isNull("tel_unit")) {
				daoDoctorInfo.setTel_unit(jsonObject.getString("tel_unit"));
			}
			if (!jsonObject.isNull("tel_price_id")) {
				daoDoctorInfo.setTel_price_id(jsonObject.getString("tel_price_id"));
			}
			if (!jsonObject.isNull("talk_price")) {
				daoDoctorInfo.setTalk_price(jsonObject.getString("talk_price"));
			}
			if (!jsonObject.isNull("talk_unit")) {
				daoDoctorInfo.setTalk_unit(jsonObject.getString("talk_unit"));
			}
			if (!jsonObject.isNull("talk_price_id")) {
				daoDoctorInfo.setTalk_price_id(jsonObject.getString("talk_price_id"));
			}
			if (!jsonObject.isNull("description")) {
				daoDoctorInfo.setDescription(jsonObject.getString("description"));
			}
			if (!jsonObject.isNull("is_volunteer")) {
				daoDoctorInfo.setIs_volunteer(jsonObject.getString("is_volunteer"));
			}
			if (!jsonObject.isNull("talk_enable")) {
				daoDoctorInfo.setTalk_enable(jsonObject.getString("talk_enable"));
			}
			if (!jsonObject.isNull("tel_enable")) {
				daoDoctorInfo.setTel_enable(jsonObject.getString("tel_enable"));
			}
			if (!jsonObject.isNull("plus_enable")) {
				daoDoctorInfo.setPlus_enable(jsonObject.getString("plus_enable"));
			}
			if (!jsonObject.isNull("plus_price_id")) {
				daoDoctorInfo.setPlus_price_id(jsonObject.getString("plus_price_id"));
			}
			if (!jsonObject.isNull("plus_price")) {
				daoDoctorInfo.setPlus_price(jsonObject.getString("plus_price"));
			}
			if (!jsonObject.isNull("plus_commission")) {
				daoDoctorInfo.setPlus_commission(jsonObject.getString("plus_commission"));
			}
			if (!jsonObject.isNull("talk_commission")) {
				daoDoctorInfo.setTalk_commission(jsonObject.getString("talk_commission"));
			}
			if (!jsonObject.isNull("tel_commission")) {
				daoDoctorInfo.setTel_commission(jsonObject.getString("tel_commission"));
			}
			if (!jsonObject.isNull("hospital_title")) {
				daoDoctorInfo.setHospitalTitle(jsonObject.getString("hospital_title"));
			}
			if (!jsonObject.isNull("rank_title")) {
				daoDoctorInfo.setRankTitle(jsonObject.getString("rank_title"));
			}
			if (!jsonObject.isNull("poffice_title")) {
				daoDoctorInfo.setPofficeTitle(jsonObject.getString("poffice_title"));
			}
			if (!jsonObject.isNull("office_title")) {
				daoDoctorInfo.setOfficeTitle(jsonObject.getString("office_title"));
			}
			if (!jsonObject.isNull("talk_price_title")) {
				daoDoctorInfo.setTalk_price_title(jsonObject.getString("talk_price_title"));
			}
			if (!jsonObject.isNull("tel_price_title")) {
				daoDoctorInfo.setTel_price_title(jsonObject.getString("tel_price_title"));
			}
			if (!jsonObject.isNull("plus_price_title")) {
				daoDoctorInfo.setPlus_price_title(jsonObject.getString("plus_price_title"));
			}
			if (!jsonObject.isNull("is_lecturer")) {
				daoDoctorInfo.setIs_lecturer(jsonObject.getString("is_lecturer"));
			}
			// Example: "poffice":{"id":"5","title":"X"} fails the scalar check above, so the id is
			// still empty and this block reads id "5" and title "X". A scalar poffice has already
			// set the id, so this block does nothing for it.
			if (TextUtils.isEmpty(daoDoctorInfo.getPofficeId())) { // 如果没有id的话，就看看里面有没有title
				if (!jsonObject.isNull("poffice")) {
					JSONObject jsonObjectPoffice = jsonObject.getJSONObject("poffice");
					if (!jsonObjectPoffice.isNull("title")
							&& !TextUtils.isEmpty(jsonObjectPoffice.getString("title"))) {
						daoDoctorInfo.setPofficeTitle(jsonObjectPoffice.getString("title"));
					}
					if (!jsonObjectPoffice.isNull("id") && !TextUtils.isEmpty(jsonObjectPoffice.getString("id"))) {
						daoDoctorInfo.setPofficeId(jsonObjectPoffice.getString("id"));
					}
				}
			}
			// rank is read as an object whenever present, and its non-empty title and id override
			// the rank_title and rank_id copied above. A rank that is not an object throws, and
			// the method returns null.
			if (!jsonObject.isNull("rank")) {
				JSONObject jsonObjectRank = jsonObject.getJSONObject("rank");
				if (!jsonObjectRank.isNull("title") && !TextUtils.isEmpty(jsonObjectRank.getString("title"))) {
					daoDoctorInfo.setRankTitle(jsonObjectRank.getString("title"));
				}
				if (!jsonObjectRank.isNull("id") && !TextUtils.isEmpty(jsonObjectRank.getString("id"))) {
					daoDoctorInfo.setRankId(jsonObjectRank.getString("id"));
				}
			}
			if (TextUtils.isEmpty(daoDoctorInfo.getOfficeId())) { // 如果没有id的话，就看看里面有没有title
				if (!jsonObject.isNull("office")) {
					JSONObject jsonObjectOffice = jsonObject.getJSONObject("office");
					if (!jsonObjectOffice.isNull("title") && !TextUtils.isEmpty(jsonObjectOffice.getString("title"))) {
						daoDoctorInfo.setOfficeTitle(jsonObjectOffice.getString("title"));
					}
					if (!jsonObjectOffice.isNull("id") && !TextUtils.isEmpty(jsonObjectOffice.getString("id"))) {
						daoDoctorInfo.setOfficeId(jsonObjectOffice.getString("id"));
					}
				}
			}
			// Nested hospitals use hospital_id, not id. A location inside the hospital updates the
			// stored user row with the same user_id, not the doctor row, so that user must already
			// be saved. JSONToUserInfo parses userinfo before doctorinfo.
			if (TextUtils.isEmpty(daoDoctorInfo.getHospitalId())) { // 如果没有id的话，就看看里面有没有title
				if (!jsonObject.isNull("hospital")) {
					JSONObject jsonObjectHospital = jsonObject.getJSONObject("hospital");
					if (!jsonObjectHospital.isNull("title")
							&& !TextUtils.isEmpty(jsonObjectHospital.getString("title"))) {
						daoDoctorInfo.setHospitalTitle(jsonObjectHospital.getString("title"));
					}
					if (!jsonObjectHospital.isNull("hospital_id")
							&& !TextUtils.isEmpty(jsonObjectHospital.getString("hospital_id"))) {
						daoDoctorInfo.setHospitalId(jsonObjectHospital.getString("hospital_id"));
					}
					if (!jsonObjectHospital.isNull("location")) {
						JSONObject jsonObjectLocation = jsonObjectHospital.getJSONObject("location");
						DaoUserInfo daoUserInfo = greenDaoUserInfoRepository.getUserInfo(daoDoctorInfo.getUserId());
						if (!jsonObjectLocation.isNull("province")) {
							JSONObject jsonObjectProvince = jsonObjectLocation.getJSONObject("province");
							if (!jsonObjectProvince.isNull("title")
									&& !TextUtils.isEmpty(jsonObjectProvince.getString("title"))) {
								daoUserInfo.setProvinceTitle(jsonObjectProvince.getString("title"));
							}
							if (!jsonObjectProvince.isNull("code")
									&& !TextUtils.isEmpty(jsonObjectProvince.getString("code"))) {
								daoUserInfo.setProvinceId(jsonObjectProvince.getString("code"));
							}
						}
						if (!jsonObjectLocation.isNull("city")) {
							JSONObject jsonObjectCity = jsonObjectLocation.getJSONObject("city");
							if (!jsonObjectCity.isNull("title")
									&& !TextUtils.isEmpty(jsonObjectCity.getString("title"))) {
								daoUserInfo.setCityTitle(jsonObjectCity.getString("title"));
							}
							if (!jsonObjectCity.isNull("code")
									&& !TextUtils.isEmpty(jsonObjectCity.getString("code"))) {
								daoUserInfo.setCityId(jsonObjectCity.getString("code"));
							}
						}
						greenDaoUserInfoRepository.update(daoUserInfo);
					}
				}
			}
			// Saved last, so the row includes every fallback value resolved above.
			long id = greenDaoDoctorInfoRepository.insertOrReplace(daoDoctorInfo);
			daoDoctorInfo.setId(id);
		} catch (Exception e) {
			daoDoctorInfo = null;
		}
		return daoDoctorInfo;
	}

	/**
	 * Either argument may be null, and each supplies only its own half of the UserInfo. Several
	 * names change on the way: description becomes goodat, plus_enable becomes is_plus_sign, and
	 * the office, poffice, rank and hospital ids and titles go into nested objects reached through
	 * getters.
	 */
	public UserInfo DaoUserInfoToUserInfo(DaoUserInfo daoUserInfo, DaoDoctorInfo daoDoctorInfo) {
		UserInfo userInfo = new UserInfo();
		if (daoUserInfo != null) {
			userInfo.setUserId(daoUserInfo.getUserId());
			userInfo.setDme_enable(daoUserInfo.getDme_enable());
			userInfo.setBirthday(daoUserInfo.getBirthday());
			userInfo.setNickName(daoUserInfo.getUserNameNickname());
			userInfo.setuType(daoUserInfo.getUserType());
			userInfo.setRealName(daoUserInfo.getUserName());
			userInfo.setHead(daoUserInfo.getUserHead());
			userInfo.setTelphone(daoUserInfo.getTelePhone());
			userInfo.setBalance(daoUserInfo.getBalance_fund());
			userInfo.setEmail(daoUserInfo.getEmail());
			userInfo.setGender(daoUserInfo.getGender());
		}
		if (daoDoctorInfo != null) {
			userInfo.getDoctorInfo().setUserId(daoDoctorInfo.getUserId());
			userInfo.getDoctorInfo().setGoodat(daoDoctorInfo.getDescription());
			userInfo.getDoctorInfo().setIs_volunteer(daoDoctorInfo.getIs_volunteer());
			userInfo.getDoctorInfo().setPlus_price_title(daoDoctorInfo.getPlus_price_title());
			userInfo.getDoctorInfo().setIs_plus_sign(daoDoctorInfo.getPlus_enable());
			userInfo.getDoctorInfo().setPlus_price_id(daoDoctorInfo.getPlus_price_id());

			userInfo.getDoctorInfo().getOffice().setTitle(daoDoctorInfo.getOfficeTitle());
			userInfo.getDoctorInfo().getOffice().setId(daoDoctorInfo.getOfficeId());
			userInfo.getDoctorInfo().setTel_enable(daoDoctorInfo.getTel_enable());
			userInfo.getDoctorInfo().setTel_price_title(daoDoctorInfo.getTel_price_title());
			userInfo.getDoctorInfo().setTelPrice(daoDoctorInfo.getTel_price());
			userInfo.getDoctorInfo().setTelPriceId(daoDoctorInfo.getTel_price_id());
			userInfo.getDoctorInfo().setTalk_enable(daoDoctorInfo.getTalk_enable());
			userInfo.getDoctorInfo().setTalk_price_title(daoDoctorInfo.getTalk_price_title());
			userInfo.getDoctorInfo().setTalkPriceId(daoDoctorInfo.getTalk_price_id());
			userInfo.getDoctorInfo().setTalkPrice(daoDoctorInfo.getTalk_price());
			userInfo.getDoctorInfo().setIsVerified(daoDoctorInfo.getIs_verified());
			userInfo.getDoctorInfo().setDoctorId(daoDoctorInfo.getDoctorId());

			userInfo.getDoctorInfo().getPoffice().setTitle(daoDoctorInfo.getPofficeTitle());
			userInfo.getDoctorInfo().getPoffice().setId(daoDoctorInfo.getPofficeId());

			userInfo.getDoctorInfo().getRank().setTitle(daoDoctorInfo.getRankTitle());
			userInfo.getDoctorInfo().getRank().setId(daoDoctorInfo.getRankId());

			userInfo.getDoctorInfo().getHospital().setHospital(daoDoctorInfo.getHospitalTitle());
			userInfo.getDoctorInfo().getHospital().setHospitalId(daoDoctorInfo.getHospitalId());
		}
		return userInfo;
	}

	/**
	 * userinfo is converted and saved before doctorinfo, whose conversion may then update that
	 * saved user's location. The combined UserInfo is built even when both keys are missing, and
	 * it then replaces the one in applicationConstants. A JSONException here returns null and
	 * stores nothing. A part that fails inside its own converter arrives as null.
	 */
	public UserInfo JSONToUserInfo(JSONObject object, Context context) {
		DaoUserInfo daoUserInfo = null;
		DaoDoctorInfo daoDoctorInfo = null;
		UserInfo userInfo = null;
		try {
			if (!object.isNull("userinfo")) {
				JSONObject jsonObjectUserInfo = object.getJSONObject("userinfo");
				daoUserInfo = JSONToDaoUserInfo(jsonObjectUserInfo);
			}
			if (!object.isNull("doctorinfo")) {
				JSONObject jsonObjectDoctor = object.getJSONObject("doctorinfo");
				daoDoctorInfo = JSONToDaoDoctorInfo(jsonObjectDoctor);
			}
			userInfo = DaoUserInfoToUserInfo(daoUserInfo,daoDoctorInfo);
			applicationConstants.setUserInfo(userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Copies each present key as a string, with no conversion. A JSONException is printed and the
	 * partly filled batch is returned.
	 */
	public ImageDisposeBatch JSONToImageDisposeBatch(JSONObject jSONObject, Context context) {
		ImageDisposeBatch imageDisposeBatch = new ImageDisposeBatch();
		try {
			if (!jSONObject.isNull("status")) {
				imageDisposeBatch.setStatus(jSONObject.getString("status"));
			}
			if (!jSONObject.isNull("remark")) {
				imageDisposeBatch.setRemark(jSONObject.getString("remark"));
			}
			if (!jSONObject.isNull("finish_time")) {
				imageDisposeBatch.setFinish_time(jSONObject.getString("finish_time"));
			}
			if (!jSONObject.isNull("doctor_id")) {
				imageDisposeBatch.setDoctor_id(jSONObject.getString("doctor_id"));
			}
			if (!jSONObject.isNull("number")) {
				imageDisposeBatch.setNumber(jSONObject.getString("number"));
			}
			if (!jSONObject.isNull("id")) {
				imageDisposeBatch.setId(jSONObject.getString("id"));
			}
			if (!jSONObject.isNull("update_time")) {
				imageDisposeBatch.setUpdate_time(jSONObject.getString("update_time"));
			}
			if (!jSONObject.isNull("hospital_id")) {
				imageDisposeBatch.setHospital_id(jSONObject.getString("hospital_id"));
			}
			if (!jSONObject.isNull("filming_time")) {
				imageDisposeBatch.setFilming_time(jSONObject.getString("filming_time"));
			}
			if (!jSONObject.isNull("lock_start_time")) {
				imageDisposeBatch.setLock_start_time(jSONObject.getString("lock_start_time"));
			}
			if (!jSONObject.isNull("lock_end_time")) {
				imageDisposeBatch.setLock_end_time(jSONObject.getString("lock_end_time"));
			}
			if (!jSONObject.isNull("is_del")) {
				imageDisposeBatch.setIs_del(jSONObject.getString("is_del"));
			}
			if (!jSONObject.isNull("patient_id")) {
				imageDisposeBatch.setPatient_id(jSONObject.getString("patient_id"));
			}
			if (!jSONObject.isNull("created_time")) {
				imageDisposeBatch.setCreated_time(jSONObject.getString("created_time"));
			}
			if (!jSONObject.isNull("server_time")) {
				imageDisposeBatch.setServer_time(jSONObject.getString("server_time"));
			}
			if (!jSONObject.isNull("is_overtime")) {
				imageDisposeBatch.setIs_overtime(jSONObject.getString("is_overtime"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageDisposeBatch;
	}

	/**
	 * Follows the same pattern as the batch conversion: every present key is copied as a string,
	 * and a JSONException returns the partly filled object.
	 */
	public ImageDisposePatientInfo JSONToImageDisposePatientInfo(JSONObject jSONObject, Context context) {
		ImageDisposePatientInfo imageDisposePatientInfo = new ImageDisposePatientInfo();
		try {
			if (!jSONObject.isNull("birthday")) {
				imageDisposePatientInfo.setBirthday(jSONObject.getString("birthday"));
			}
			if (!jSONObject.isNull("past_treatment_history")) {
				imageDisposePatientInfo.setPast_treatment_history(jSONObject.getString("past_treatment_history"));
			}
			if (!jSONObject.isNull("diabetes_duration")) {
				imageDisposePatientInfo.setDiabetes_duration(jSONObject.getString("diabetes_duration"));
			}
			if (!jSONObject.isNull("BCVA")) {
				imageDisposePatientInfo.setBCVA(jSONObject.getString("BCVA"));
			}
			if (!jSONObject.isNull("doctor_id")) {
				imageDisposePatientInfo.setDoctor_id(jSONObject.getString("doctor_id"));
			}
			if (!jSONObject.isNull("fundus_photography")) {
				imageDisposePatientInfo.setFundus_photography(jSONObject.getString("fundus_photography"));
			}
			if (!jSONObject.isNull("number")) {
				imageDisposePatientInfo.setNumber(jSONObject.getString("number"));
			}
			if (!jSONObject.isNull("id")) {
				imageDisposePatientInfo.setId(jSONObject.getString("id"));
			}
			if (!jSONObject.isNull("IOP")) {
				imageDisposePatientInfo.setIOP(jSONObject.getString("IOP"));
			}
			if (!jSONObject.isNull("best_vision_correction")) {
				imageDisposePatientInfo.setBest_vision_correction(jSONObject.getString("best_vision_correction"));
			}
			if (!jSONObject.isNull("hospital_id")) {
				imageDisposePatientInfo.setHospital_id(jSONObject.getString("hospital_id"));
			}
			if (!jSONObject.isNull("medication_history")) {
				imageDisposePatientInfo.setMedication_history(jSONObject.getString("medication_history"));
			}
			if (!jSONObject.isNull("gender")) {
				imageDisposePatientInfo.setGender(jSONObject.getString("gender"));
			}
			if (!jSONObject.isNull("front_section_slit_lamp_photography")) {
				imageDisposePatientInfo
						.setFront_section_slit_lamp_photography(jSONObject.getString("front_section_slit_lamp_photography"));
			}
			if (!jSONObject.isNull("past_glycemic_control")) {
				imageDisposePatientInfo.setPast_glycemic_control(jSONObject.getString("past_glycemic_control"));
			}
			if (!jSONObject.isNull("created_time")) {
				imageDisposePatientInfo.setCreated_time(jSONObject.getString("created_time"));
			}
			if (!jSONObject.isNull("hbA1c")) {
				imageDisposePatientInfo.setHbA1c(jSONObject.getString("hbA1c"));
			}
			if (!jSONObject.isNull("age")) {
				imageDisposePatientInfo.setAge(jSONObject.getString("age"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageDisposePatientInfo;
	}

	/**
	 * Builds six labelled records in fixed order: the review time, four reading sections and the
	 * processing opinion. Each title is always set. Each text is built from coded fields through
	 * getB2 (joins with " | "), getB3 (quadrant codes) and getB5 (joins with newlines). A null
	 * jSONObject passes every guard and gives six records with empty text. Any exception stops
	 * work silently and returns the records already added.
	 */
	public List<ImageDisposeRecord> JSONToImageDisposeRecord(JSONObject jSONObject, Context context) {
		List<ImageDisposeRecord> imageDisposeRecords = new ArrayList<>();
		try {
			// 定期复查时间
			ImageDisposeRecord imageDisposeRecord = new ImageDisposeRecord();
			imageDisposeRecord.setTitle(context.getString(R.string.image_dispose_record_regularly_review_time));
			// Only "12", "6" and "3" pick a text, from the 1year, 6month and 3month resources. Any
			// other value leaves the text empty.
			String b = "";
			if (jSONObject != null && !jSONObject.isNull("periodic_review")) {
				String periodic_review = jSONObject.getString("periodic_review");
				if (periodic_review.equals("12")) {
					b = context.getString(R.string.image_dispose_processing_opinion_regular_review_time_1year);
				}
				if (periodic_review.equals("6")) {
					b = context.getString(R.string.image_dispose_processing_opinion_regular_review_time_6month);
				}
				if (periodic_review.equals("3")) {
					b = context.getString(R.string.image_dispose_processing_opinion_regular_review_time_3month);
				}
			}
			imageDisposeRecord.setText(b);
			imageDisposeRecords.add(imageDisposeRecord);
			// 患者可见病变1/4
			imageDisposeRecord = new ImageDisposeRecord();
			imageDisposeRecord.setTitle(context.getString(R.string.image_dispose_image_read_piece_can_see_a));
			b = "";
			// Each finding whose value is exactly "200" adds its label; other values are ignored.
			// With ma "200", he "100" and cw "200", the text is the ma label, the separator, then
			// the cw label.
			if (jSONObject != null && !jSONObject.isNull("ma")) {
				String ma = jSONObject.getString("ma");
				if (!TextUtils.isEmpty(ma) && ma.equals("200")) {
					b = getB2(b, context.getString(R.string.ma));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("he")) {
				String he = jSONObject.getString("he");
				if (!TextUtils.isEmpty(he) && he.equals("200")) {
					b = getB2(b, context.getString(R.string.he));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("cw")) {
				String cw = jSONObject.getString("cw");
				if (!TextUtils.isEmpty(cw) && cw.equals("200")) {
					b = getB2(b, context.getString(R.string.cw));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("nve")) {
				String nve = jSONObject.getString("nve");
				if (!TextUtils.isEmpty(nve) && nve.equals("200")) {
					b = getB2(b, context.getString(R.string.nve));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("vh")) {
				String vh = jSONObject.getString("vh");
				if (!TextUtils.isEmpty(vh) && vh.equals("200")) {
					b = getB2(b, context.getString(R.string.vh));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("retinal_bleeding_before")) {
				String retinal_bleeding_before = jSONObject.getString("retinal_bleeding_before");
				if (!TextUtils.isEmpty(retinal_bleeding_before) && retinal_bleeding_before.equals("200")) {
					b = getB2(b, context.getString(R.string.retinal_hemorrhage_before));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("nvd")) {
				String nvd = jSONObject.getString("nvd");
				if (!TextUtils.isEmpty(nvd) && nvd.equals("200")) {
					b = getB2(b, context.getString(R.string.nvd));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("fiber_organization")) {
				String fiber_organization = jSONObject.getString("fiber_organization");
				if (!TextUtils.isEmpty(fiber_organization) && fiber_organization.equals("200")) {
					b = getB2(b, context.getString(R.string.fiber_machine_is_changed));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("trd")) {
				String trd = jSONObject.getString("trd");
				if (!TextUtils.isEmpty(trd) && trd.equals("200")) {
					b = getB2(b, context.getString(R.string.trd));
				}
			}
			imageDisposeRecord.setText(b);
			imageDisposeRecords.add(imageDisposeRecord);
			// 眼底图像看片2/4
			imageDisposeRecord = new ImageDisposeRecord();
			imageDisposeRecord.setTitle(context.getString(R.string.image_dispose_image_read_piece_can_see_b));
			b = "";
			// Each of the three findings goes through getB3, which accepts "1" to "4" and ignores
			// other values. Matches are joined with the separator in the form title：quadrant text.
			if (jSONObject != null && !jSONObject.isNull("twenty_bleeding")) {
				String twenty_bleeding = jSONObject.getString("twenty_bleeding");
				String title = context.getString(R.string.image_dispose_image_read_piece_can_see_b_hemorrhagic_spot);
				b = getB3(b, twenty_bleeding, title, context);
			}
			if (jSONObject != null && !jSONObject.isNull("venous_beading")) {
				String venous_beading = jSONObject.getString("venous_beading");
				String title = context.getString(R.string.image_dispose_image_read_piece_can_see_b_intravenous_beads);
				b = getB3(b, venous_beading, title, context);
			}
			if (jSONObject != null && !jSONObject.isNull("irma")) {
				String irma = jSONObject.getString("irma");
				String title = context.getString(R.string.image_dispose_image_read_piece_can_see_b_irma);
				b = getB3(b, irma, title, context);
			}
			imageDisposeRecord.setText(b);
			imageDisposeRecords.add(imageDisposeRecord);
			// 眼底图像看片3/4
			imageDisposeRecord = new ImageDisposeRecord();
			imageDisposeRecord.setTitle(context.getString(R.string.image_dispose_image_read_piece_can_see_c));
			b = "";
			// Only "100", "200" and "300" produce a line. The result replaces b, which is empty at
			// this point.
			if (jSONObject != null && !jSONObject.isNull("dme")) {
				String dme = jSONObject.getString("dme");
				if (!TextUtils.isEmpty(dme)) {
					if (dme.equals("100")) {
						b = context.getString(R.string.image_dispose_image_read_piece_can_see_c_clinical_significance_dme) + "："
								+ context.getString(R.string.image_dispose_image_read_piece_can_see_c_light);
					} else if (dme.equals("200")) {
						b = context.getString(R.string.image_dispose_image_read_piece_can_see_c_clinical_significance_dme) + "："
								+ context.getString(R.string.image_dispose_image_read_piece_can_see_c_middle);
					} else if (dme.equals("300")) {
						b = context.getString(R.string.image_dispose_image_read_piece_can_see_c_clinical_significance_dme) + "："
								+ context.getString(R.string.image_dispose_image_read_piece_can_see_c_heavy);
					}
				}
			}
			imageDisposeRecord.setText(b);
			imageDisposeRecords.add(imageDisposeRecord);
			// 第一印象4/4
			imageDisposeRecord = new ImageDisposeRecord();
			imageDisposeRecord.setTitle(context.getString(R.string.image_dispose_first_impression));
			b = "";
			// For ndr, "100" picks the off text and "200" the on text. b is still empty here, so
			// any other non-empty value leaves it empty.
			if (jSONObject != null && !jSONObject.isNull("ndr")) {
				String ndr = jSONObject.getString("ndr");
				String ndr_demp = "";
				if (!TextUtils.isEmpty(ndr)) {
					if (ndr.equals("100")) {
						ndr_demp = context.getString(R.string.image_dispose_first_impression_ndr) + "："
								+ context.getString(R.string.image_dispose_first_impression_ndr_off);
					} else if (ndr.equals("200")) {
						ndr_demp = context.getString(R.string.image_dispose_first_impression_ndr) + "："
								+ context.getString(R.string.image_dispose_first_impression_ndr_on);
					}
					b = getB2(b, ndr_demp);
				}
				
			}
			// nvg reuses the ndr off and on resources for its value text.
			if (jSONObject != null && !jSONObject.isNull("nvg")) {
				String nvg = jSONObject.getString("nvg");
				String nvg_demp = "";
				if (!TextUtils.isEmpty(nvg)) {
					if (nvg.equals("100")) {
						nvg_demp = context.getString(R.string.image_dispose_first_impression_nvg) + "："
								+ context.getString(R.string.image_dispose_first_impression_ndr_off);
					} else if (nvg.equals("200")) {
						nvg_demp = context.getString(R.string.image_dispose_first_impression_nvg) + "："
								+ context.getString(R.string.image_dispose_first_impression_ndr_on);
					}
					b = getB2(b, nvg_demp);
				}
			}
			// ndr_dme codes "1" to "6" each pick one stage text, joined to earlier lines with a
			// newline through getB5. nvg_dme below uses codes "1" to "4" and the " | " separator
			// instead.
			if (jSONObject != null && !jSONObject.isNull("ndr_dme")) {
				String ndr_dme = jSONObject.getString("ndr_dme");
				if (!TextUtils.isEmpty(ndr_dme)) {
					String title = context.getString(R.string.image_dispose_first_impression_dme_domestic_stage);
					String ndr_dme_demp = "";
					if (ndr_dme.equals("1")) {
						ndr_dme_demp = title + "："
								+ context.getString(R.string.image_dispose_first_impression_bdri);
					} else if (ndr_dme.equals("2")) {
						ndr_dme_demp = title + "："
								+ context.getString(R.string.image_dispose_first_impression_bdrii);
					} else if (ndr_dme.equals("3")) {
						ndr_dme_demp = title + "："
								+ context.getString(R.string.image_dispose_first_impression_bdriii);
					} else if (ndr_dme.equals("4")) {
						ndr_dme_demp =title + "："
								+ context.getString(R.string.image_dispose_first_impression_pdriv);
					} else if (ndr_dme.equals("5")) {
						ndr_dme_demp = title + "："
								+ context.getString(R.string.image_dispose_first_impression_pdrv);
					} else if (ndr_dme.equals("6")) {
						ndr_dme_demp = title + "："
								+ context.getString(R.string.image_dispose_first_impression_pdrvi);
					}
					b = getB5(b, ndr_dme_demp);
				}
			}
			if (jSONObject != null && !jSONObject.isNull("nvg_dme")) {
				String nvg_dme = jSONObject.getString("nvg_dme");
				if (!TextUtils.isEmpty(nvg_dme)) {
					String title = context.getString(R.string.image_dispose_first_impression_dme_abroad_in_installment);
					String nvg_dme_demp = "";
					if (nvg_dme.equals("1")) {
						nvg_dme_demp = title + "："
								+ context.getString(R.string.image_dispose_first_impression_npdr);
					} else if (nvg_dme.equals("2")) {
						nvg_dme_demp =title + "："
								+ context.getString(R.string.image_dispose_first_impression_ppdr);
					} else if (nvg_dme.equals("3")) {
						nvg_dme_demp = title + "："
								+ context.getString(R.string.image_dispose_first_impression_pdr);
					} else if (nvg_dme.equals("4")) {
						nvg_dme_demp =title + "："
								+ context.getString(R.string.image_dispose_first_impression_spdr);
					}
					b = getB2(b, nvg_dme_demp);
				}
			}
			imageDisposeRecord.setText(b);
			imageDisposeRecords.add(imageDisposeRecord);
			// 处理意见
			imageDisposeRecord = new ImageDisposeRecord();
			imageDisposeRecord.setTitle(context.getString(R.string.image_dispose_processing_opinion));
			b = "";
			// Each list receives the labels getB6OdOs finds for its side. The two lists are
			// compared below to find labels present on both sides.
			List<String> b6TempOd = new ArrayList<>();
			List<String> b6TempOs = new ArrayList<>();
			// The od and os values are JSON objects encoded as strings, which getB6OdOs parses.
			// The od line is written first, and the os line is joined to it with a newline.
			if (jSONObject != null && !jSONObject.isNull("od")) {
				String od = jSONObject.getString("od");
				if (!TextUtils.isEmpty(od)) {
					String od_demp = getB6OdOs(od, context, b6TempOd);
					if (!TextUtils.isEmpty(od_demp)) {
						b = context.getString(R.string.image_dispose_processing_opinion_od) + "："
								+ od_demp;
					}
				}
			}
			if (jSONObject != null && !jSONObject.isNull("os")) {
				String os = jSONObject.getString("os");
				if (!TextUtils.isEmpty(os)) {
					String os_demp = getB6OdOs(os, context, b6TempOs);
					if (!TextUtils.isEmpty(os_demp)) {
						if (!TextUtils.isEmpty(b)) {
							b = b + "\n"
									+ context.getString(R.string.image_dispose_processing_opinion_os) + "："
									+ os_demp;
						} else {
							b = context.getString(R.string.image_dispose_processing_opinion_os) + "："
									+ os_demp;
						}
					}
				}
			}
			String odos_demp = "";
			// Runs only when both sides found labels. Labels are taken in os order when they also
			// appear in od: od with keys 1 and 4 and os with keys 4 and 5 put only the key 4 label
			// on the binoculus line. Shared labels also stay in the od and os lines.
			if (b6TempOd.size() != 0 && b6TempOs.size() != 0) {
				for (String b6Temp : b6TempOs) {
					if (b6TempOd.contains(b6Temp)) {
						odos_demp =getB2(odos_demp, b6Temp);
					}
				}
				if (!TextUtils.isEmpty(odos_demp)) {
					if (!TextUtils.isEmpty(b)) {
						b = b + "\n"
								+ context.getString(R.string.binoculus) + "："
								+ odos_demp;
					} else {
						b = context.getString(R.string.binoculus) + "："
								+ odos_demp;
					}
				}
			}
			// Extra checks follow the same "200" rule and are joined with the separator. The
			// finished list becomes one prefixed line, added to b after a newline, or it becomes b
			// itself when b is still empty.
			String added_check = "";
			if (jSONObject != null && !jSONObject.isNull("ffa")) {
				String ffa = jSONObject.getString("ffa");
				if (!TextUtils.isEmpty(ffa) && ffa.equals("200")) {
					added_check = getB2(added_check, context.getString(R.string.image_dispose_processing_opinion_added_check_ffa));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("oct")) {
				String oct = jSONObject.getString("oct");
				if (!TextUtils.isEmpty(oct) && oct.equals("200")) {
					added_check = getB2(added_check, context.getString(R.string.image_dispose_processing_opinion_added_check_oct));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("b_mode_ultrasonography")) {
				String b_mode_ultrasonography = jSONObject.getString("b_mode_ultrasonography");
				if (!TextUtils.isEmpty(b_mode_ultrasonography) && b_mode_ultrasonography.equals("200")) {
					added_check = getB2(added_check, context.getString(R.string.image_dispose_processing_opinion_added_check_b_ultrasound));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("vep")) {
				String vep = jSONObject.getString("vep");
				if (!TextUtils.isEmpty(vep) && vep.equals("200")) {
					added_check = getB2(added_check, context.getString(R.string.image_dispose_processing_opinion_added_check_vep));
				}
			}
			if (jSONObject != null && !jSONObject.isNull("erg")) {
				String erg = jSONObject.getString("erg");
				if (!TextUtils.isEmpty(erg) && erg.equals("200")) {
					added_check = getB2(added_check, context.getString(R.string.image_dispose_processing_opinion_added_check_erg));
				}
			}
			if (!TextUtils.isEmpty(added_check)) {
				if (!TextUtils.isEmpty(b)) {
					b = b
							+ "\n"
							+ context.getString(R.string.image_dispose_processing_opinion_added_check)
							+ "：" + added_check;
				} else {
					b = context.getString(R.string.image_dispose_processing_opinion_added_check)
							+ "：" + added_check;
				}
			}
			// Free text from more is appended unchanged, on its own line after any earlier
			// content.
			if (jSONObject != null && !jSONObject.isNull("more")) {
				String more = jSONObject.getString("more");
				if (!TextUtils.isEmpty(more)) {
					if (!TextUtils.isEmpty(b)) {
						b = b
								+ "\n"
								+ context.getString(R.string.image_dispose_processing_opinion_added_check_more)
								+ "：" + more;
					} else {
						b = context.getString(R.string.image_dispose_processing_opinion_added_check_more)
								+ "：" + more;
					}
				}
			}
			// The opinion record is added last, so it is the sixth entry when no exception
			// occurred.
			imageDisposeRecord.setText(b);
			imageDisposeRecords.add(imageDisposeRecord);
		} catch (Exception e) {
		}
		return imageDisposeRecords;
	}

	/**
	 * Appends title to b, with SEPARATOR between them only when b already has text. "" and "A"
	 * give "A", then "A" and "B" give "A | B". An empty title after a non-empty b still adds the
	 * separator.
	 */
	private String getB2(String b, String title) {
		if (TextUtils.isEmpty(b)) {
			b = b + title;
		} else {
			b = b + SEPARATOR
					+ title;
		}
		return b;
	}
	/**
	 * Works like getB2 but joins with a newline, so each label sits on its own line.
	 */
	private String getB5(String b, String title) {
		if (TextUtils.isEmpty(b)) {
			b = b + title;
		} else {
			b = b + "\n"
					+ title;
		}
		return b;
	}

	/**
	 * Maps a quadrant code to title：text and appends it through getB2. Codes "1" to "4" pick the
	 * quadrant_1 to quadrant_4 resources. An empty or unknown code returns b unchanged: for b "X",
	 * code "2" gives "X | " followed by the title and the quadrant_2 text, and code "7" gives "X".
	 */
	private String getB3(String b, String type, String title, Context context) {
		if (!TextUtils.isEmpty(type)) {
			String b_temp = "";
			if (type.equals("1")) {
				b_temp = title + "："
						+ context.getString(R.string.image_dispose_image_read_piece_can_see_b_quadrant_1);
			} else if (type.equals("2")) {
				b_temp = title + "："
						+ context.getString(R.string.image_dispose_image_read_piece_can_see_b_quadrant_2);
			} else if (type.equals("3")) {
				b_temp = title + "："
						+ context.getString(R.string.image_dispose_image_read_piece_can_see_b_quadrant_3);
			} else if (type.equals("4")) {
				b_temp = title + "："
						+ context.getString(R.string.image_dispose_image_read_piece_can_see_b_quadrant_4);
			}
			if (!TextUtils.isEmpty(b_temp)) {
				b = getB2(b, b_temp);
			}
		}
		return b;
	}

	/**
	 * Parses one side's value as a JSON object with keys "1" to "5". Each key whose value is "1"
	 * appends its label to the returned text and also adds it to b6Temps, a list the caller owns.
	 * A parse failure returns the text built so far, and the list keeps any labels already added.
	 */
	private String getB6OdOs(String od, Context context, List<String> b6Temps) {
		String od_demp = "";
		try {
			JSONObject jsonObjectOd = new JSONObject(od);
			if (!jsonObjectOd.isNull("1")) {
				String od1 = jsonObjectOd.getString("1");
				if (!TextUtils.isEmpty(od1) && od1.equals("1")) {
					od_demp = getB2(od_demp, context.getString(R.string.image_dispose_processing_opinion_od_prp));
					b6Temps.add(context.getString(R.string.image_dispose_processing_opinion_od_prp));
				}
			}
			if (!jsonObjectOd.isNull("2")) {
				String od2 = jsonObjectOd.getString("2");
				if (!TextUtils.isEmpty(od2) && od2.equals("1")) {
					od_demp =getB2(od_demp, context.getString(R.string.image_dispose_processing_opinion_od_macular_photocoagulation));
					b6Temps.add(context.getString(R.string.image_dispose_processing_opinion_od_macular_photocoagulation));
				}
			}
			if (!jsonObjectOd.isNull("3")) {
				String od3 = jsonObjectOd.getString("3");
				if (!TextUtils.isEmpty(od3) && od3.equals("1")) {
					od_demp = getB2(od_demp, context.getString(R.string.image_dispose_processing_opinion_od_prp_macular_photocoagulation));
					b6Temps.add(context.getString(R.string.image_dispose_processing_opinion_od_prp_macular_photocoagulation));
				}
			}
			if (!jsonObjectOd.isNull("4")) {
				String od4 = jsonObjectOd.getString("4");
				if (!TextUtils.isEmpty(od4) && od4.equals("1")) {
					od_demp = getB2(od_demp, context.getString(R.string.image_dispose_processing_opinion_od_vegf));
					b6Temps.add(context.getString(R.string.image_dispose_processing_opinion_od_vegf));
				}
			}
			if (!jsonObjectOd.isNull("5")) {
				String od5 = jsonObjectOd.getString("5");
				if (!TextUtils.isEmpty(od5) && od5.equals("1")) {
					od_demp =  getB2(od_demp, context.getString(R.string.image_dispose_processing_opinion_od_ppv));
					b6Temps.add(context.getString(R.string.image_dispose_processing_opinion_od_ppv));
				}
			}
		} catch (Exception e) {
		}
		return od_demp;
	}

	/**
	 * Makes a stable partition: contacts with a non-empty userNameRank come first, then those
	 * without one, each group in input order. Input [a with rank "li", b with empty rank, c with
	 * rank "wang"] gives [a, c, b]. No sorting happens here.
	 */
	public List<Contact> Contacts2ToContacts(List<com.melraro.greenrobot.dao.Contact> contact2List) {
		List<Contact> contactList = new ArrayList<Contact>();
		List<Contact> contactList_demp = new ArrayList<Contact>();
		for (int i = 0; i < contact2List.size(); i++) {
			String userNameRank = contact2List.get(i).getUserNameRank();
			if (TextUtils.isEmpty(userNameRank)) {
				contactList_demp.add(formatContact2ToContact(contact2List.get(i)));
			} else {
				contactList.add(formatContact2ToContact(contact2List.get(i)));
			}
		}
		contactList.addAll(contactList_demp);
		return contactList;
	}

	/**
	 * Copies the stored row field by field. The talk_enable and tel_enable strings become the
	 * order and book booleans through UtilsMy.getBoolean.
	 */
	public Contact formatContact2ToContact(com.melraro.greenrobot.dao.Contact contact2) {
		Contact contact = new Contact();
		contact.setUserId(contact2.getUserId());
		contact.setImage(contact2.getImage());
		contact.setUserName(contact2.getUserName());
		contact.setProvinceId(contact2.getProvinceId());
		contact.setCityId(contact2.getCityId());
		contact.setUserType(contact2.getUserType());
		contact.setHospital(contact2.getHospital());
		contact.setAge(contact2.getAge());
		contact.setIsBuy(contact2.getIsBuy());
		contact.setPrice(contact2.getPrice());
		contact.setProvince_title(contact2.getProvince_title());
		contact.setCity_title(contact2.getCity_title());
		contact.setOffice(contact2.getOffice());
		contact.setRank(contact2.getRank());
		contact.setTel_price(contact2.getTel_price());
		contact.setDescription(contact2.getDescription());
		contact.setIs_verified(contact2.getIs_verified());
		contact.setIs_volunteer(contact2.getIs_volunteer());
		contact.setRemark(contact2.getRemark());
		contact.setOrder(UtilsMy.getBoolean(contact2.getTalk_enable()));
		contact.setBook(UtilsMy.getBoolean(contact2.getTel_enable()));
		return contact;
	}

	/**
	 * Parses each element into a contact; an exception stops the loop but keeps the contacts
	 * parsed before it. All parsed contacts are then converted to rows tagged with the login id
	 * and saved in one transaction, even when parsing stopped early, and the list is returned.
	 */
	public List<Contact> JSONToContactsDoctor(JSONArray jSONArray) {
		List<Contact> contactList = new ArrayList<Contact>();
		try {
			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject jSONObject = jSONArray.getJSONObject(i);
				Contact contact = JSONToContactDoctor(jSONObject);
				contactList.add(contact);
			}
		} catch (Exception e) {
		}
		List<com.melraro.greenrobot.dao.Contact> contact2List = new ArrayList<com.melraro.greenrobot.dao.Contact>();
		for (int i = 0; i < contactList.size(); i++) {
			com.melraro.greenrobot.dao.Contact contact2 = formatContactToContact2(contactList.get(i));
			contact2List.add(contact2);
		}
		greenDaoContactRepository.insertOrReplaceInTx(contact2List);
		return contactList;
	}

	/**
	 * Refreshes the login id field when it is empty, and the new value stays for later calls.
	 * userNameRank is the pinyin of the remark, or of the user name when the remark is empty. It
	 * is an empty string instead when the first character formats to empty or to a number. The
	 * order and book booleans are stored back as "200" for true and "100" for false.
	 */
	public com.melraro.greenrobot.dao.Contact formatContactToContact2(Contact contact) {
		if (TextUtils.isEmpty(loginUserId)) {
			loginUserId = MyApplication.loginUserId;
		}
		com.melraro.greenrobot.dao.Contact contact2 = new com.melraro.greenrobot.dao.Contact();
		{
			contact2.setLoginUserId(loginUserId);
			contact2.setUserId(contact.getUserId());
			contact2.setImage(contact.getImage());
			contact2.setUserName(contact.getUserName());
			String userName = contact.getRemark();
			if (TextUtils.isEmpty(userName)) {
				userName = contact.getUserName();
			}
			String userNameDemp = null;
			if (!TextUtils.isEmpty(userName)) {
				// Only the first character is tested, although the whole name is converted below.
				userNameDemp = StringUtil.format(userName.substring(0, 1));
			}
			if (TextUtils.isEmpty(userNameDemp) || StringUtil.isNumber(userNameDemp)) {
				userName = "";
				userNameDemp = "";
				contact2.setUserNameRank(userNameDemp);
			}
			if (!TextUtils.isEmpty(userName)) {
				userName = PingYinUtil.getPingYin(userName);
				contact2.setUserNameRank(userName);
			}
			contact2.setProvinceId(contact.getProvinceId());
			contact2.setCityId(contact.getCityId());
			contact2.setUserType(contact.getUserType());
			contact2.setHospital(contact.getHospital());
			contact2.setAge(contact.getAge());
			contact2.setIsBuy(contact.getIsBuy());
			contact2.setPrice(contact.getPrice());
			contact2.setProvince_title(contact.getProvince_title());
			contact2.setCity_title(contact.getCity_title());
			contact2.setOffice(contact.getOffice());
			contact2.setRank(contact.getRank());
			contact2.setTel_price(contact.getTel_price());
			contact2.setDescription(contact.getDescription());
			contact2.setIs_verified(contact.getIs_verified());
			contact2.setIs_volunteer(contact.getIs_volunteer());
			contact2.setRemark(contact.getRemark());
			contact2.setTalk_enable(contact.isOrder() ? "200" : "100");
			contact2.setTel_enable(contact.isBook() ? "200" : "100");
		}
		return contact2;
	}

	/**
	 * Fills a contact from a flat doctor object and skips empty strings. Prices, office and the
	 * order and book flags are not read here. Any exception stops reading and returns what was
	 * filled.
	 */
	public Contact JSONToContactDoctor(JSONObject jSONObject) {
		Contact contact = new Contact();
		try {
			{
				if (!jSONObject.isNull("realname")) {
					String realname = jSONObject.getString("realname");
					if (!TextUtils.isEmpty(realname)) {
						contact.setUserName(realname);
					}
				}
				if (!jSONObject.isNull("city")) {
					String city = jSONObject.getString("city");
					if (!TextUtils.isEmpty(city)) {
						contact.setCityId(city);
					}
				}
				if (!jSONObject.isNull("utype")) {
					String utype = jSONObject.getString("utype");
					if (!TextUtils.isEmpty(utype)) {
						contact.setUserType(utype);
					}
				}
				if (!jSONObject.isNull("user_id")) {
					String user_id = jSONObject.getString("user_id");
					if (!TextUtils.isEmpty(user_id)) {
						contact.setUserId(user_id);
					}
				}
				if (!jSONObject.isNull("province")) {
					String province = jSONObject.getString("province");
					if (!TextUtils.isEmpty(province)) {
						contact.setProvinceId(province);
					}
				}
				if (!jSONObject.isNull("head")) {
					String head = jSONObject.getString("head");
					if (!TextUtils.isEmpty(head)) {
						contact.setImage(head);
					}
				}
				if (!jSONObject.isNull("age")) {
					String age = jSONObject.getString("age");
					if (!TextUtils.isEmpty(age)) {
						contact.setAge(age);
					}
				}
				if (!jSONObject.isNull("province_title")) {
					String province_title = jSONObject.getString("province_title");
					if (!TextUtils.isEmpty(province_title)) {
						contact.setProvince_title(province_title);
					}
				}
				if (!jSONObject.isNull("city_title")) {
					String city_title = jSONObject.getString("city_title");
					if (!TextUtils.isEmpty(city_title)) {
						contact.setCity_title(city_title);
					}
				}
				if (!jSONObject.isNull("remark")) {
					String remark = jSONObject.getString("remark");
					if (!TextUtils.isEmpty(remark)) {
						contact.setRemark(remark);
					}
				}
			}
		} catch (Exception e) {
		}
		return contact;
	}

	/**
	 * Each element yields both a Contact and a Userinfo. Non-null Userinfo objects are saved
	 * together through UserInfoManager.save once the whole array is read. An exception skips that
	 * save, yet the contacts parsed before it are still converted and saved in one transaction
	 * below.
	 */
	public List<Contact> JSONToContactPatient(JSONArray jSONArray) {
		List<Contact> contactList = new ArrayList<Contact>();
		List<Userinfo> userinfoList = new ArrayList<>();
		try {
			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject jSONObject = jSONArray.getJSONObject(i);
				Contact contact = JSONToContactPatient(jSONObject);
				contactList.add(contact);
				Userinfo userinfo = JSONToUserinfoPatient(jSONObject);
				if (userinfo != null) {
					userinfoList.add(userinfo);
				}
			}
			UserInfoManager.save(context, userinfoList);
		} catch (Exception e) {
		}
		List<com.melraro.greenrobot.dao.Contact> contact2List = new ArrayList<com.melraro.greenrobot.dao.Contact>();
		for (int i = 0; i < contactList.size(); i++) {
			com.melraro.greenrobot.dao.Contact contact2 = formatContactToContact2(contactList.get(i));
			contact2List.add(contact2);
		}
		greenDaoContactRepository.insertOrReplaceInTx(contact2List);
		return contactList;
	}

	/**
	 * Tries Jackson on the userinfo text first and reads fields by hand only when that returns
	 * null. If userinfo is missing, the result is null. In the manual path a missing key throws
	 * after the new object exists, so a partly filled Userinfo is returned rather than null. The
	 * doctorinfo branch needs hospital, poffice, office and rank objects, each with a title.
	 */
	public Userinfo JSONToUserinfoPatient(JSONObject jSONObject) {
		Userinfo userinfo = null;
		try {
			userinfo = JSONUtil.format(jSONObject.getString("userinfo"), Userinfo.class);
			if (userinfo == null) {
				userinfo = new Userinfo();
				userinfo.setUser_id(jSONObject.getJSONObject("userinfo").getString("user_id"));
				userinfo.setHead(jSONObject.getJSONObject("userinfo").getString("head"));
				userinfo.setRealname(jSONObject.getJSONObject("userinfo").getString("realname"));
				userinfo.setUtype(jSONObject.getJSONObject("userinfo").getString("utype"));
				if (!jSONObject.getJSONObject("userinfo").isNull("doctorinfo")) {
					userinfo.setHospital(
							jSONObject.getJSONObject("userinfo").getJSONObject("doctorinfo").getJSONObject("hospital")
									.getString("title"));
					userinfo.setPoffice(jSONObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
							.getJSONObject("poffice").getString("title"));
					userinfo.setOffice(jSONObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
							.getJSONObject("office").getString("title"));
					userinfo.setRank(jSONObject.getJSONObject("userinfo").getJSONObject("doctorinfo").getJSONObject("rank")
							.getString("title"));
				}
			}
		} catch (Exception e) {
		}
		return userinfo;
	}

	/**
	 * Reads a patient entry wrapped in userinfo. Age is computed by DatetimeUtil.getAge from a
	 * non-empty birthday and suffixed with 岁. Province and city codes are set only when both
	 * location objects exist. is_buy comes from the outer object, and only when doctorinfo has a
	 * hospital. Any exception, including a non-numeric price or unit, ends reading and returns the
	 * partial contact.
	 */
	public Contact JSONToContactPatient(JSONObject jsonObject) {
		Contact contact = new Contact();
		try {
			{
				if (!jsonObject.isNull("userinfo")) {
					JSONObject object = jsonObject.getJSONObject("userinfo");
					if (!jsonObject.getJSONObject("userinfo").isNull("user_id")) {
						contact.setUserId(jsonObject.getJSONObject("userinfo").getString("user_id"));
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("realname")) {
						contact.setUserName(jsonObject.getJSONObject("userinfo").getString("realname"));
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("birthday")) {
						if (StringUtil.isNotEmpty(jsonObject.getJSONObject("userinfo").getString("birthday"))) {
							contact.setAge(DatetimeUtil.getAge(jsonObject.getJSONObject("userinfo").getString("birthday")) + "岁");
						}
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("head")) {
						contact.setImage(jsonObject.getJSONObject("userinfo").getString("head"));
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("location")
							&& !jsonObject.getJSONObject("userinfo").getJSONObject("location").isNull("city")
							&& !jsonObject.getJSONObject("userinfo").getJSONObject("location").isNull("province")) {
						String provinceId = jsonObject.getJSONObject("userinfo").getJSONObject("location")
								.getJSONObject("province").getString("code");
						String cityId = jsonObject.getJSONObject("userinfo").getJSONObject("location")
								.getJSONObject("city").getString("code");
						contact.setProvinceId(provinceId);
						contact.setCityId(cityId);
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("utype")) {
						contact.setUserType(jsonObject.getJSONObject("userinfo").getString("utype"));
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("doctorinfo")) {
						if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("hospital")) {
							contact.setHospital(
									jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").getJSONObject("hospital")
											.getString("title"));
							contact.setIsBuy(jsonObject.getString("is_buy"));
						}
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("doctorinfo")) {
						if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("description")) {
							contact.setDescription(jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
									.getString("description"));
						}
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("doctorinfo")) {
						if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("is_verified")) {
							contact.setIs_verified(jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
									.getString("is_verified"));
						}
					}
					// The rank must be set before the office block below, which prefixes the
					// office with it.
					if (!jsonObject.getJSONObject("userinfo").isNull("doctorinfo")) {
						if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("rank")) {
							if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").getJSONObject("rank")
									.isNull("title")) {
								contact.setRank(
										jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").getJSONObject("rank")
												.getString("title"));
							}
						}
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("doctorinfo")) {
						if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("is_volunteer")) {
							String is_volunteer = jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
									.getString("is_volunteer");
							contact.setIs_volunteer(is_volunteer);
						}
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("doctorinfo")) {
						if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("office")) {
							if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").getJSONObject("office")
									.isNull("title")) {
								String office = jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
										.getJSONObject("office").getString("title");
								String rank = contact.getRank();
								// StringUtil.checkStr decides whether the rank is used. Rank "A"
								// with office "B" gives "A(B)"; otherwise the result is "(B)".
								if (StringUtil.checkStr(rank)) {
									contact.setOffice(rank + "(" + office + ")");
								} else {
									contact.setOffice("(" + office + ")");
								}
							}
						}
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("doctorinfo")) {
						if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("talk_price")) {
							if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("talk_unit")) {
								String price = jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
										.getString("talk_price");
								String unit = jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
										.getString("talk_unit");
								// DecimalFormat("##0") rounds the price to a whole number, and the
								// unit is divided by 100 with integer division. talk_price "29.6"
								// with talk_unit "300" gives 30 and 3, and a unit of "250" gives
								// 2.
								String priceStr = "<font color='#92d432'><b>"
										+ (new DecimalFormat("##0").format(Float.parseFloat(price)))
										+ "</b></font>元/" + Integer.parseInt(unit) / 100 + "天";
								contact.setPrice(priceStr);
							}
						}
					}
					if (!jsonObject.getJSONObject("userinfo").isNull("doctorinfo")) {
						if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("tel_price")) {
							if (!jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo").isNull("tel_unit")) {
								String price = jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
										.getString("tel_price");
								String unit = jsonObject.getJSONObject("userinfo").getJSONObject("doctorinfo")
										.getString("tel_unit");
								// Here the unit is used as a whole number without division.
								// tel_price "10" with tel_unit "15" gives 10 followed by 元/15分钟.
								String tel_price = "<font color='#92d432'><b>"
										+ (new DecimalFormat("##0").format(Float.parseFloat(price)))
										+ "</b></font>元/" + (Integer.parseInt(unit) + "分钟");
								contact.setTel_price(tel_price);
							}
						}
					}

					// Runs after price formatting, so a disabled service replaces any formatted
					// price with the not_provide text.
					if (!object.isNull("doctorinfo")) {
						JSONObject doctorinfo = object.getJSONObject("doctorinfo");
						if (!doctorinfo.isNull("talk_enable")) {
							contact.setOrder(UtilsMy.getBoolean(doctorinfo.getString("talk_enable")));
						}
						if (!doctorinfo.isNull("tel_enable")) {
							contact.setBook(UtilsMy.getBoolean(doctorinfo.getString("tel_enable")));
						}
						if (!contact.isOrder()) {
							contact.setPrice(context.getString(R.string.not_provide));
						}
						if (!contact.isBook()) {
							contact.setTel_price(context.getString(R.string.not_provide));
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return contact;
	}

	/**
	 * Rebuilds the saved list of pending-item markers and ids. The stored list is loaded and then
	 * cleared at once, so the saved result depends only on this object. Each true flag adds its
	 * marker (invitation adds invites), and each non-empty id list adds its own name plus every id
	 * not already present. Example: {"invitation":true,"groupIdList":["3","3"]} saves invites,
	 * groupIdList and 3. Any exception, such as a non-boolean flag, skips the save and keeps the
	 * old value.
	 */
	public void JSONToListUntreated(JSONObject object) {
		try {
			String sharedPreferencesString = SharedPreferencesUtil.getSharedPreferences(context,
					"SHARED_PREFERENCES_GROUP_APPLY_NEW", "");
			ArrayList<String> list = StringUtil.stringToArrayList(sharedPreferencesString);
			list.clear();
			if (!object.isNull("invitation")) {
				boolean invitation = object.getBoolean("invitation");
				if (invitation) {
					if (!list.contains("invites")) {
						list.add("invites");
					}
				} else {
					if (list.contains("invites")) {
						list.remove("invites");
					}
				}
			}
			if (!object.isNull("classroomInvitation")) {
				boolean classroomInvitation = object.getBoolean("classroomInvitation");
				if (classroomInvitation) {
					if (!list.contains("classroomInvitation")) {
						list.add("classroomInvitation");
					}
				} else {
					if (list.contains("classroomInvitation")) {
						list.remove("classroomInvitation");
					}
				}
			}
			if (!object.isNull("communityInvitation")) {
				boolean communityInvitation = object.getBoolean("communityInvitation");
				if (communityInvitation) {
					if (!list.contains("communityInvitation")) {
						list.add("communityInvitation");
					}
				} else {
					if (list.contains("communityInvitation")) {
						list.remove("communityInvitation");
					}
				}
			}
			// Ids from all three lists share one list with the marker names, so an id that appears
			// in two lists is stored once.
			if (!object.isNull("groupIdList")) {
				JSONArray groupIdList = object.getJSONArray("groupIdList");
				if (groupIdList.length() == 0) {
					list.remove("groupIdList");

				} else {
					list.add("groupIdList");
				}
				for (int i = 0; i < groupIdList.length(); i++) {
					String group_id = groupIdList.getString(i);
					if (!list.contains(group_id)) {
						list.add(group_id);
					}
				}
			}
			if (!object.isNull("classroomIdList")) {
				JSONArray groupIdList = object.getJSONArray("classroomIdList");
				if (groupIdList.length() == 0) {
					list.remove("classroomIdList");
				} else {
					list.add("classroomIdList");
				}
				for (int i = 0; i < groupIdList.length(); i++) {
					String group_id = groupIdList.getString(i);
					if (!list.contains(group_id)) {
						list.add(group_id);
					}
				}
			}
			if (!object.isNull("communityIdList")) {
				JSONArray groupIdList = object.getJSONArray("communityIdList");
				if (groupIdList.length() == 0) {
					list.remove("communityIdList");
				} else {
					list.add("communityIdList");
				}
				for (int i = 0; i < groupIdList.length(); i++) {
					String group_id = groupIdList.getString(i);
					if (!list.contains(group_id)) {
						list.add(group_id);
					}
				}
			}
			// Written back only after every key is processed, so a failure part way leaves the
			// previous value in place.
			SharedPreferencesUtil.setSharedPreferences(context,
					"SHARED_PREFERENCES_GROUP_APPLY_NEW", StringUtil.arrayListToString(list));
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a saved JSON object holding userIds and templateIds arrays. The map always holds both
	 * keys, with lists that may be empty: missing preferences, bad JSON or absent arrays give
	 * empty lists, and empty entries are skipped. Example: {"userIds":["4",""]} gives userIds [4]
	 * and templateIds [].
	 */
	public Map<String, ArrayList<String>> JSONToSurveyExist() {
		Map<String, ArrayList<String>> map = new HashMap<>();
		ArrayList<String> userIds = new ArrayList<String>();
		ArrayList<String> templateIds = new ArrayList<String>();
		try {
			String string = SharedPreferencesUtil.getSharedPreferences(context,
					"SHARED_PREFERENCES_GET_SURVEY_EXIST", "");
			if (!TextUtils.isEmpty(string)) {
				JSONObject object = new JSONObject(string);
				JSONArray userIdsJA = UtilsMy.getJSONArray(object, "userIds");
				JSONArray templateIdsJA = UtilsMy.getJSONArray(object, "templateIds");
				if (userIdsJA != null) {
					for (int i = 0; i < userIdsJA.length(); i++) {
						String string2 = userIdsJA.optString(i);
						if (!TextUtils.isEmpty(string2)) {
							userIds.add(string2);
						}
					}
				}
				if (templateIdsJA != null) {
					for (int i = 0; i < templateIdsJA.length(); i++) {
						String string2 = templateIdsJA.optString(i);
						if (!TextUtils.isEmpty(string2)) {
							templateIds.add(string2);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		map.put("userIds", userIds);
		map.put("templateIds", templateIds);
		return map;
	}

	/**
	 * Requires a list array. Each element is converted by utilsJsonSocket, all results are
	 * inserted in one transaction, and only after that insert does
	 * insertOrUpdateMessageSystemToMEssageSession run. Any exception, including a missing list or
	 * a failing element, skips everything after it, so nothing is inserted.
	 */
	public void JSONToListNotify(JSONObject object) {
		try {
			List<MessageSystem> messageSystems = new ArrayList<>();
			JSONArray jsonArray = object.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jSONObject = jsonArray.getJSONObject(i);
				MessageSystem messageSystem = utilsJsonSocket.jSONToMessageSystem(jSONObject);
				messageSystems.add(messageSystem);
			}
			greenDaoMessageSystemRepository.insertOrReplaceInTx(messageSystems);
			utilsJsonSocket.insertOrUpdateMessageSystemToMEssageSession();
		} catch (Exception e) {
		}
	}

}
