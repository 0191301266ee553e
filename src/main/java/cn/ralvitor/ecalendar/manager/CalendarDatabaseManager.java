/*
 * Keeps the app's local SQLite store behind one process-wide instance: a nested SQLiteOpenHelper
 * creates or migrates the tables, and the public methods read and write them through one writable
 * SQLiteDatabase held in a static field. Each nested *Table class only holds a table name, column
 * names and a CREATE statement, which the helper's onCreate and onUpgrade execute. Callers must
 * get the instance through getInstance before calling anything else, because every query goes
 * through that static database field. Writes are done as update-then-insert or lookup-then-write
 * upserts, recent contacts are diffed against stored rows inside transactions, and observers can
 * be pinged through the inherited Observable.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.bean.MessageBean;
import cn.ralvitor.ecalendar.bean.Record;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean.RecentContactsBean;
import cn.ralvitor.ecalendar.chatroom.module.bean.ChatMessage;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.eventbus.event.DismissEvent;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Extends Observable so listeners can be registered and pinged through notifyChanged; the
 * constructor is private, so getInstance is the only way to build it.
 */
public class CalendarDatabaseManager extends Observable {
	private static final String databaseFileName = "WlttNews.db";
	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with
	 * the stored old version, so each new migration step there has to be guarded by the oldVersion
	 * it applies to.
	 */
	private static final int databaseVersion = 7;
	/**
	 * Static state shared by every caller. close() clears instance but leaves database and
	 * dbHelper pointing at the closed objects until the next getInstance call replaces them.
	 */
	private static CalendarDatabaseManager instance = null;
	private static SQLiteDatabase database = null;
	private static DatabaseHelper dbHelper = null;
	public static final String preLoadDataPrefix = "preLoadData_";

	/**
	 * Returns every SendInfo row for the user and friend pair as ChatMessage objects, in the
	 * table's natural order. The list is empty when nothing matches, and null is returned only
	 * when the query hands back no cursor.
	 */
	public synchronized List<ChatMessage> querySendInfo(String userId, String friendId) {
		Cursor result = database.query(SendInfoTable.tableName, SendInfoTable.allColumns, "userId = ? and friendId= ? ",
				new String[] { userId, friendId }, null, null, null);
		if (result == null) {
			return null;
		}
		List<ChatMessage> infos = new ArrayList<>();
		// moveToFirst is false on an empty cursor, so the do-while body runs only when at least
		// one row exists; column indexes are looked up by name on each row.
		if (result.moveToFirst()) {
			do {
				int id = result.getInt(result.getColumnIndex(SendInfoTable.columnId));
				String userId1 = result.getString(result.getColumnIndex(SendInfoTable.columnUserId));
				String friendId1 = result.getString(result.getColumnIndex(SendInfoTable.columnFriendId));
				int sendNum = result.getInt(result.getColumnIndex(SendInfoTable.columnSendNum));
				int hasReply = result.getInt(result.getColumnIndex(SendInfoTable.columnHasReply));
				ChatMessage info = new ChatMessage(userId1, friendId1, sendNum, hasReply);
				infos.add(info);
			} while (result.moveToNext());
		}
		result.close();
		return infos;
	}

