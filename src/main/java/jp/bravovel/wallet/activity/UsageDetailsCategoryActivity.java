/*
 * Shows category choices as a four-column grid of tiles placed by hand in a RelativeLayout, and
 * returns the tapped one to the calling screen. getCategorySpinnerData reads categories through
 * CategoryDao, keeps those with a non-empty code and large-category name, and drops code "9100".
 * setCategoryItem inflates one tile per entry, sizes it from the screen width and places it with
 * margins. It also shortens long names and picks a drawable named after the code. Tapping a tile
 * sets result code 0 with "categoryCd" and "categoryName" and finishes; the close icon only
 * finishes.
 */
package jp.bravovel.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.adapter.KeyValuePair;
import jp.bravovel.wallet.core.extension.TextViewKt;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.CategoryDao;
import jp.bravovel.wallet.enums.FontType;
import jp.bravovel.wallet.model.Category;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.view.WalletToolBar;

/**
 * カテゴリー選択アクティビティ.
 */
public class UsageDetailsCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトの設定
        setContentView(R.layout.activity_usage_details_category);

        // アクションバー
        initToolBar();


        // カテゴリーアイテムセット
        RelativeLayout rlCategory = (RelativeLayout) findViewById(R.id.category_layout);
        // Must follow setContentView, because category_layout is looked up in the inflated layout.
        setCategoryItem(rlCategory);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
// ライフサイクル＆イベント処理

    /**
     * ツールバーの初期化処理.
     */
    private void initToolBar() {
        WalletToolBar toolBar = findViewById(R.id.toolbar);
        if(toolBar == null) {
            return;
        }

        WalletToolBarPresetComposable.INSTANCE.setActionBarCloseAndTitle(
                toolBar, getString(R.string.usage_details_category_action_bar_title), mCloseIconListener
        );
    }
