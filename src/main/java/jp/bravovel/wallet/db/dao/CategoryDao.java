/*
 * Reads and replaces the Category table's rows through the database handles that DbManager
 * supplies. getCategoryList and getCategoryCd map query rows to Category objects or to a code.
 * saveCategoryListFromWeb inserts a whole list in one transaction, and delete clears the table in
 * another. Each method catches and logs its own exceptions and returns a fallback value instead of
 * throwing.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.Category;
import jp.bravovel.wallet.util.LogUtil;

/**
 * 一般的な費用分類マスタテーブルDaoクラス.
 */
public class CategoryDao {

    /**
     * テーブル名.
     */
    public static final String TABLE_NAME = "Category";

    private static final String COLUMN_CATEGORY_CD = "categoryCd";
    private static final String COLUMN_CATEGORY_LARGE_NAME = "categoryLargeName";
    private static final String COLUMN_CATEGORY_SMALL_NAME = "categorySmallName";
    /**
     * The two read methods take cursor columns by index 0, 1 and 2, so this array's order fixes
     * that mapping; reordering it swaps the values set on Category.
     */
    private static final String[] COLUMNS = {
            COLUMN_CATEGORY_CD,
            COLUMN_CATEGORY_LARGE_NAME,
            COLUMN_CATEGORY_SMALL_NAME
    };

    private DbManager mDbManager = null;

    public CategoryDao(final DbManager dbManager) {
        mDbManager = dbManager;
    }

    /**
     * 費用分類一覧を取得する.
     *
     * @return 費用分類一覧
     */
    public List<Category> getCategoryList() {

        // The caller always gets a list: it is empty when the table is empty or the query fails,
        // and it may be partial if a row read throws midway.
        List<Category> categoryList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // No orderBy is passed, so rows come back in whatever order SQLite returns them.
            cursor = db.query(
                    TABLE_NAME,
                    COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    null);

            if ((cursor != null) && (cursor.getCount() > 0)) {

                while (cursor.moveToNext()) {
                    Category category = Category.newInstance();
                    category.setCategoryCd(cursor.getString(0));
                    category.setCategoryLargeName(cursor.getString(1));
                    category.setCategorySmallName(cursor.getString(2));

                    categoryList.add(category);
                }
            }

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Closing in finally releases the cursor even when the row reads throw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return categoryList;
    }

    /**
     * 費用分類コードを取得する.
     *
     * @param categoryLargeName 費用分類名
     * @return 費用分類コード
     */
    public String getCategoryCd(final String categoryLargeName) {

        // Only the large name is matched, and moveToFirst takes the first hit, so when several
        // rows share a large name, one of their codes is returned.
        String selection = COLUMN_CATEGORY_LARGE_NAME + "=?";
        String[] selectValue = {
                categoryLargeName
        };
        // This initial value is returned both when no row matches and when the query throws, so
        // callers cannot tell those cases apart.
        String categoryCd = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            cursor = db.query(
                    TABLE_NAME,
                    COLUMNS,
                    selection,
                    selectValue,
                    null,
                    null,
                    null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                categoryCd = cursor.getString(0);
            }

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return categoryCd;
    }

    /**
     * WEBから取得した費用分類情報を保存する.
     *
     * @param categoryList 費用分類リスト
     * @return 更新成功時：ID 更新失敗時：-1
     */
    public long saveCategoryListFromWeb(final List<Category> categoryList) {

        long ret = -1;
        boolean isError = false;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            // Every insert below joins this one transaction, so nothing is stored unless the whole
            // list succeeds.
            db.beginTransaction();
            if (categoryList != null) {
                // 結果は全件処理後にのみ反映する
                long id = -1;
                for (Category category : categoryList) {

                    ContentValues values = new ContentValues();
                    values.put(COLUMN_CATEGORY_CD, category.getCategoryCd());
                    values.put(COLUMN_CATEGORY_LARGE_NAME, category.getCategoryLargeName());
                    values.put(COLUMN_CATEGORY_SMALL_NAME, category.getCategorySmallName());

                    id = db.insert(TABLE_NAME,
                            null,
                            values);

                    // SQLiteDatabase.insert returns -1 on failure; breaking here skips the
                    // remaining items and leaves the transaction uncommitted.
                    if (id == -1) {
                        isError = true;
                        break;
                    }
                }

                if (!isError) {
                    db.setTransactionSuccessful();
                }
                // Example: with three items that all insert, ret is the third row's id. If the
                // second insert fails, the loop stops, nothing is committed and ret is -1. With an
                // empty list, the transaction commits yet ret stays -1.
                ret = id;
            }

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                // Ending without setTransactionSuccessful rolls back every insert made in this
                // call.
                db.endTransaction();
            }
        }

        return ret;
    }

    /**
     * 費用分類を削除する.
     *
     * @return 成功時：削除した件数、失敗時：-1
     */
    public int delete() {

        int ret = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // A null where clause removes every row in the table.
            ret = db.delete(TABLE_NAME, null, null);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return ret;
    }
}
