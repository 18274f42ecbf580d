/*
 * Stores and queries OPO push records in the SQLite table Opo, through a DbManager that hands out
 * a readable or writable database on each call. A push is first inserted whole by saveOpoFromPush.
 * Later, the send result and the Ct reaction result are written back separately by updateOpo and
 * updateOpoCt, each keyed on PushId. The unsent readers and counters pick rows whose PushId starts
 * with OPO and whose send flag is 0, oldest ReceiveDate first. The cleanup pair removes sent rows
 * once their send time is a week old, or a day old for Ct, and every method catches its
 * exceptions, logs them and reports failure through -1, false or an untouched Opo.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.Opo;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;

/**
 * One instance wraps one DbManager and holds no cursor or open transaction between calls, so each
 * method gets, uses and releases what it needs by itself.
 */
public class OpoDao {

    /**
     * Table name used by every query, insert, update and delete here; the hand-written select
     * strings in the two unsent readers also embed it.
     */
    public static final String TABLE_NAME = "Opo";

    // カラム 大元を修正した場合下記の変更も必要
    public static final String COLUMN_PUSH_ID = "PushId";                       // プッシュID
    public static final String COLUMN_TITLE = "Title";                          // タイトル
    public static final String COLUMN_TEXT = "Text";                            // テキスト
    public static final String COLUMN_TRANSITION_URL = "TransitionUrl";         // 遷移先URL
    public static final String COLUMN_IMAGE_URL = "ImageUrl";                   // 画像URL
    public static final String COLUMN_CONTENT_FLG = "ContentFlg";               // コンテンツフラグ
    public static final String COLUMN_FREE_TEXT = "FreeText";                   // 自由文
    public static final String COLUMN_KPP_SERIAL_ID = "KppSerialId";            // シリアルID
    public static final String COLUMN_CONTENT = "Content";                      // KPP送信内容
    public static final String COLUMN_ERROR_CODE = "ErrorCode";                 // エラーコード
    public static final String COLUMN_ERROR_MESSAGE = "ErrorMessage";           // エラーメッセージ
    public static final String COLUMN_SEND_FLG = "SendFlg";                     // KPP送信フラグ
    public static final String COLUMN_RECEIVE_DATE = "ReceiveDate";             // 受信日時
    public static final String COLUMN_SEND_DATE = "SendDate";                   // KPP送信日時
    public static final String COLUMN_CT_REACTION = "CtReaction";               // Ct反応有無
    public static final String COLUMN_CT_TIME = "CtTime";                        // Ct時間
    public static final String COLUMN_CT_ERROR_CODE = "CtErrorCode";             // Ctエラーコード
    public static final String COLUMN_CT_ERROR_MESSAGE = "CtErrorMessage";       // Ctエラーメッセージ
    public static final String COLUMN_CT_SEND_FLG = "CtSendFlg";                 // KPP送信(Ct)フラグ
    public static final String COLUMN_CT_SEND_DATE = "CtSendDate";               // KPP送信(Ct)日時
    /**
     * UpdateDate is stamped with the current time on insert and on each update, but none of the
     * read paths copies it back into an Opo.
     */
    public static final String COLUMN_UPDATE_DATE = "UpdateDate";               // 更新日時

    /**
     * COLUMN定数を配列に格納 1つのカラムを修正するだけで取得対象のカラムは変更できる
     */
    private static final String[] COLUMNS = {
        COLUMN_PUSH_ID,
        COLUMN_TITLE,
        COLUMN_TEXT,
        COLUMN_TRANSITION_URL,
        COLUMN_IMAGE_URL,
        COLUMN_CONTENT_FLG,
        COLUMN_FREE_TEXT,
        COLUMN_KPP_SERIAL_ID,
        COLUMN_CONTENT,
        COLUMN_ERROR_CODE,
        COLUMN_ERROR_MESSAGE,
        COLUMN_SEND_FLG,
        COLUMN_RECEIVE_DATE,
        COLUMN_SEND_DATE,
        COLUMN_CT_REACTION,
        COLUMN_CT_TIME,
        COLUMN_CT_ERROR_CODE,
        COLUMN_CT_ERROR_MESSAGE,
        COLUMN_CT_SEND_FLG,
        COLUMN_CT_SEND_DATE,
        COLUMN_UPDATE_DATE
    };