	/**
	 * 向数据库中插入一行sendInfo
	 * 
	 * @return 插入情况，若成功返回true，失败返回false
	 */
	public synchronized boolean insertSendInfo(ChatMessage info) {
		// Rejects a row whose user or friend id is null or empty before touching the database,
		// matching the not null columns of SendInfoTable.
		boolean isSuccess = false;
		if (TextUtils.isEmpty(info.userId)) {
			return false;
		}
		if (TextUtils.isEmpty(info.friendId)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(SendInfoTable.columnUserId, info.userId);
		values.put(SendInfoTable.columnFriendId, info.friendId);
		// The counts are put as strings; the integer column affinity lets SQLite store them as
		// numbers again.
		values.put(SendInfoTable.columnSendNum, info.sendNum + "");
		values.put(SendInfoTable.columnHasReply, info.hasReply + "");

		// insert returns the new row id, or -1 when it fails, and that failure is the only case
		// reported as false.
		long index = database.insert(SendInfoTable.tableName, null, values);
		if (index != -1) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 更新对应用户id和朋友id的sendInfo信息
	 * 
	 * @param info 更改后的sendInfo信息
	 * @return 影响行数
	 */
	public synchronized int updateSendInfo(ChatMessage info) {
		ContentValues values = new ContentValues();
		// Returns 0 without writing when either key is empty, the same guard insertSendInfo uses.
		if (TextUtils.isEmpty(info.userId)) {
			return 0;
		}
		if (TextUtils.isEmpty(info.friendId)) {
			return 0;
		}
		values.put(SendInfoTable.columnUserId, info.userId);
		values.put(SendInfoTable.columnFriendId, info.friendId);
		values.put(SendInfoTable.columnSendNum, info.sendNum + "");
		values.put(SendInfoTable.columnHasReply, info.hasReply + "");

		// Rewrites every row with this user and friend pair and returns the affected row count, so
		// 0 means no row existed yet and insertSendInfo is needed. The log line below runs
		// whatever the count is.
		int result = database.update(SendInfoTable.tableName, values,
				SendInfoTable.columnUserId + "= ? and " + SendInfoTable.columnFriendId + "= ? ",
				new String[] { info.userId, info.friendId });
		MLog.e("更新成功");
		return result;
	}

    /**
     * Drops the listed tables if they exist and does nothing while the database hasn't been
     * opened; none of these names is a table created by DatabaseHelper.
     */
    public void dropAllTables() {
        if (database != null) {
            database.execSQL("DROP TABLE IF EXISTS festival");
            database.execSQL("DROP TABLE IF EXISTS task");
            database.execSQL("DROP TABLE IF EXISTS noteContent");
            database.execSQL("DROP TABLE IF EXISTS noteGroup");
            database.execSQL("DROP TABLE IF EXISTS MyFestivals");
            database.execSQL("DROP TABLE IF EXISTS ecalendarFestival");
            database.execSQL("DROP TABLE IF EXISTS ecalendarTask");
            database.execSQL("DROP TABLE IF EXISTS ecalendarNoteBook");
        }
    }

	/**
	 * Holds the application context handed over by getInstance; saveEventMessage uses it to reach
	 * AppPreferences.
	 */
	private Context context = null;

	/**
	 * Only builds the helper; the file is opened later by getInstance through getWritableDatabase,
	 * which runs onCreate or onUpgrade on first use.
	 */
	private CalendarDatabaseManager(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(this.context);
	}

	/**
	 * Lazily builds the singleton from the application context, so the caller's own context isn't
	 * the one kept, and opens the writable database. If an instance exists but database is null,
	 * it only reopens. getWritableDatabase can throw an SQLException subclass when the file can't
	 * be opened, and that reaches the caller.
	 */
	public static synchronized CalendarDatabaseManager getInstance(Context context) throws SQLException {
		if (instance != null) {
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
		} else {
			instance = new CalendarDatabaseManager(context.getApplicationContext());
			database = dbHelper.getWritableDatabase();
		}
		return instance;
	}

	/**
	 * Exposes the shared handle for callers that run their own SQL; it is the same object every
	 * method here uses, so closing it elsewhere affects them all.
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Closes the database and helper and clears the instance, so the next getInstance builds a new
	 * helper and reopens the file.
	 */
	public synchronized void close() {
		database.close();
		dbHelper.close();
		instance = null;
	}

	/**
	 * Thin wrappers over the shared database's transaction calls. A caller pairs beginTransaction
	 * with endTransaction in a finally block and calls setTransactionSuccessful just before,
	 * otherwise endTransaction rolls back; insertRecentContacts follows this pattern.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}

	/**
	 * setChanged must come before notifyObservers, otherwise Observable skips the notification;
	 * each registered observer receives the string "changed" as its argument.
	 */
	public void notifyChanged() {
		instance.setChanged();
		instance.notifyObservers("changed");
	}

	/**
	 * Column names and CREATE statement for the Messages table built in onCreate; the time columns
	 * default to 0, and push_type and tag default to 1.
	 */
	public static class MessagesTable {
		public static final String tableName = "Messages";
		public static final String columnId = "id";
		public static final String columnUuid = "uuid";
		public static final String columnIsRead = "isread";
		public static final String columnMsgType = "msg_type";
		public static final String columnData = "data";
		public static final String columnTime = "time";
		public static final String columnPushType = "push_type";
		public static final String columnPushStime = "push_stime";
		public static final String columnPushEtime = "push_etime";
		public static final String columnIsNotice = "is_notice";
		public static final String columnMsgId = "msg_id";
		public static final String columnTag = "tag";
		public static final String columnUmengMessageContent = "umeng_message_content";
		public static final String columnTaskId = "task_id";
		public static final String createTableSql = "create table if not exists " + tableName + " ("
				+ columnId + " integer primary key autoincrement, "
				+ columnUuid + " text not null, "
				+ columnIsRead + " integer not null, "
				+ columnMsgType + " integer not null, "
				+ columnPushType + " integer default 1, "
				+ columnData + " text, "
				+ columnTime + " long DEFAULT 0, "
				+ columnPushStime + " long DEFAULT 0, "
				+ columnPushEtime + " long DEFAULT 0, "
				+ columnIsNotice + " integer DEFAULT 0, "
				+ columnMsgId + " text, "
				+ columnTag + " integer DEFAULT 1 ,"
				+ columnUmengMessageContent + " text, "
				+ columnTaskId + " text "
				+ ");";
		public static final String[] allColumns = { columnId, columnUuid, columnIsRead, columnMsgType, columnPushType, columnData,
				columnTime, columnPushStime, columnPushEtime, columnIsNotice, columnMsgId, columnTag, columnUmengMessageContent };
	}

	/**
	 * Schema for MyMessage, the store behind the message methods below. msg_type decides which
	 * paged query a row appears in, and status is set to 2 by setMessageStatusById and
	 * setMessageStatusByMsgId. The order of allColumns matters because getMessageBySessionId reads
	 * its cursor by position.
	 */
	public static class MyMessageTable {
		public static final String tableName = "MyMessage";
		public static final String columnId = "id";
		public static final String columnMsgId = "msg_id";
		public static final String columnMsgTag = "msg_tag";
		public static final String columnCreateTime = "create_time";
		public static final String columnStatus = "status";
		public static final String columnData = "data";
		public static final String columnMsgType = "msg_type";
		public static final String columnActionType = "action_type";
		public static final String columnSessionId = "session_id";

		public static final String createTableSql = "create table if not exists " + tableName + " ("
				+ columnId + " integer primary key autoincrement, "
				+ columnMsgId + " text not null, "
				+ columnMsgTag + " integer not null, "
				+ columnCreateTime + " long DEFAULT 0, "
				+ columnStatus + " integer DEFAULT 1, "
				+ columnData + " text, "
				+ columnMsgType + " integer, "
				+ columnActionType + " text, "
				+ columnSessionId + " text "
				+ ");";
		public static final String[] allColumns = { columnId, columnMsgId, columnMsgTag, columnCreateTime, columnStatus, columnData, columnMsgType,
				columnActionType, columnSessionId };
	}

	/**
	 * Copies Record fields into the upload columns: icon to imagepath, order to flag, url to
	 * neturl, imageUrl to size and linkUrl to media_id. The result of insert is not checked.
	 */
	public void insertUploadImage(Record record) {
		ContentValues values = new ContentValues();
		values.put(UploadImageTable.columnImagePath, record.icon);
		values.put(UploadImageTable.columnFlag, record.order);
		values.put(UploadImageTable.columnNetUrl, record.url);
		values.put(UploadImageTable.columnSize, record.imageUrl);
		values.put(UploadImageTable.columnMediaId, record.linkUrl);
		database.insert(UploadImageTable.tableName, null, values);
	}

	/**
	 * Matches with LIKE, so '%' or '_' inside path act as wildcards and ASCII letters compare
	 * case-insensitively; the caller owns the returned cursor and must close it.
	 */
	public Cursor queryUploadImage(String path) {
		return database.query(UploadImageTable.tableName, UploadImageTable.allColumns, UploadImageTable.columnImagePath + " like ?", new String[] { path }, null, null, null, null);
	}

	/**
	 * Schema for UploadImage; its CREATE statement spells the column names out literally, so
	 * renaming a constant here also needs the SQL text changed.
	 */
	public static class UploadImageTable {
		public static final String tableName = "UploadImage";
		public static final String columnId = "id";
		public static final String columnImagePath = "imagepath";
		public static final String columnFlag = "flag";
		public static final String columnNetUrl = "neturl";
		public static final String columnSize = "size";
		public static final String columnMediaId = "media_id";
		public static String[] allColumns = new String[] { columnId, columnImagePath, columnFlag, columnNetUrl,
				columnSize, columnMediaId };
		public final static String createTableSql = "create table if not exists " + tableName
				+ " (id integer primary key autoincrement, imagepath text,flag integer, neturl text,size text,media_id text);";
	}

	/**
	 * Pages through rows with msg_type 3, 9 or 10, plus type 8 rows whose action_type isn't
	 * 'personal', newest first, 20 per page. The limit string is "offset,count": with timestamp 3
	 * and timestampn 2 the offset is (3-1)*20-2 = 38, giving rows 38 to 57, so timestampn shifts
	 * the window back by that many rows. AND binds tighter than OR, so the 'personal' test applies
	 * only to type 8.
	 */
	public Cursor queryNotifyMessages(int timestamp, int timestampn) {
		return database.query(MyMessageTable.tableName, MyMessageTable.allColumns,
				"msg_type = 3 or msg_type = 9 or msg_type = 10 or (msg_type = 8 and action_type != 'personal' )", null, null,
				null, MyMessageTable.columnCreateTime + " DESC ", (timestamp - 1) * 20 - timestampn + ",20");
	}

	/**
	 * Same paging as queryNotifyMessages, for msg_type 1 and 6.
	 */
	public Cursor queryPushMessages(int timestamp, int timestampn) {
		return database.query(MyMessageTable.tableName, MyMessageTable.allColumns, "msg_type = 1 or msg_type = 6 ", null, null, null, MyMessageTable.columnCreateTime + " DESC ",
				(timestamp - 1) * 20 - timestampn + ",20");
	}

	/**
	 * Same paging for msg_type 2 and for type 8 rows whose action_type is 'personal', the
	 * counterpart of the type 8 rows in queryNotifyMessages.
	 */
	public Cursor queryPersonalMessages(int timestamp, int timestampn) {
		return database.query(MyMessageTable.tableName, MyMessageTable.allColumns, "msg_type = 2 or ( msg_type = 8 and action_type = 'personal' )",
				null, null, null, MyMessageTable.columnCreateTime + " DESC ", (timestamp - 1) * 20 - timestampn + ",20");
	}

	public Cursor queryAllMyMessages() {
		return database.query(MyMessageTable.tableName, MyMessageTable.allColumns, null, null, null, null, null);
	}

	/**
	 * Counts by loading the whole MyMessage cursor; 0 when the query returns no cursor.
	 */
	public int getMyMessageCount() {
		Cursor cr = queryAllMyMessages();
		if (cr != null) {
			int count = cr.getCount();
			cr.close();
			return count;
		} else {
			return 0;
		}
	}

	/**
	 * Stores one MyMessage row and ignores any msg_tag outside 1..8. A real msg_id already stored
	 * updates that row; otherwise a session id that already has a row overwrites it only when
	 * create_time is newer, and anything else is inserted. Every exception, including a
	 * NumberFormatException from the session lookup, is printed and swallowed.
	 */
	public void saveMessage(String msg_id, int msg_tag, long create_time, int status, String data, int msg_type, String action_type, String session_id) {
		try {
			if (1 <= msg_tag && msg_tag <= 8) {
				// "-1" marks rows without a server id, as saveOrUpdateSession writes them, so
				// those skip the msg_id lookup and are matched by session instead.
				if (!TextUtils.equals(msg_id, "-1") && hasMessage(msg_id)) {
					updateMessageByMsgId(msg_id, msg_tag, create_time, status, data, msg_type, action_type, session_id);
				} else {
					MessageBean bean = getMessageBySessionId(session_id);
					if (bean != null) {
						// An equal or older create_time leaves the stored session row untouched,
						// so a late delivery doesn't roll a session back.
						if (bean.createTime < create_time) {
							updateMessageByIdDirect(bean.localId, msg_tag, create_time, status, data, msg_type, action_type, session_id);
						}
					} else {
						// Reached when getMessageBySessionId returned null, which includes an
						// empty or "0" session id; saveEventMessage passes "" and so lands here
						// unless its msg_id is already stored.
						ContentValues values = new ContentValues();
						values.put(MyMessageTable.columnMsgId, msg_id);
						values.put(MyMessageTable.columnMsgTag, msg_tag);
						values.put(MyMessageTable.columnCreateTime, create_time);
						values.put(MyMessageTable.columnStatus, status);
						values.put(MyMessageTable.columnData, data);
						values.put(MyMessageTable.columnMsgType, msg_type);
						values.put(MyMessageTable.columnActionType, action_type);
						values.put(MyMessageTable.columnSessionId, session_id);
						database.insert(MyMessageTable.tableName, null, values);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites every column except msg_id on all rows carrying this msg_id; errors are printed
	 * and dropped, so the caller can't tell whether a row changed.
	 */
	public void updateMessageByMsgId(String msg_id, int msg_tag, long create_time, int status, String data, int msg_type, String action_type, String session_id) {
		try {
			ContentValues values = new ContentValues();
			values.put(MyMessageTable.columnMsgTag, msg_tag);
			values.put(MyMessageTable.columnCreateTime, create_time);
			values.put(MyMessageTable.columnStatus, status);
			values.put(MyMessageTable.columnData, data);
			values.put(MyMessageTable.columnMsgType, msg_type);
			values.put(MyMessageTable.columnActionType, action_type);
			values.put(MyMessageTable.columnSessionId, session_id);
			database.update(MyMessageTable.tableName, values, MyMessageTable.columnMsgId + " = ?", new String[] { String.valueOf(msg_id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same overwrite keyed on the local primary key, which is concatenated into the WHERE clause
	 * as an integer.
	 */
	public void updateMessageById(int id, int msg_tag, long create_time, int status, String data, int msg_type, String action_type, String session_id) {
		try {
			ContentValues values = new ContentValues();
			values.put(MyMessageTable.columnMsgTag, msg_tag);
			values.put(MyMessageTable.columnCreateTime, create_time);
			values.put(MyMessageTable.columnStatus, status);
			values.put(MyMessageTable.columnData, data);
			values.put(MyMessageTable.columnMsgType, msg_type);
			values.put(MyMessageTable.columnActionType, action_type);
			values.put(MyMessageTable.columnSessionId, session_id);
			database.update(MyMessageTable.tableName, values, MyMessageTable.columnId + " = " + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one row has this msg_id; String.valueOf turns a null id into the text
	 * "null" before binding.
	 */
	public boolean hasMessage(String msg_id) {
		boolean result = false;
		Cursor cr = database.query(MyMessageTable.tableName, new String[] { MyMessageTable.columnId }, MyMessageTable.columnMsgId + " = ?", new String[] { String.valueOf(msg_id) }, null, null, null);
		if (cr != null) {
			result = cr.getCount() == 0 ? false : true;
			cr.close();
		}
		return result;
	}

	/**
	 * Looks up the first row for a session id and returns null for an empty or "0" id without
	 * querying. The cursor is read by position in MyMessageTable.allColumns: id into localId,
	 * msg_id into timestamp, msg_tag into position, create_time into createTime, status into
	 * version, and the JSON in data fills the rest through fromJson.
	 */
	public MessageBean getMessageBySessionId(String sessionId) {
		if (TextUtils.isEmpty(sessionId) || "0".equals(sessionId)) {
			return null;
		}
		MessageBean messageBean = null;
		Cursor cursor = database.query(MyMessageTable.tableName, MyMessageTable.allColumns, MyMessageTable.columnSessionId + " = ?", new String[] { sessionId }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			messageBean = new MessageBean();
			messageBean.localId = cursor.getInt(0);
			// Long.parseLong throws NumberFormatException when msg_id isn't a decimal number;
			// session rows written by saveOrUpdateSession carry "-1", which parses to -1.
			messageBean.timestamp = Long.parseLong(cursor.getString(1));
			messageBean.position = cursor.getInt(2);
			messageBean.createTime = cursor.getLong(3);
			messageBean.version = cursor.getInt(4);
			messageBean.fromJson(cursor.getString(5));
		}
		if (cursor != null) {
			cursor.close();
		}
		return messageBean;
	}

	/**
	 * Creates or refreshes the session row keyed by the user id as text. It returns true when a
	 * row is inserted or updated, and false for a non-positive id or when the stored createTime
	 * isn't older. Example: a stored createTime of 100 and a call with 150 updates toast and time;
	 * a second call with 150 changes nothing and returns false.
	 */
	public boolean saveOrUpdateSession(long userId, String icon, String title, String toast, long create_time, String userKey) {
		if (userId <= 0) {
			return false;
		}
		String msg_id = "" + userId;
		if (TextUtils.isEmpty(msg_id)) {
			return false;
		}
		MessageBean bean = getMessageBySessionId(msg_id);
		// New sessions are written with msg_id "-1", msg_tag 8, status 2 and msg_type 10;
		// saveMessage sends that msg_id straight to the session lookup, finds nothing, and
		// inserts.
		if (bean == null) {
			bean = new MessageBean();
			bean.timestamp = -1;
			bean.position = 8;
			bean.msgType = 10;
			bean.userId = userId;
			bean.nick = title;
			bean.avatar = icon;
			bean.toast = toast;
			bean.createTime = create_time;
			bean.userKey = userKey;
			saveMessage("-1", 8, create_time, 2, bean.toJson(), 10, "", msg_id);
			return true;
		}
		// Only toast and createTime are refreshed on an existing row; icon, title and userKey
		// passed in are not applied, because the stored JSON is reused.
		if (bean.createTime < create_time) {
			bean.toast = toast;
			bean.createTime = create_time;
			updateMessageByIdDirect(bean.localId, 8, create_time, 2, bean.toJson(), 10,
					"", msg_id);
			return true;
		}
		return false;
	}

	/**
	 * Delegates to updateMessageById with the same arguments.
	 */
	public void updateMessageByIdDirect(int id, int msg_tag, long create_time, int status, String data, int msg_type, String action_type, String session_id) {
		updateMessageById(id, msg_tag, create_time, status, data, msg_type, action_type, session_id);
	}

	/**
	 * Deletes one row by local id; any exception is swallowed without logging.
	 */
	public void deleteMessage(int id) {
		try {
			database.delete(MyMessageTable.tableName, MyMessageTable.columnId + " = " + id, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Empties MyMessage; failures are swallowed as in deleteMessage.
	 */
	public void deleteAllMessages() {
		try {
			database.delete(MyMessageTable.tableName, null, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets status to 2 on the row with this local id; 2 is also the status saveOrUpdateSession
	 * writes for session rows.
	 */
	public void setMessageStatusById(int id) {
		try {
			ContentValues values = new ContentValues();
			values.put(MyMessageTable.columnStatus, 2);
			database.update(MyMessageTable.tableName, values, MyMessageTable.columnId + " = " + id, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Same status change for every row with this msg_id, bound as a string argument.
	 */
	public void setMessageStatusByMsgId(String msg_id) {
		try {
			ContentValues values = new ContentValues();
			values.put(MyMessageTable.columnStatus, 2);
			database.update(MyMessageTable.tableName, values, MyMessageTable.columnMsgId + " = ?", new String[] { String.valueOf(msg_id) });
		} catch (Exception e) {
		}
	}

	/**
	 * Wraps the event in a MessageBean (piclink as title, content as desc, msgType 8, localFlag 2)
	 * and stores it through saveMessage with url as msg_id, status 1 and an empty session id.
	 */
	public void saveEventMessage(String url, int tag, String piclink, String content, long time) {
		MessageBean bean = new MessageBean();
		bean.title = piclink;
		bean.desc = content;
		bean.msgType = 8;
		bean.localFlag = 2;
		saveMessage(url, tag, time, 1, bean.toJson(), 8, "", "");
		// Raises the new-message flag and posts a DismissEvent on the default EventBus after the
		// save call, whatever its outcome, since saveMessage reports nothing back.
		AppPreferences.getInstance(context).setHaveNewMsg(true);
		EventBus.getDefault().post(new DismissEvent());
	}

	/**
	 * Schema for LifeThreadList, rows keyed by tid with a create_time in milliseconds that
	 * queryDetailsByMonth filters on.
	 */
	@Deprecated
	public static class LifeThreadTable {
		public static String tableName = "LifeThreadList";
		public static String columnId = "id";
		public static String columnTid = "tid";
		public static String columnCreateTime = "create_time";
		public static String columnData = "data";
		public static String[] allColumns = { columnId, columnTid, columnCreateTime, columnData };
		public static String createTableSql = "create table if not exists " + tableName + " ( " + columnId
				+ " integer primary key autoincrement, " + columnTid + " integer not null, " + columnCreateTime
				+ " long DEFAULT 0, " + columnData + " text )";
	}

	/**
	 * Upsert by tid: inserts when hasDetails finds no row and returns the new row id (-1 on
	 * failure), otherwise returns updateDetails' affected row count, so the number means different
	 * things on the two paths.
	 */
	@Deprecated
	public long saveOrUpdateDetails(DetailsBean mDetails) {
		if (!hasDetails(mDetails.id)) {
			ContentValues values = new ContentValues();
			values.put(LifeThreadTable.columnTid, mDetails.id);
			values.put(LifeThreadTable.columnCreateTime, mDetails.createTime);
			values.put(LifeThreadTable.columnData, mDetails.data);
			return database.insert(LifeThreadTable.tableName, null, values);
		} else {
			return updateDetails(mDetails);
		}
	}

	/**
	 * True when any row carries this tid; the cursor is closed on both branches.
	 */
	public boolean hasDetails(long id) {
		Cursor cr = database.query(LifeThreadTable.tableName, new String[] { LifeThreadTable.columnId },
				LifeThreadTable.columnTid + " = " + id, null, null, null, null);
		if (cr != null && cr.getCount() > 0) {
			cr.close();
			return true;
		} else {
			if (cr != null) {
				cr.close();
			}
			return false;
		}
	}

	/**
	 * Rewrites tid, create_time and data on every row with the bean's tid and returns how many
	 * rows changed.
	 */
	public long updateDetails(DetailsBean mDetails) {
		ContentValues values = new ContentValues();
		values.put(LifeThreadTable.columnTid, mDetails.id);
		values.put(LifeThreadTable.columnCreateTime, mDetails.createTime);
		values.put(LifeThreadTable.columnData, mDetails.data);
		return database.update(LifeThreadTable.tableName, values, LifeThreadTable.columnTid + " = " + mDetails.id,
				null);
	}

	public void deleteDetails(int tid) {
		database.delete(LifeThreadTable.tableName, LifeThreadTable.columnTid + " = " + tid, null);
	}

	public Cursor queryAllDetails() {
		return database.query(LifeThreadTable.tableName, LifeThreadTable.allColumns, null, null, null, null, null);
	}

	/**
	 * Returns rows whose create_time falls inside the given 1-based month in the device's default
	 * time zone, as a cursor the caller must close.
	 */
	public Cursor queryDetailsByMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, hence month - 1; set doesn't touch the millisecond field,
		// which keeps whatever getInstance captured.
		cal.set(year, month - 1, 1, 0, 0, 1);
		long mintime = cal.getTimeInMillis();
		long maxtime = 0;
		// December rolls over to index 0 of the next year; for other months the index equal to
		// month is already the following month, e.g. month 3 gives index 3, April.
		if (month == 12) {
			cal.set(year + 1, 0, 1, 0, 0, 0);
			maxtime = cal.getTimeInMillis();
		} else {
			cal.set(year, month, 1, 0, 0, 0);
			maxtime = cal.getTimeInMillis();
		}
		// Both bounds are bound as strings, but create_time was declared with a type SQLite gives
		// numeric affinity, so the comparisons stay numeric.
		Cursor cr = database.query(LifeThreadTable.tableName, LifeThreadTable.allColumns, LifeThreadTable.columnCreateTime
				+ " > ?  and " + LifeThreadTable.columnCreateTime + " < ?", new String[] { mintime + "",
				maxtime + "" }, null, null, null);
		return cr;
	}

	public void deleteAllDetails() {
		try {
			database.delete(LifeThreadTable.tableName, null, null);
		} catch (Exception e) {
		}
	}

	/** ---------------------- Trace相关操作 -------------------------------- */
	public static class TraceTable {
		public static String tableName = "TraceList";
		public static String columnId = "id";
		public static String columnTraceId = "trace_id";
		public static String columnHost = "host";
		public static String columnPath = "path";
		public static String columnUid = "uid";
		public static String columnDevId = "dev_id";
		public static String columnAAppId = "a_appid";
		public static String columnIAppId = "i_appid";
		public static String columnAVersionUp = "a_v_up"; // android
		public static String columnAVersionLow = "a_v_low";
		public static String columnIVersionUp = "i_v_up"; // iphone
		public static String columnIVersionLow = "i_v_low";
		public static String columnStartTime = "start_time";
		public static String columnEndTime = "end_time";
		public static String[] allColumns = { columnId, columnTraceId, columnHost, columnPath, columnUid, columnDevId,
				columnAAppId, columnIAppId, columnAVersionUp, columnAVersionLow, columnIVersionUp, columnIVersionLow,
				columnStartTime, columnEndTime };
		public static String createTableSql = "create table if not exists " + tableName + " ( " + columnId
				+ " integer primary key autoincrement, " + columnTraceId + " integer not null, " + columnHost
				+ " text, " + columnPath + " text, " + columnUid + " text, " + columnDevId + " text, " + columnAAppId
				+ " text, " + columnIAppId + " text, " + columnAVersionUp + " integer default 0, " + columnAVersionLow
				+ " integer default 0, " + columnIVersionUp + " integer default 0, " + columnIVersionLow
				+ " integer default 0, " + columnStartTime + " long default 0, " + columnEndTime + " long default 0 )";
	}

	/**
	 * True when any row has this trace_id; the cursor is closed on both branches.
	 */
	public boolean hasTrace(int trace_id) {
		boolean result = false;
		Cursor cr = database.query(TraceTable.tableName, TraceTable.allColumns, TraceTable.columnTraceId + " = "
				+ trace_id, null, null, null, null);
		if (cr != null && cr.getCount() > 0) {
			result = true;
			cr.close();
		} else if (cr != null) {
			cr.close();
		}
		return result;
	}

	public void deleteAllTraces() {
		database.delete(TraceTable.tableName, null, null);
	}

	/**
	 * Returns the traces that apply to a request: host must equal the argument, and path, uid and
	 * dev_id must each match or hold "*". It returns null without querying when host is empty, and
	 * the caller must close the cursor.
	 */
	public Cursor queryTraces(Context context, String host, String path) {
		if (!TextUtils.isEmpty(host)) {
			String uid = SettingsCache.getInstance(context).getUid();
			DeviceInfo device = new DeviceInfo(context);
			int version = device.getVersionCode();
			// The a_appid filter compares with a fixed literal or "*", the installed version code
			// must lie within a_v_low..a_v_up inclusive, and the current time within
			// start_time..end_time. A row left at the default a_v_up of 0 never matches a positive
			// version code, e.g. 120 <= 0 fails. SQLite reads the double-quoted "*" as a string
			// because no column has that name.
			String selStr = TraceTable.columnHost + " = ? and (" + TraceTable.columnPath + " = ? or "
					+ TraceTable.columnPath + " = \"*\")" + " and (" + TraceTable.columnUid + " = ? or "
					+ TraceTable.columnUid + " = \"*\")" + " and (" + TraceTable.columnDevId + " = ? or "
					+ TraceTable.columnDevId + " = \"*\")" + " and ("
					+ TraceTable.columnAAppId + " = \"" + "91988061" + "\" or " + TraceTable.columnAAppId
					+ " = \"*\")" + " and (" + TraceTable.columnAVersionLow + " <= " + version + " and "
					+ TraceTable.columnAVersionUp + " >= " + version + ")" + " and (" + TraceTable.columnStartTime
					+ " <= " + System.currentTimeMillis() + " and " + TraceTable.columnEndTime + " >= "
					+ System.currentTimeMillis() + ")";
			// String.valueOf turns a null path or uid into the text "null", so they then match
			// only rows holding that text or "*"; dev_id is matched against
			// CommonUtils.deviceMd5Full().
			String[] selArgs = new String[] { host, String.valueOf(path), String.valueOf(uid),
					String.valueOf(CommonUtils.deviceMd5Full()) };
			return database.query(TraceTable.tableName, TraceTable.allColumns, selStr, selArgs, null, null, null);
		} else {
			return null;
		}
	}

	public Cursor queryAllTraces() {
		return database.query(TraceTable.tableName, TraceTable.allColumns, null, null, null, null, null);
	}

	/** ---------------------- Span相关操作 -------------------------------- */
	public static class SpanTable {
		/**
		 * Schema for SpanList, a list of text payloads: insertSpan appends one, querySpans reads
		 * them all and deleteSpan removes one by id.
		 */
		public static String tableName = "SpanList";
		public static String columnId = "id";
		public static String columnData = "data";
		public static String[] allColumns = { columnId, columnData };
		public static String createTableSql = "create table if not exists " + tableName + " ( " + columnId
				+ " integer primary key autoincrement, " + columnData + " text )";
	}

	public void insertSpan(String data) {
		ContentValues values = new ContentValues();
		values.put(SpanTable.columnData, data);
		database.insert(SpanTable.tableName, null, values);
	}

	public void deleteSpan(int spandid) {
		database.delete(SpanTable.tableName, SpanTable.columnId + " = " + spandid, null);
	}

	public Cursor querySpans() {
		return database.query(SpanTable.tableName, SpanTable.allColumns, null, null, null, null, null);
	}

	private class IntLongPair {
		public int intValue;
		public long longValue;

		public IntLongPair(int intValue, long longValue) {
			this.intValue = intValue;
			this.longValue = longValue;
		}
	}

	/**
	 * Creates or migrates the schema on the first getWritableDatabase call made by getInstance.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, databaseFileName, null, databaseVersion);
		}

		/**
		 * A fresh install runs every CREATE statement at the current version, so RecentContacts
		 * already has the columns onUpgrade adds with ALTER TABLE; each statement uses if not
		 * exists.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(WeatherCacheTable.createTableSql);
			db.execSQL(UploadImageTable.createTableSql);
			db.execSQL(MessagesTable.createTableSql);
			db.execSQL(MyMessageTable.createTableSql);
			db.execSQL(LifeThreadTable.createTableSql);
			db.execSQL(TraceTable.createTableSql);
			db.execSQL(SpanTable.createTableSql);
			db.execSQL(SplashTimeTable.createTableSql);
			db.execSQL(CollectTable.createTableSql);
			db.execSQL(ReadAwardTable.createTableSql);
            db.execSQL(SendInfoTable.createTableSql);
			db.execSQL(RecentContactsTable.createTableSql);
		}

		/**
		 * Applies migrations cumulatively by old version. From 3, SendInfo is skipped, the P2P
		 * table is dropped and RecentContacts created with all its columns, while the ALTER blocks
		 * need oldVersion above 3 and so don't try to add columns that now exist. From 5, only
		 * LastContentType and the two label columns are added.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// SendInfo arrived at version 2; if not exists keeps this harmless when the table is
			// already there.
			if (oldVersion < 2) {
				db.execSQL(SendInfoTable.createTableSql);
			}

			//先删除老表，再创建
			if (oldVersion < 4) {
				// The old P2P table is dropped before creating RecentContacts; its rows are not
				// carried over.
				db.execSQL("DROP TABLE IF EXISTS " + RecentContactsTable.p2pTableName);
				db.execSQL(RecentContactsTable.createTableSql);
			}

			//新增字段
			if (oldVersion > 3 && oldVersion < 5) {
				// NOT NULL with a default of '' lets existing rows take the new column;
				// queryGroupRecentContacts then sees an empty group type for them.
				db.execSQL("alter table "+ RecentContactsTable.tableName + " add column "+ RecentContactsTable.columnGroupType +" text NOT NULL default ''");
			}
			if (oldVersion > 3 && oldVersion < 6) {
				db.execSQL("alter table "+ RecentContactsTable.tableName + " add column "+ RecentContactsTable.columnLastContentType +" text NOT NULL default ''");
			}
			if (oldVersion > 3 && oldVersion < 7) {
				db.execSQL("alter table "+ RecentContactsTable.tableName + " add column "+ RecentContactsTable.columnSessionLabelText +" text NOT NULL default ''");
				db.execSQL("alter table "+ RecentContactsTable.tableName + " add column "+ RecentContactsTable.columnSessionLabelColor +" text NOT NULL default ''");
			}

		}

		/**
		 * Left empty so opening a file stamped with a newer version doesn't fail;
		 * SQLiteOpenHelper's default onDowngrade throws.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** 存储启动页面显示时间 */
	public static class SplashTimeTable {
		/**
		 * Each insert adds one timestamp under a splash id, so a splash can have many rows;
		 * timestamp is at index 2 of allColumns, which the queries below read by position.
		 */
		public static final String tableName = "SplashTimeList";
		public static final String columnId = "id";
		public static final String columnSplashId = "splash_id";
		public static final String columnTimestamp = "timestamp";
		public static final String[] allColumns = { columnId, columnSplashId, columnTimestamp };
		public static final String createTableSql = "create table if not exists " + tableName + " ( " + columnId
				+ " integer primary key autoincrement, " + columnSplashId + " integer not null, " + columnTimestamp
				+ " long not null)";
	}

	/**
	 * Returns the timestamps stored for one splash id, oldest first, or an empty list when there
	 * are none.
	 */
	public ArrayList<Long> querySplashTimes(long splashId) {
		ArrayList<Long> timestamps = new ArrayList<Long>();
		Cursor cursor = database.query(SplashTimeTable.tableName, SplashTimeTable.allColumns,
				SplashTimeTable.columnSplashId + " = " + splashId, null, null, null, SplashTimeTable.columnTimestamp
						+ " asc ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				timestamps.add(cursor.getLong(2));
			}
			cursor.close();
		}
		return timestamps;
	}

	public void deleteSplashTimes(long splashId) {
		database.delete(SplashTimeTable.tableName, SplashTimeTable.columnSplashId + " = " + splashId, null);
	}

	public void insertSplashTime(long splashId, long time) {
		ContentValues values = new ContentValues();
		values.put(SplashTimeTable.columnSplashId, splashId);
		values.put(SplashTimeTable.columnTimestamp, time);
		database.insert(SplashTimeTable.tableName, null, values);
	}

	public void deleteAllSplashTimes() {
		database.delete(SplashTimeTable.tableName, null, null);
	}

	/**
	 * Newest timestamp across all splash ids via ORDER BY desc LIMIT 1, or 0 when the table is
	 * empty.
	 */
	public long getLatestSplashTime() {
		Cursor cursor = database.query(SplashTimeTable.tableName, SplashTimeTable.allColumns, null, null, null, null,
				SplashTimeTable.columnTimestamp + " desc ", "1");
		long time = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				time = cursor.getLong(2);
			}
			cursor.close();
		}
		return time;
	}

	/** 存储收藏数据 */
	public static class CollectTable {
		public static final String tableName = "CollectTable";
		public static final String columnId = "id";
		public static final String columnType = "type";
		public static final String columnValue = "value";
		public static final String columnTitle = "title";
		public static final String[] allColumns = { columnId, columnType, columnValue, columnTitle };
		public static final String createTableSql = "create table if not exists " + tableName + " ( " + columnId
				+ " integer primary key autoincrement, " + columnType + " text not null, " + columnValue + " text not null, " + columnTitle
				+ " text not null)";

	}

	/**
	 * Upsert keyed on type and value: it first updates matching rows and inserts only when none
	 * changed. Both keys go through LIKE, so '%' or '_' inside them act as wildcards and one call
	 * can rewrite several rows.
	 */
	public void saveCollect(String type, String value, String title) {
		ContentValues values = new ContentValues();
		values.put(CollectTable.columnType, type);
		values.put(CollectTable.columnValue, value);
		values.put(CollectTable.columnTitle, title);
		int updateCount = database.update(CollectTable.tableName, values, CollectTable.columnType + " LIKE ? and "+ CollectTable.columnValue + " LIKE ?",
				new String[] { type, value });
		if (updateCount <= 0) {
			database.insert(CollectTable.tableName, null, values);
		}
	}

	public void deleteCollect(String type, String value) {
		database.delete(CollectTable.tableName, CollectTable.columnType + " LIKE ? and "+ CollectTable.columnValue + " LIKE ?", new String[] {type, value});
	}

	/**
	 * Same answer as hasCollect.
	 */
	public boolean isCollected(String type, String value) {
		return hasCollect(type, value);
	}

	/**
	 * Reports whether any row has a type LIKE the given one and a value exactly equal to it;
	 * moveToFirst is true only when a row exists, and the cursor is closed in finally.
	 */
	public boolean hasCollect(String type, String value) {
		boolean result = false;
		Cursor cr = database.query(CollectTable.tableName, CollectTable.allColumns, CollectTable.columnType + " LIKE ? and " + CollectTable.columnValue + "=?", new String[] {type,value}, null, null, null);
		if (cr != null) {
			try {
				result = cr.moveToFirst();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cr != null) {
					cr.close();
				}
			}
		}
		return result;
	}

	public void deleteAllCollects() {
		try {
			database.delete(CollectTable.tableName, null, null);
		} catch (Exception e) {
		}
	}

	/**存储阅读奖励数据*/
	public static class ReadAwardTable {
		public static final String tableName = "ReadAwardTable";
		public static final String columnId = "id";
		public static final String columnTid = "tid";
		public static final String columnCount = "count";
		public static final String columnTime = "time";
		public static final String[] allColumns = { columnId, columnTid, columnCount, columnTime };
		public static final String createTableSql = "create table if not exists "+ tableName +" ( "+ columnId
				+ " integer primary key autoincrement, "+ columnTid + " text not null, "+ columnCount + " INTEGER, "+ columnTime +" LONG)";
	}

	/**
	 * Upsert keyed on tid through LIKE that refreshes count and stamps the current time;
	 * deleteReadAwardsBefore later prunes by that stamp.
	 */
	public void saveReadAward(String tid, int count) {
		ContentValues values = new ContentValues();
		values.put(ReadAwardTable.columnTid, tid);
		values.put(ReadAwardTable.columnCount, count);
		values.put(ReadAwardTable.columnTime, System.currentTimeMillis());
		int updateCount = database.update(ReadAwardTable.tableName, values, ReadAwardTable.columnTid + " LIKE ? ",
				new String[] { tid } );
		if (updateCount <= 0) {
			database.insert(ReadAwardTable.tableName, null, values);
		}
	}

	public Cursor queryReadAwards() {
		return database.query(ReadAwardTable.tableName, ReadAwardTable.allColumns, null, null, null, null, null);
	}

	/**
	 * Deletes rows stamped strictly before time; errors are printed and swallowed.
	 */
	public void deleteReadAwardsBefore(long time){
		try {
			database.delete(ReadAwardTable.tableName, ReadAwardTable.columnTime + " < " + time, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * location 1 marks the current-location row written by saveWeatherCache; other rows default to
	 * 0, and sort orders them, defaulting to -1.
	 */
	public static class WeatherCacheTable {
		public static final String tableName = "EcalendarWeatherCache";
		public static final String columnId = "id";
		public static final String columnIdKey = "IdKey";
		public static final String columnCityName = "cityName";
		public static final String columnContent = "content";
		public static final String columnDate = "date";
		public static final String columnLocation = "location";
		public static final String columnSort = "sort";
		public static final String[] allColumns = { columnId, columnIdKey, columnCityName, columnContent, columnDate, columnLocation, columnSort };
		public static final String createTableSql = "create table if not exists " + tableName + "(id integer primary key autoincrement, " + columnIdKey + " text not null , " + columnCityName
				+ " text, " + columnContent + " text not null," + columnDate + " long not null ," + columnLocation + " integer default 0 ," + columnSort + " integer default -1);";
	}

	/**
	 * Treats location 1 as the current-location slot: it rewrites whichever rows have location 1
	 * and inserts only when none exist. The written row always gets sort 0.
	 */
	public void saveWeatherCache(String idKey, String cityName, String content, long date) {
		ContentValues values = new ContentValues();
		values.put(WeatherCacheTable.columnIdKey, idKey);
		values.put(WeatherCacheTable.columnCityName, cityName);
		values.put(WeatherCacheTable.columnContent, content);
		values.put(WeatherCacheTable.columnDate, date);
		values.put(WeatherCacheTable.columnLocation, 1);
		values.put(WeatherCacheTable.columnSort, 0);
		int rows = database.update(WeatherCacheTable.tableName, values, WeatherCacheTable.columnLocation + "=?", new String[] { "1" });
		if (rows <= 0) {
			database.insert(WeatherCacheTable.tableName, null, values);
		}
	}

	/**
	 * Sets sort on every row with this exact idKey; idKey + "" turns a null key into the text
	 * "null".
	 */
	public void updateWeatherSort(String idKey, int sort) {
		ContentValues values = new ContentValues();
		values.put(WeatherCacheTable.columnSort, sort);
		database.update(WeatherCacheTable.tableName, values, WeatherCacheTable.columnIdKey + "=?", new String[] { idKey + "" });
	}

	/**
	 * Matches idKey with LIKE, so wildcard characters in it widen the match; the caller closes the
	 * cursor.
	 */
	public synchronized Cursor queryWeatherById(String idKey) {
		return database.query(WeatherCacheTable.tableName, WeatherCacheTable.allColumns, WeatherCacheTable.columnIdKey + " LIKE ? ",
				new String[] { idKey }, null, null, null);
	}

	public synchronized Cursor queryWeatherByIdAndLocation(String idKey, String location) {
		return database.query(WeatherCacheTable.tableName, WeatherCacheTable.allColumns, WeatherCacheTable.columnIdKey + " LIKE ? and "
				+ WeatherCacheTable.columnLocation + "=?", new String[] { idKey, location }, null, null, null);
	}

	/**
	 * Returns the rows flagged as the current location.
	 */
	public synchronized Cursor queryCurrentWeather() {
		return database.query(WeatherCacheTable.tableName, WeatherCacheTable.allColumns, WeatherCacheTable.columnLocation + " = ? ",
				new String[] { "1" }, null, null, null);
	}

	/**
	 * location DESC puts location-1 rows first, then other cities by sort ascending; a query error
	 * returns null instead of throwing.
	 */
	public synchronized Cursor queryWeatherSorted() {
		try {
			return database.query(WeatherCacheTable.tableName, WeatherCacheTable.allColumns, null, null, null, null, WeatherCacheTable.columnLocation + " DESC," + WeatherCacheTable.columnSort
					+ " ASC");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Refreshes content, date and city name on both the saved-city row (location 0) and the
	 * current-location row (location 1) for the idKey, so a city stored in both places stays in
	 * step; either update may match nothing.
	 */
	public void updateWeatherContent(String idKey, String cityName, String content, long date) {
		ContentValues values = new ContentValues();
		values.put(WeatherCacheTable.columnContent, content);
		values.put(WeatherCacheTable.columnDate, date);
		values.put(WeatherCacheTable.columnCityName, cityName);
		database.update(WeatherCacheTable.tableName, values, WeatherCacheTable.columnIdKey + " LIKE ? and " + WeatherCacheTable.columnLocation + "=?", new String[] { idKey, "0" });
		database.update(WeatherCacheTable.tableName, values, WeatherCacheTable.columnIdKey + " LIKE ? and " + WeatherCacheTable.columnLocation + "=?", new String[] { idKey, "1" });
	}

	// 缓存最近联系人数据
	public synchronized void saveRecentContacts(String uid, String accid, List<RecentContactsBean> data) {
		// Empty input leaves the stored rows alone.
		if (data == null || data.isEmpty()) return;

		// Reads every stored row for accid (limit -1 means no limit) with isPrivate true, so
		// secretary accounts are part of the comparison; an empty result leads to a plain bulk
		// insert, otherwise rows are diffed.
		List<RecentContactsBean> oldData = queryRecentContacts(accid, -1, true);

		if (oldData == null || oldData.isEmpty()) {// 新增
			insertRecentContacts(uid, accid, data);
		} else {// 更新
			updateRecentContacts(uid, accid, data, oldData);
		}
	}

	/**
	 * Inserts each contact flagged isContact as one row under accid in a single transaction and
	 * returns true once it commits, and also for empty input. Nulls in the four later columns
	 * become "" because those columns are NOT NULL.
	 */
	private synchronized boolean insertRecentContacts(String uid, String accid,
	                                                  List<RecentContactsBean> data) {
		if (data == null || data.isEmpty()) return true;
		boolean isSuccess = false;
		Iterator<RecentContactsBean> it = data.iterator();
		// setTransactionSuccessful comes after the loop and endTransaction sits in finally, so an
		// exception thrown mid-loop rolls back every row of the batch.
		beginTransaction();
		try {
			while (it.hasNext()) {
				RecentContactsBean contacts = it.next();
				// Beans not marked as contacts are skipped, here and in updateRecentContacts.
				if (!contacts.isContact) continue;
				ContentValues values = new ContentValues();
				values.put(RecentContactsTable.columnUid, TextUtils.isEmpty(uid) ? "" : uid);
				values.put(RecentContactsTable.columnNimId, accid);
				values.put(RecentContactsTable.columnFriendUid, contacts.uid);
				values.put(RecentContactsTable.columnNimAccountId, contacts.nim_account_id);
				values.put(RecentContactsTable.columnName, contacts.name);
				values.put(RecentContactsTable.columnAvatar, contacts.avatar);
				values.put(RecentContactsTable.columnLastMessageContent,
						contacts.last_message_content);
				values.put(RecentContactsTable.columnLastMessageTime,
						contacts.last_message_time);
				values.put(RecentContactsTable.columnNimUnreadCount,
						contacts.nim_unread_count);
				values.put(RecentContactsTable.columnMessageType,
						contacts.msg_type);
				values.put(RecentContactsTable.columnVolunteer,
						contacts.volunteer);
				values.put(RecentContactsTable.columnFriendsType,
						contacts.friends_type);
				values.put(RecentContactsTable.columnImGroupId,
						contacts.im_group_id);
				values.put(RecentContactsTable.columnGroupId, contacts.group_id);
				values.put(RecentContactsTable.columnMemberNum, contacts.member_num);
				values.put(RecentContactsTable.columnYesterdayRedPacketNum, contacts.yesterday_red_packet_num);
				values.put(RecentContactsTable.columnKickFromGroup, contacts.kick_from_group);
				values.put(RecentContactsTable.columnGroupType, contacts.group_type == null ? "" : contacts.group_type);
				values.put(RecentContactsTable.columnLastContentType, contacts.last_content_type == null ? "" : contacts.last_content_type);
				values.put(RecentContactsTable.columnSessionLabelText, contacts.session_label_text == null ? "" : contacts.session_label_text);
				values.put(RecentContactsTable.columnSessionLabelColor, contacts.session_label_color == null ? "" : contacts.session_label_color);
				database.insert(RecentContactsTable.tableName, null,
						values);
			}
			setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			endTransaction();
		}
		return isSuccess;
	}




	/**
	 * Diffs incoming contacts against the stored ones for accid. A new bean matches an old one
	 * when friends_type, nim_account_id and im_group_id are equal; a match is rewritten only if a
	 * compared field differs, and unmatched beans are inserted afterwards. Stored rows missing
	 * from data are kept. Example: stored g1 with 2 unread, incoming g1 with 3 unread plus g2,
	 * gives one update for g1 and one insert for g2.
	 */
	private synchronized void updateRecentContacts(String uid, String accid, List<RecentContactsBean> data, List<RecentContactsBean> oldData) {
		Iterator<RecentContactsBean> it = data.iterator();
		List<RecentContactsBean> newData = new ArrayList<RecentContactsBean>();
		beginTransaction();
		try {
			while (it.hasNext()) {
				RecentContactsBean newBean = it.next();
				if (!newBean.isContact) {
					continue;
				}
				// A bean with neither an IM account id nor an IM group id can't be matched to a
				// row, so it is neither updated nor inserted.
				if (TextUtils.isEmpty(newBean.nim_account_id)
						&& TextUtils.isEmpty(newBean.im_group_id)) {
					continue;
				}
				boolean isExist = false;
				for (RecentContactsBean oldBean: oldData) {
					if (TextUtils.isEmpty(oldBean.nim_account_id)
							&& TextUtils.isEmpty(oldBean.im_group_id)) {
						continue;
					}
					// TextUtils.equals treats two nulls as equal, so beans without a friends_type
					// match each other.
					if (TextUtils.equals(newBean.friends_type, oldBean.friends_type)) {
						boolean isSameData = TextUtils
								.equals(oldBean.nim_account_id, newBean.nim_account_id)
								&& TextUtils.equals(oldBean.im_group_id, newBean.im_group_id);
						if (!isSameData) {
							continue;
						}
						isExist = true;
						// Compares the bean fields one by one; when all are equal no write
						// happens, so unchanged contacts aren't rewritten.
						boolean isSameContent = TextUtils.equals(oldBean.uid, newBean.uid)
								&& TextUtils.equals(oldBean.name, newBean.name)
								&& TextUtils.equals(oldBean.avatar, newBean.avatar)
								&& TextUtils.equals(oldBean.nim_account_id,
								newBean.nim_account_id)
								&& TextUtils.equals(oldBean.last_message_content,
								newBean.last_message_content)
								&& oldBean.last_message_time == newBean.last_message_time
								&& oldBean.nim_unread_count == newBean.nim_unread_count
								&& oldBean.volunteer == newBean.volunteer
								&& TextUtils.equals(oldBean.msg_type, newBean.msg_type)
								&& TextUtils.equals(oldBean.friends_type,
								newBean.friends_type)
								&& TextUtils.equals(oldBean.im_group_id, newBean.im_group_id)
								&& oldBean.group_id == newBean.group_id
								&& oldBean.member_num == newBean.member_num
								&& oldBean.yesterday_red_packet_num == newBean.yesterday_red_packet_num
								&& oldBean.kick_from_group == newBean.kick_from_group
								&& TextUtils.equals(oldBean.group_type, newBean.group_type)
								&& TextUtils.equals(oldBean.last_content_type, newBean.last_content_type);
						if (!isSameContent) {
							ContentValues values = new ContentValues();
							values.put(RecentContactsTable.columnUid, TextUtils.isEmpty(uid) ? "" : uid);
							values.put(RecentContactsTable.columnNimId, accid);
							values.put(RecentContactsTable.columnFriendUid, newBean.uid);
							values.put(RecentContactsTable.columnName, newBean.name);
							values.put(RecentContactsTable.columnAvatar, newBean.avatar);
							values.put(RecentContactsTable.columnLastMessageContent,newBean.last_message_content);
							values.put(RecentContactsTable.columnLastMessageTime,newBean.last_message_time);
							values.put(RecentContactsTable.columnNimUnreadCount,newBean.nim_unread_count);
							values.put(RecentContactsTable.columnMessageType,newBean.msg_type);
							values.put(RecentContactsTable.columnVolunteer,newBean.volunteer);
							values.put(RecentContactsTable.columnFriendsType,newBean.friends_type);
							values.put(RecentContactsTable.columnImGroupId,newBean.im_group_id);
							values.put(RecentContactsTable.columnGroupId, newBean.group_id);
							values.put(RecentContactsTable.columnMemberNum, newBean.member_num);
							values.put(RecentContactsTable.columnYesterdayRedPacketNum, newBean.yesterday_red_packet_num);
							values.put(RecentContactsTable.columnKickFromGroup, newBean.kick_from_group);
							values.put(RecentContactsTable.columnGroupType, newBean.group_type == null ? "" : newBean.group_type);
							values.put(RecentContactsTable.columnLastContentType, newBean.last_content_type == null ? "" : newBean.last_content_type);
							values.put(RecentContactsTable.columnSessionLabelText, newBean.session_label_text == null ? "" : newBean.session_label_text);
							values.put(RecentContactsTable.columnSessionLabelColor, newBean.session_label_color == null ? "" : newBean.session_label_color);
							// The WHERE clause uses IS NULL when the stored group id is null,
							// because '= ?' never matches NULL in SQL, and the argument array then
							// has two entries instead of three; CONFLICT_REPLACE applies SQLite's
							// REPLACE resolution to constraint clashes during the update.
							database.updateWithOnConflict(RecentContactsTable.tableName, values,
									RecentContactsTable.columnNimAccountId + " = ?" + " and "
											+ RecentContactsTable.columnNimId + " = ?" + " and "
											+ RecentContactsTable.columnImGroupId + (oldBean.im_group_id == null ? " IS NULL" : " = ?"),
									oldBean.im_group_id == null ? new String[]{oldBean.nim_account_id, accid}
											: new String[]{oldBean.nim_account_id, accid, oldBean.im_group_id}, SQLiteDatabase.CONFLICT_REPLACE);
						}
						// Once a match is found the remaining old rows aren't checked.
						break;
					}
				}
				// Unmatched beans are collected here and inserted after this transaction closes.
				if (!isExist) {
					newData.add(newBean);
				}
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// On any error the transaction rolls back and the pending inserts are discarded, so a
			// failed call leaves the table as it was.
			newData.clear();
		} finally {
			endTransaction();
		}
		// insertRecentContacts opens its own transaction and runs after endTransaction, so the
		// updates and inserts commit separately; synchronized is reentrant, so calling it while
		// holding the lock is fine.
		if (newData != null && !newData.isEmpty()) {
			insertRecentContacts(uid, accid, newData);
		}
	}





	/**
	 * Deletes the rows for one IM group id under owner sid and logs the count; errors are printed
	 * and swallowed.
	 */
	public synchronized void deleteRecentContact(String id, String sid) {
		try {
			int count = database.delete(RecentContactsTable.tableName, RecentContactsTable.columnImGroupId + " = ? and " + RecentContactsTable.columnNimId + " = ? ",
					new String[] { id, sid });
			MLog.e("删除" + count + "条会话");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 删除全部最近联系人数据 */
	public void deleteAllRecentContacts(){
		// Clears the table for every owner; does nothing before the database is opened.
		if(database != null)
			database.delete(RecentContactsTable.tableName, null, null);
	}

	/** 查询sid对应的联系人数 */
	public synchronized int getRecentContactCount(String sid) {
		Cursor cursor = null;
		try {
			// DISTINCT with GROUP BY on ImGroupId and NimAccountId counts each group or account
			// once, so duplicate rows for the same pair aren't counted twice; any error yields 0.
			cursor = database.query(true, RecentContactsTable.tableName, RecentContactsTable.allColumns, RecentContactsTable.columnNimId + " = ? ", new String[] { sid },
					RecentContactsTable.columnImGroupId + "," + RecentContactsTable.columnNimAccountId, null, RecentContactsTable.columnLastMessageTime + " desc ", "");
			return cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/** 查询sid对应的预览数据，最多返回limit条数据(limit小于等于0时返回全部，其它如5表示返回5条) */
	public synchronized ArrayList<RecentContactsBean> queryRecentContacts(String sid, int limit, boolean isPrivate) {
		// An empty limit string adds no LIMIT clause; limit 5 gives "0,5", the five groups with
		// the latest lastMessageTime.
		String limitStr = limit <= 0 ? "" : "0," + limit;
		// Rows are grouped per ImGroupId and NimAccountId pair, newest message first;
		// readRecentContacts closes the cursor.
		Cursor cursor = database.query(true, RecentContactsTable.tableName, RecentContactsTable.allColumns, RecentContactsTable.columnNimId + " = ? ", new String[] { sid },
				RecentContactsTable.columnImGroupId + "," + RecentContactsTable.columnNimAccountId, null, RecentContactsTable.columnLastMessageTime + " desc ", limitStr);
		return readRecentContacts(cursor, isPrivate);
	}

	/** 查询一条数据，用来预览最近联系人，优先返回POI_GROUP类型的群组，如果没有则返回第一条数据 */
	public synchronized RecentContactsBean getPreferredRecentContact(String sid) {
		// Picks a preview among rows with FriendsType "GROUP" whose GroupType isn't "GIS_GROUP": a
		// POI_GROUP row if any, else the first and newest row; null when none match or on error.
		RecentContactsBean contactsBean = null;
		try {
			Cursor cursor = database.query(true, RecentContactsTable.tableName, RecentContactsTable.allColumns, RecentContactsTable.columnNimId + " = ? and " + RecentContactsTable.columnFriendsType + " = ? and " + RecentContactsTable.columnGroupType + " != ?",
					new String[] { sid, "GROUP", "GIS_GROUP" }, RecentContactsTable.columnImGroupId + "," + RecentContactsTable.columnNimAccountId, null, RecentContactsTable.columnLastMessageTime + " desc ", null);
			List<RecentContactsBean> contactsList = readRecentContacts(cursor, false);
			if (contactsList != null && !contactsList.isEmpty()) {
				// The loop doesn't stop at the first POI_GROUP, so with several the one kept is
				// the last in list order, which is the one with the oldest lastMessageTime.
				for (int i = 0; i < contactsList.size(); i++) {
					if (contactsList.get(i) != null && TextUtils.equals(contactsList.get(i).group_type, "POI_GROUP")) {
						contactsBean = contactsList.get(i);
					}
				}
				if (contactsBean == null) {
					contactsBean = contactsList.get(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactsBean;
	}

	/**
	 * Same filter and grouping as getPreferredRecentContact without a limit; secretary accounts
	 * are left out because isPrivate is false.
	 */
	public synchronized List<RecentContactsBean> queryP2PRecentContacts(String sid) {
		Cursor cursor = database.query(true, RecentContactsTable.tableName, RecentContactsTable.allColumns,
				RecentContactsTable.columnNimId + " = ? and " + RecentContactsTable.columnFriendsType + " = ? and " + RecentContactsTable.columnGroupType + " != ?",
				new String[] { sid, "GROUP", "GIS_GROUP" }, RecentContactsTable.columnImGroupId + "," +
						RecentContactsTable.columnNimAccountId, null, RecentContactsTable.columnLastMessageTime + " desc ", "");

		return readRecentContacts(cursor, false);
	}

	/**
	 * @return List<RecentContactsBean>
	 * @Description 获取群组
	 */
	public synchronized ArrayList<RecentContactsBean> queryGroupRecentContacts(String sid, int limit) {
		String limitStr = limit <= 0 ? "" : "0," + limit;
		// GroupType must be GIS_GROUP, POI_GROUP or empty; empty covers rows whose group type was
		// null when written and rows that got the default '' when onUpgrade added the column.
		Cursor cursor = database.query(true, RecentContactsTable.tableName,
				RecentContactsTable.allColumns,
				RecentContactsTable.columnNimId + " = ? and ("
						+ RecentContactsTable.columnGroupType
						+ " == ? or " + RecentContactsTable.columnGroupType + " == ? or " + RecentContactsTable.columnGroupType + " == ? )",
				new String[] { sid, "GIS_GROUP", "POI_GROUP", ""},
				RecentContactsTable.columnImGroupId + "," + RecentContactsTable.columnNimAccountId, null,
				RecentContactsTable.columnLastMessageTime + " desc ", limitStr);
		return readRecentContacts(cursor, false);
	}

	/**
	 * Turns each cursor row into a RecentContactsBean and always closes the cursor; a null cursor
	 * gives an empty list. Unless isPrivate is true, rows for which ImMessageUtil.isSecretary
	 * reports true are left out.
	 */
	private synchronized ArrayList<RecentContactsBean> readRecentContacts(Cursor cursor, boolean isPrivate) {
		ArrayList<RecentContactsBean> depositsList = new ArrayList<>();
		if (cursor == null) return depositsList;
		try {
			if (cursor.moveToFirst()) {
				do {
					// getColumnIndexOrThrow throws IllegalArgumentException for a missing column;
					// it is caught below, so the list then holds only the rows read before the
					// failure.
					String uid = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnFriendUid));
					String name = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnName));
					String avatar = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnAvatar));
					String accountId = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnNimAccountId));
					String lastMessageContent = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnLastMessageContent));
					Long lastMessageTime = cursor.getLong(cursor.getColumnIndexOrThrow(RecentContactsTable.columnLastMessageTime));
					int unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow(RecentContactsTable.columnNimUnreadCount));
					int volunteer = cursor.getInt(cursor.getColumnIndexOrThrow(RecentContactsTable.columnVolunteer));
					String msgType = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnMessageType));
					String friendsType = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnFriendsType));
					String im_group_id = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnImGroupId));
					long group_id = cursor.getLong(cursor.getColumnIndexOrThrow(RecentContactsTable.columnGroupId));
					int member_num = cursor.getInt(cursor.getColumnIndexOrThrow(RecentContactsTable.columnMemberNum));
					int yesterday_red_packet_num = cursor.getInt(cursor.getColumnIndexOrThrow(RecentContactsTable.columnYesterdayRedPacketNum));
					int kickFromGroup = cursor.getInt(cursor.getColumnIndexOrThrow(RecentContactsTable.columnKickFromGroup));
					String groupType = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnGroupType));
					String lastContentType = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnLastContentType));
					String sessionLabelText = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnSessionLabelText));
					String sessionLabelColor = cursor.getString(cursor.getColumnIndexOrThrow(RecentContactsTable.columnSessionLabelColor));
					RecentContactsBean info = new RecentContactsBean();
					info.uid = uid;
					info.name = name;
					info.avatar = avatar;
					info.nim_account_id = accountId;
					info.last_message_content = lastMessageContent;
					info.last_message_time = lastMessageTime;
					info.nim_unread_count = unreadCount;
					// ContentValues stores the boolean volunteer flag as 1 or 0, so only 1 reads
					// back as true.
					info.volunteer = volunteer == 1;
					info.msg_type = msgType;
					info.friends_type = friendsType;
					info.im_group_id = im_group_id;
					info.group_id = group_id;
					info.member_num = member_num;
					info.yesterday_red_packet_num = yesterday_red_packet_num;
					info.kick_from_group = kickFromGroup;
					info.group_type = groupType;
					info.last_content_type = lastContentType;
					info.session_label_text = sessionLabelText;
					info.session_label_color = sessionLabelColor;
					if (isPrivate || !ImMessageUtil.isSecretary(info.nim_account_id)) {
						depositsList.add(info);
					}
				} while (cursor.moveToNext());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return depositsList;
	}


	/**
	 * Schema for SendInfo, one row per user and friend pair as written by insertSendInfo; rows are
	 * matched on userId and friendId, which carry no unique constraint.
	 */
	public static class SendInfoTable {
		public static final String tableName = "SendInfo";
		// 数据库列名
		public static final String columnId = "id";
		public static final String columnUserId = "userId";
		public static final String columnFriendId = "friendId";
		public static final String columnSendNum = "sendNum";
		public static final String columnHasReply = "hasReply";
		// 表头名数组
		public static final String[] allColumns = { columnId, columnUserId, columnFriendId, columnSendNum,
				columnHasReply };
		// 创建表的语句
		public static final String createTableSql = "create table if not exists " + tableName + "("
				+ columnId + " integer primary key autoincrement, "
				+ columnUserId + " text not null, "
				+ columnFriendId + " text not null, "
				+ columnSendNum + " integer default 0, "
				+ columnHasReply + " integer default 0 "
				+ ");";
	}

	public static class RecentContactsTable {
		/**
		 * onUpgrade drops this table when migrating from below version 4.
		 */
		public static final String p2pTableName = "P2PRecentContacts"; // 弃用
		/**
		 * nimId is the owning account that every query filters on; each row is one contact or
		 * group, told apart by nim_account_id, ImGroupId and FriendsType.
		 */
		public static final String tableName = "RecentContacts";
		public static final String columnId = "id";
		public static final String columnUid = "uid";  // 用户id,预留字段
		public static final String columnName = "name";
		public static final String columnAvatar = "avatar";
		public static final String columnNimAccountId = "nim_account_id";// account nimId
		public static final String columnLastMessageContent = "lastMessageContent";
		public static final String columnLastMessageTime = "lastMessageTime";
		public static final String columnNimUnreadCount = "nimUnReadCount";
		public static final String columnVolunteer = "volunteer";// 1-是志愿者，0-不是志愿者
		public static final String columnMessageType = "messageType";
		public static final String columnNimId = "nimId"; // 所属用户im id
		public static final String columnFriendUid = "friendUid";
		public static final String columnFriendsType = "FriendsType";
		public static final String columnImGroupId = "ImGroupId";// im 群组id
		public static final String columnGroupId = "GroupId";// 群组id
		public static final String columnMemberNum = "MemberNum";// im 群组人数
		public static final String columnYesterdayRedPacketNum = "YesterdayRedPacketNum";
		public static final String columnKickFromGroup = "KickFromGroup";  //是否被踢出群组
		public static final String columnGroupType = "GroupType";  //群组类型
		public static final String columnLastContentType = "LastContentType";  //最近一条会话类型
		public static final String columnSessionLabelText = "SessionLabelText"; //会话标签文案内容
		public static final String columnSessionLabelColor = "SessionLabelColor"; // 会话标签文案色值
		public static final String[] allColumns = { columnId, columnUid, columnNimId, columnFriendUid,
				columnNimAccountId, columnName, columnAvatar, columnLastMessageContent,
				columnLastMessageTime, columnNimUnreadCount, columnVolunteer, columnMessageType,
				columnFriendsType, columnImGroupId, columnGroupId, columnMemberNum, columnYesterdayRedPacketNum, columnKickFromGroup,
				columnGroupType, columnLastContentType, columnSessionLabelText, columnSessionLabelColor };
		/**
		 * The last four columns are NOT NULL with no default in this statement, which is why
		 * inserts and updates replace null values with "".
		 */
		public static final String createTableSql = "create table if not exists " + tableName + "("
				+ columnId + " integer primary key autoincrement, "
				+ columnUid + " text ,"
				+ columnNimId + " text not null, "
				+ columnFriendUid + " text not null, "
				+ columnNimAccountId + " text not null, "
				+ columnName + " text , "
				+ columnAvatar + " text , "
				+ columnLastMessageContent + " text , "
				+ columnLastMessageTime + " long DEFAULT 0 , "
				+ columnNimUnreadCount + " integer default 0 , "
				+ columnVolunteer + " integer default 0 , "
				+ columnMessageType + " text ,"
				+ columnFriendsType + " text ,"
				+ columnImGroupId + " text ,"
				+ columnGroupId + " long DEFAULT 0 , "
				+ columnMemberNum + " integer default 0 , "
				+ columnYesterdayRedPacketNum + " integer default 0 ,"
				+ columnKickFromGroup + " integer default 0 ,"
				+ columnGroupType + " text not null ,"
				+ columnLastContentType + " text not null ,"
				+ columnSessionLabelText + " text not null ,"
				+ columnSessionLabelColor + " text not null" + ")";
	}
}