// レイアウト作成処理

    private WalletToolBar.OnCloseIconClickListener mCloseIconListener = () -> {
        finish();
    };

    /**
     * カテゴリーデータを取得する.
     *
     * @return List<KeyValuePair> カテゴリーコードとカテゴリー名の リスト
     */
    private List<KeyValuePair> getCategorySpinnerData() {

        // カテゴリーコードとカテゴリー名保持用
        List<KeyValuePair> usageDetailsCategoryList = new ArrayList<KeyValuePair>();
        // DB接続
        DbManager mDbManager = new DbManager(this);
        // Dao
        CategoryDao mCategoryDao = new CategoryDao(mDbManager);
        List<Category> categoryList = mCategoryDao.getCategoryList();
        // An empty category list gives an empty result, and no tiles are added.
        if (!categoryList.isEmpty()) {
            for (Category category : categoryList) {

                // カテゴリーコードとカテゴリー名大分類がともに空でなく、且つカテゴリーコードが9100以外の場合のみ追加
                if (!TextUtils.isEmpty(category.getCategoryCd()) && !TextUtils.isEmpty(category.getCategoryLargeName()) && !"9100".equals(category.getCategoryCd())) {

                    // カテゴリーコードとカテゴリーコード名大分類をそれぞれkeyとvalueに設定し、リストに格納
                    KeyValuePair kvp = new KeyValuePair(category.getCategoryCd(), category.getCategoryLargeName());
                    // Order follows the DAO result; for example, codes 0100, 9100, 0200 give two
                    // tiles, 0100 and then 0200.
                    usageDetailsCategoryList.add(kvp);
                }
            }
        }
        return usageDetailsCategoryList;
    } // getCategorySpinnerData

    /**
     * カテゴリーのアイテムレイアウトを表示する
     *
     * @param layout カテゴリーロウ
     */
    private void setCategoryItem(RelativeLayout layout) {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // セルサイズ(density)
        int dpi1 = WalletUtil.dpToPx(this, 1f);
        // 表示領域の幅取得
        int category_size = (metrics.widthPixels / 4) + dpi1;

        // 画面にCategoryアイテムをセット
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");

        // カテゴリーコードと、カテゴリー名大分類表示用リスト取得
        List<KeyValuePair> categoryList = getCategorySpinnerData();

        // 取得したカテゴリーリストを元にデータを設定
        for (int i = 0; i < categoryList.size(); i++) {

            // カテゴリーコード,カテゴリーコード名大分類をそれぞれ変数に設定
            KeyValuePair item = categoryList.get(i);
            final String key = item.getKey();
            final String categoryName = item.getValue();

            // usage_details_category_itemレイアウトをカテゴリーアイテム表示用に設定
            View categoryItem = inflater.inflate(R.layout.usage_details_category_item, null);

            // サムネイルアイテム外枠のサイズ設定
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(category_size,
                    category_size);
            // Margins are set on these params after they are attached; the view holds this same
            // object, so the values are in place when the view is added.
            categoryItem.setLayoutParams(params);

            // 1行目：左→右の順で並べて端まできたら右端を0で戻して下に
            if (i == 0) { //1アイテム目のみmargin0の特別処理 [0]
                params.setMargins(0, 0, 0, 0);
            } else if (i < 4) { //2-4アイテムまで左→右の順でセット

                // アイテムサイズ * インデックス番号 =左へのマージン
                int margin_left = (category_size * i) - (i * dpi1);
                // Indices 1 to 3 stay on the first row; with the numbers above, i = 2 gives 273*2
                // - 2*3 = 540.
                params.setMargins(margin_left, 0, 0, 0);
            } else if ((i % 4) == 0) { //4の倍数で左端に戻す

                // 上へのマージン = アイテムサイズ * (インデックス番号 / 4) - (インデックス番号/4)
                int margin_top = (category_size * (i / 4)) - ((i / 4) * dpi1);
                // Row is i / 4 and column is i % 4. i = 4 gives row 1, column 0 and top 273 - 3 =
                // 270. In the branch below, i = 6 gives left 540 and top 270.
                params.setMargins(0, margin_top, 0, 0);
            } else {
                // 左へのマージン = 列番号 * セルのサイズ - 列番号
                int margin_left = (category_size * (i % 4)) - ((i % 4) * dpi1);
                // 上へのマージン = 行番号 * セルのサイズ - 行番号
                int margin_top = (category_size * (i / 4)) - ((i / 4) * dpi1);
                // 計算結果のマージンをセット
                params.setMargins(margin_left, margin_top, 0, 0);
            }

            // 表示項目の取得
            ImageView img = (ImageView) categoryItem.findViewById(R.id.category_image);
            TextView txt = (TextView) categoryItem.findViewById(R.id.category_title);
            // 文字表示領域に応じてテキストを調整
            if (!TextUtils.isEmpty(categoryName) && categoryName.length() > 6) {
                // A name longer than six characters shows its first five plus an ellipsis, so
                // seven characters become five plus "…"; a six-character name is shown whole.
                txt.setText(categoryName.substring(0, 5) + "…");
            } else {
                txt.setText(categoryName);
            }
            TextViewKt.typeface(txt, FontType.SHIN_GOTHIC);

            // 画像の取得(該当の画像がない場合、指定の画像に置き換える処理)
            if (!TextUtils.isEmpty(key)) {
                // The drawable is looked up by the name "usage_cat_" plus the code. getIdentifier
                // returns 0 when no such resource exists, and the noimage drawable is used then.
                int imgId = getResources().getIdentifier("usage_cat_" + key, // prefix
                        "drawable", getPackageName());
                if (imgId > 0) {
                    img.setImageDrawable(
                            WalletUtil.getDrawable(getApplicationContext(),
                                    imgId)
                    );
                } else {
                    img.setImageDrawable(
                            WalletUtil.getDrawable(getApplicationContext(),
                                    R.drawable.usage_cat_noimage));
                }
            } // if (!TextUtils.isEmpty(key)) {

            // カテゴリーアイテムのクリックイベント
            categoryItem.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.putExtra("categoryCd", key);
                intent.putExtra("categoryName", categoryName);
                // Result code 0 is sent with the code and name, then the screen closes.
                setResult(0, intent);
                finish();
            });

            // データを設定したカテゴリーアイテムロウに表示
            layout.addView(categoryItem);
        } // for categoryList.size()
    } // setCategoryItem
// 表示処理
} // UsageDetailsCategoryActivity