    /**
     * Supplies the database for every call; methods fetch a readable or writable handle each time
     * instead of keeping one in a field.
     */
    private DbManager mDbManager;

    /**
     * OPOデータ削除対象期間（秒）
     */
    int ELAPSED_TIME_1WEEK = 604800;

    /**
     * Ct反応データ削除対象期間（秒）
     */
    int ELAPSED_TIME_24H = 86400;

    /**
     * Constructor
     */
    public OpoDao(DbManager manager) {
        // The manager is stored as given; a null manager is not checked here and would only show
        // up as a logged exception inside the first method called.
        mDbManager = manager;
    }

    /**
     * OPO未送信データ件数
     *
     * @return 件数
     */
    public long getOpoUnsentCount() {
        // Holds the count of rows still waiting for their first send; -1 means the query threw,
        // which keeps failure apart from a true zero.
        long ret;
        // In LIKE the underscore matches any single character, and SQLite compares ASCII without
        // regard to case by default, so the filter accepts any PushId of four or more characters
        // that begins with OPO.
        try {
            // OPO_で始まる && 未送信
            ret = DatabaseUtils.queryNumEntries(mDbManager.getReadableDatabase(), TABLE_NAME,
                COLUMN_PUSH_ID + " like 'OPO_%' and " + COLUMN_SEND_FLG + " = 0");
        } catch (Exception e) {
            ret = -1;
            LogUtil.e(e);
        }
        return ret;
    }

    /**
     * OPO（Ct）未送信データ件数
     *
     * @return 件数
     */
    public long getOpoUnsentCtCount() {
        // Same counting scheme as getOpoUnsentCount but for the Ct result: a row counts only once
        // CtTime is above 0, so a record whose reaction time is still 0 stays out even while
        // CtSendFlg is 0.
        long ret;
        try {
            // OPO_で始まる && 未送信 
            ret = DatabaseUtils.queryNumEntries(mDbManager.getReadableDatabase(), TABLE_NAME,
                COLUMN_PUSH_ID + " like 'OPO_%' and " + COLUMN_CT_SEND_FLG + " = 0 and "
                    + COLUMN_CT_TIME + " > 0");
        } catch (Exception e) {
            ret = -1;
            LogUtil.e(e);
        }
        return ret;
    }

    /**
     * PushId指定でデータ取得(1件)
     *
     * @param item    OPOデータ
     * @param pushIds プッシュID
     * @return 成否
     */
    public boolean getOpoById(Opo item, String[] pushIds) {
        // Fills the caller's item in place and reports through the boolean whether a row was
        // found.
        boolean ret = false;
        Cursor c = null;
        try {
            // pushIds is bound to the single ? placeholder, so it should hold one PushId; with no
            // order given, if several rows shared an id only the one SQLite returns first is
            // copied.
            c = mDbManager.getReadableDatabase().query(TABLE_NAME, // Table
                COLUMNS, // Select
                COLUMN_PUSH_ID + "=?", // Where
                pushIds, // Where(Value)
                null, // Group By
                null, // Having
                null); // Order By
            // An empty result leaves ret false and the item unchanged; the null check guards the
            // cursor before getCount is called.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                // count walks the cursor columns in the order of COLUMNS, so adding, removing or
                // reordering an entry there needs the matching setter moved here; UpdateDate, the
                // last column, is selected but not copied.
                int count = 0;
                item.setPushId(c.getString(count++));
                item.setTitle(c.getString(count++));
                item.setText(c.getString(count++));
                item.setTransitionUrl(c.getString(count++));
                item.setImageUrl(c.getString(count++));
                item.setContentFlg(c.getInt(count++));
                item.setFreeText(c.getString(count++));
                item.setKppSerialId(c.getString(count++));
                item.setContent(c.getString(count++));
                item.setErrorCode(c.getString(count++));
                item.setErrorMessage(c.getString(count++));
                item.setSendFlg(c.getInt(count++));
                item.setReceiveDate(c.getLong(count++));
                // SendDate has to be in seconds since the epoch, because the one-week cleanup
                // subtracts it from strftime('%s', CURRENT_TIMESTAMP).
                item.setSendDate(c.getLong(count++));
                item.setCtReaction(c.getInt(count++));
                item.setCtTime(c.getLong(count++));
                item.setCtErrorCode(c.getString(count++));
                item.setCtErrorMessage(c.getString(count++));
                item.setCtSendFlg(c.getInt(count++));
                item.setCtSendDate(c.getLong(count++));

                // Set only after every column is copied, so an exception partway through returns
                // false even though the item may already be partly filled.
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * OPO未送信（Ct）データ取得（受信日時が早い順）
     *
     * @return OPO（Ct）データ
     */
    public Opo getOpoUnsentCtData() {
        // Created up front and returned even when no row matches or the query fails, so callers
        // get an Opo in its freshly constructed state rather than null and must check its fields
        // to tell.
        Opo opo = new Opo();

        Cursor c = null;
        // Picks the single pending Ct row with the earliest ReceiveDate, using the same filter as
        // getOpoUnsentCtCount; repeated calls return that same row until updateOpoCt stores a
        // CtSendFlg other than 0 for it.
        try {
            //@formatter:off
            String sql = "select PushId"
                        + "       ,Title"
                        + "       ,Text"
                        + "       ,TransitionUrl"
                        + "       ,ImageUrl"
                        + "       ,ContentFlg"
                        + "       ,FreeText"
                        + "       ,KppSerialId"
                        + "       ,Content"
                        + "       ,ErrorCode"
                        + "       ,ErrorMessage"
                        + "       ,SendFlg"
                        + "       ,ReceiveDate"
                        + "       ,SendDate"
                        + "       ,CtReaction"
                        + "       ,CtTime"
                        + "       ,CtErrorCode"
                        + "       ,CtErrorMessage"
                        + "       ,CtSendFlg"
                        + "       ,CtSendDate "
                        + " from "
                        + TABLE_NAME
                        + " "
                        + " where PushId like 'OPO_%'"
                        + "   and CtSendFlg = 0 "
                        + "   and CtTime > 0 "
                        + " order by ReceiveDate "
                        + " limit 1;";
            //@formatter:on
            c = mDbManager.getReadableDatabase().rawQuery(sql, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                // Positions follow the hand-written select list, which matches COLUMNS without
                // UpdateDate; editing the list or the setters alone shifts every later field.
                int count = 0;
                opo.setPushId(c.getString(count++));
                opo.setTitle(c.getString(count++));
                opo.setText(c.getString(count++));
                opo.setTransitionUrl(c.getString(count++));
                opo.setImageUrl(c.getString(count++));
                opo.setContentFlg(c.getInt(count++));
                opo.setFreeText(c.getString(count++));
                opo.setKppSerialId(c.getString(count++));
                opo.setContent(c.getString(count++));
                opo.setErrorCode(c.getString(count++));
                opo.setErrorMessage(c.getString(count++));
                opo.setSendFlg(c.getInt(count++));
                opo.setReceiveDate(c.getLong(count++));
                opo.setSendDate(c.getLong(count++));
                opo.setCtReaction(c.getInt(count++));
                opo.setCtTime(c.getLong(count++));
                opo.setCtErrorCode(c.getString(count++));
                opo.setCtErrorMessage(c.getString(count++));
                opo.setCtSendFlg(c.getInt(count++));
                opo.setCtSendDate(c.getLong(count++));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return opo;
    }

    /**
     * OPO未送信データ取得（受信日時が早い順）
     *
     * @return OPOデータ
     */
    public Opo getOpoUnsentData() {
        // Same shape as getOpoUnsentCtData, but it selects on SendFlg = 0 with no CtTime
        // condition; the same oldest row keeps coming back until updateOpo stores a SendFlg other
        // than 0 for it.
        Opo opo = new Opo();

        Cursor c = null;
        try {
            //@formatter:off
            String sql = "select PushId"
                        + "       ,Title"
                        + "       ,Text"
                        + "       ,TransitionUrl"
                        + "       ,ImageUrl"
                        + "       ,ContentFlg"
                        + "       ,FreeText"
                        + "       ,KppSerialId"
                        + "       ,Content"
                        + "       ,ErrorCode"
                        + "       ,ErrorMessage"
                        + "       ,SendFlg"
                        + "       ,ReceiveDate"
                        + "       ,SendDate"
                        + "       ,CtReaction"
                        + "       ,CtTime"
                        + "       ,CtErrorCode"
                        + "       ,CtErrorMessage"
                        + "       ,CtSendFlg"
                        + "       ,CtSendDate  "
                        + " from "
                        + TABLE_NAME
                        + " "
                        + " where PushId like 'OPO_%'"
                        + "   and SendFlg = 0 "
                        + " order by ReceiveDate "
                        + " limit 1;";
            //@formatter:on
            c = mDbManager.getReadableDatabase().rawQuery(sql, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                // Read order here must track the select list above, column for column.
                int count = 0;
                opo.setPushId(c.getString(count++));
                opo.setTitle(c.getString(count++));
                opo.setText(c.getString(count++));
                opo.setTransitionUrl(c.getString(count++));
                opo.setImageUrl(c.getString(count++));
                opo.setContentFlg(c.getInt(count++));
                opo.setFreeText(c.getString(count++));
                opo.setKppSerialId(c.getString(count++));
                opo.setContent(c.getString(count++));
                opo.setErrorCode(c.getString(count++));
                opo.setErrorMessage(c.getString(count++));
                opo.setSendFlg(c.getInt(count++));
                opo.setReceiveDate(c.getLong(count++));
                opo.setSendDate(c.getLong(count++));
                opo.setCtReaction(c.getInt(count++));
                opo.setCtTime(c.getLong(count++));
                opo.setCtErrorCode(c.getString(count++));
                opo.setCtErrorMessage(c.getString(count++));
                opo.setCtSendFlg(c.getInt(count++));
                opo.setCtSendDate(c.getLong(count++));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return opo;
    }

    /**
     * Push通知を受けたタイミングでデータ保存
     *
     * @param item OPOデータ
     * @return 追加件数
     */
    public long saveOpoFromPush(Opo item) {
        // Starts at -1, so a null item or a thrown exception both return -1, the same value insert
        // reports on failure.
        long count = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            // The insert runs inside an explicit transaction; unless setTransactionSuccessful is
            // reached, endTransaction in finally rolls it back.
            db.beginTransaction();
            // A null item skips the insert, leaving an empty transaction that is simply ended.
            if (item != null) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_PUSH_ID, item.getPushId());
                values.put(COLUMN_TITLE, item.getTitle());
                values.put(COLUMN_TEXT, item.getText());
                values.put(COLUMN_TRANSITION_URL, item.getTransitionUrl());
                values.put(COLUMN_IMAGE_URL, item.getImageUrl());
                values.put(COLUMN_CONTENT_FLG, item.getContentFlg());
                values.put(COLUMN_FREE_TEXT, item.getFreeText());
                values.put(COLUMN_KPP_SERIAL_ID, item.getKppSerialId());
                values.put(COLUMN_CONTENT, item.getContent());
                values.put(COLUMN_ERROR_CODE, item.getErrorCode());
                values.put(COLUMN_ERROR_MESSAGE, item.getErrorMessage());
                values.put(COLUMN_SEND_FLG, item.getSendFlg());
                values.put(COLUMN_RECEIVE_DATE, item.getReceiveDate());
                values.put(COLUMN_SEND_DATE, item.getSendDate());
                values.put(COLUMN_CT_REACTION, item.getCtReaction());
                values.put(COLUMN_CT_TIME, item.getCtTime());
                values.put(COLUMN_CT_ERROR_CODE, item.getCtErrorCode());
                values.put(COLUMN_CT_ERROR_MESSAGE, item.getCtErrorMessage());
                values.put(COLUMN_CT_SEND_FLG, item.getCtSendFlg());
                values.put(COLUMN_CT_SEND_DATE, item.getCtSendDate());
                // UpdateDate always comes from DateUtil's current time, never from the item.
                values.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond());

                // insert returns the new row id or -1 on failure; only a non-negative id lets the
                // transaction commit.
                long inserted = db.insert(TABLE_NAME, null, values);
                if (inserted > -1) {
                    db.setTransactionSuccessful();
                }
                // The row id is returned as it is, so a success gives the id rather than a count
                // of 1.
                count = inserted;
            }
        } catch (Exception e) {
            // logging only
            LogUtil.e(e);
        } finally {
            if (db != null) {
                // Runs even after an exception, so the transaction begun above never stays open on
                // this thread.
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * OPOデータ更新
     *
     * @param item OPOデータ
     * @return 更新件数
     */
    public int updateOpo(Opo item) {
        // Writes back only the KPP send outcome (content, error code and message, send flag and
        // send date) for the row with a matching PushId; the Ct columns and the push fields keep
        // their stored values.
        int count = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            if (item != null) {
                String pushId = item.getPushId();
                String strWhere = COLUMN_PUSH_ID + "=?";
                String[] strWhereId = {pushId};

                ContentValues values = new ContentValues();
                values.put(COLUMN_CONTENT, item.getContent());
                values.put(COLUMN_ERROR_CODE, item.getErrorCode());
                values.put(COLUMN_ERROR_MESSAGE, item.getErrorMessage());
                values.put(COLUMN_SEND_FLG, item.getSendFlg());
                values.put(COLUMN_SEND_DATE, item.getSendDate());
                values.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond());

                // Commits only if at least one row changed; when no PushId matches, 0 is returned
                // and the empty transaction is just ended.
                int updated = db.update(TABLE_NAME, values, strWhere, strWhereId);
                if (updated > 0) {
                    db.setTransactionSuccessful();
                }
                count = updated;
            }
        } catch (Exception e) {
            // logging only
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * OPOデータ更新(Ct)
     *
     * @param item OPOデータ
     * @return 更新件数
     */
    public int updateOpoCt(Opo item) {
        // Counterpart of updateOpo for the Ct reaction: it writes only the Ct columns and
        // UpdateDate, so the two updates can reach the same row in either order without
        // overwriting each other's fields.
        int count = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            if (item != null) {
                String pushId = item.getPushId();
                String strWhere = COLUMN_PUSH_ID + "=?";
                String[] strWhereId = {pushId};

                ContentValues values = new ContentValues();
                values.put(COLUMN_CT_REACTION, item.getCtReaction());
                values.put(COLUMN_CT_TIME, item.getCtTime());
                values.put(COLUMN_CT_ERROR_CODE, item.getCtErrorCode());
                values.put(COLUMN_CT_ERROR_MESSAGE, item.getCtErrorMessage());
                values.put(COLUMN_CT_SEND_FLG, item.getCtSendFlg());
                values.put(COLUMN_CT_SEND_DATE, item.getCtSendDate());
                values.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond());

                int updated = db.update(TABLE_NAME, values, strWhere, strWhereId);
                if (updated > 0) {
                    db.setTransactionSuccessful();
                }
                // As in updateOpo, 0 means no row had this PushId and -1 means a null item or an
                // exception.
                count = updated;

            }
        } catch (Exception e) {
            // logging only
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * 指定のシリアルIDがKPPDBに存在するかの判断
     *
     * @return true:存在する false:存在しない
     */
    public boolean isExistByKppSerialId(String kppSerialId) {
        // True only when at least one row holds this KPP serial id; a failed query is logged and
        // reads as false, the same as not found.
        boolean ret = false;
        // The serial id is passed as a bound argument rather than written into the SQL text.
        String[] where = new String[]{kppSerialId};
        try {
            long count = DatabaseUtils.queryNumEntries(mDbManager.getReadableDatabase(),
                TABLE_NAME, COLUMN_KPP_SERIAL_ID + "=?", where);
            if (count > 0) {
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return ret;
    }

    /**
     * 指定の送信日時が1週間以上前かつ送信済みのデータがKPPDBに存在するかの判断
     *
     * @return true:存在する false:存在しない
     */
    public boolean isExistBy1Week() {
        boolean ret = false;
        // strftime('%s', CURRENT_TIMESTAMP) is the current Unix time in seconds, so with
        // ELAPSED_TIME_1WEEK at 604800 a row with SendFlg 1 and SendDate 395200 qualifies once the
        // clock reads 1000000; a SendFlg of any value other than 1 never qualifies.
        String where = COLUMN_SEND_FLG + " = 1 and (strftime('%s', CURRENT_TIMESTAMP)-" + COLUMN_SEND_DATE + ")>=" + ELAPSED_TIME_1WEEK;
        try {
            long count = DatabaseUtils.queryNumEntries(mDbManager.getReadableDatabase(),
                TABLE_NAME, where);
            if (count > 0) {
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return ret;
    }

    /**
     * 指定の送信日時が24時間以上前かつ送信済みのデータがKPPDBに存在するかの判断(Ct)
     *
     * @return true:存在する false:存在しない
     */
    public boolean isExistCtBy24Hours() {
        boolean ret = false;
        // Same test as isExistBy1Week on the Ct columns with ELAPSED_TIME_24H at 86400: a row with
        // CtSendFlg 1 and CtSendDate 13600 qualifies once the current second reaches 100000.
        String where = COLUMN_CT_SEND_FLG + " = 1 and (strftime('%s', CURRENT_TIMESTAMP)-" + COLUMN_CT_SEND_DATE + ")>=" + ELAPSED_TIME_24H;
        try {
            long count = DatabaseUtils.queryNumEntries(mDbManager.getReadableDatabase(),
                TABLE_NAME, where);
            if (count > 0) {
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return ret;
    }

    /**
     * 指定の送信日時が1週間以上前のOPOデータを削除
     *
     * @return int : 削除件数
     */
    public int delete() {
        SQLiteDatabase db = null;
        // Stays -1 only if getting the database or the delete throws; a pass with nothing old
        // enough returns 0.
        int delNum = -1;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();

            // The same condition as isExistBy1Week, so any row reported there is removed here
            // unless it changed in between.
            String whereClause = COLUMN_SEND_FLG + " = 1 and (strftime('%s', CURRENT_TIMESTAMP)-" + COLUMN_SEND_DATE + ")>=" + ELAPSED_TIME_1WEEK;
            delNum = db.delete(TABLE_NAME, whereClause, null);
            // Committed whatever the row count, since deleting zero rows is still a finished pass.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return delNum;
    }

    /**
     * 指定の送信日時が24時間以上前のOPOデータを削除(Ct)
     *
     * @return int : 削除件数
     */
    public int deleteCt() {
        SQLiteDatabase db = null;
        int delNum = -1;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();

            // Deletes whole rows, not just their Ct columns, once the Ct send is a day old, even
            // if the row's own SendFlg is still 0.
            String whereClause = COLUMN_CT_SEND_FLG + " = 1 and (strftime('%s', CURRENT_TIMESTAMP)-" + COLUMN_CT_SEND_DATE + ")>=" + ELAPSED_TIME_24H;

            delNum = db.delete(TABLE_NAME, whereClause, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return delNum;
    }

    /**
     * 指定の送信日時が1週間以上前のOPOデータを削除
     */
    public int deleteOpoBy1Week() {
        // Deletes only when the check finds a qualifying row, so -1 here means either nothing was
        // old enough or the delete failed; the check and the delete run as two separate
        // statements.
        if (isExistBy1Week()) {
            return delete();
        }
        return -1;
    }

    /**
     * Ct反応データの削除処理
     */
    public int deleteOpoCtBy24Hours() {
        // Same pattern for the Ct rows; a 0 can come back only when a row stopped qualifying
        // between the check and deleteCt.
        if (isExistCtBy24Hours()) {
            return deleteCt();
        }
        return -1;
    }
}
