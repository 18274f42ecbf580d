/*
 * Lists business categories for the user to pick one and returns the choice to the calling screen.
 * onCreate gets the rows from getBusinessData. That method reads categories from the database
 * through BusinessCategoryDao, keeps only entries with a non-empty id and name, and drops ids
 * "0091" and "0093". BusinessAdapter then binds the resulting key/value list to the list view.
 * Tapping a row sets result code 0 with "businessId" and "businessName" extras and finishes; the
 * close icon finishes without setting a result.
 */
package jp.bravovel.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.adapter.KeyValuePair;
import jp.bravovel.wallet.core.extension.TextViewKt;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.BusinessCategoryDao;
import jp.bravovel.wallet.enums.FontType;
import jp.bravovel.wallet.model.BusinessCategory;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.view.WalletToolBar;

/**
 * 業種選択アクティビティ.
 */
public class UsageDetailsBusinessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトの設定
        setContentView(R.layout.activity_usage_details_business);

        // アクションバー
        initToolBar();

        //項目データ取得
        List<KeyValuePair> spnDatas = getBusinessData();

        // The adapter is built with the application context, which it also uses to obtain the
        // layout inflater for its rows.
        BusinessAdapter adapter = new BusinessAdapter(
                getApplicationContext(),
                R.layout.usage_details_business_item,
                spnDatas
        );

        //アダプター設定
        ListView businessListView = (ListView) findViewById(R.id.business_list_view);
        businessListView.setAdapter(adapter);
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
        // With no toolbar view in the layout, the close icon and title are not set up.
        if(toolBar == null) {
            return;
        }

        WalletToolBarPresetComposable.INSTANCE.setActionBarCloseAndTitle(
                toolBar, getString(R.string.usage_details_business_action_bar_title), mCloseIconListener
        );
    }
// レイアウト作成処理

    private WalletToolBar.OnCloseIconClickListener mCloseIconListener = () -> {
        finish();
    };


// 表示処理

    /**
     * 業種コードとその業種名を格納する.
     *
     * @return List<KeyValuePair> 業種コードと業種名の リスト
     */
    private List<KeyValuePair> getBusinessData() {

        // 業種コードと業種名保持用
        List<KeyValuePair> usageDetailsBusinessList = new ArrayList<KeyValuePair>();
        // DB接続
        DbManager mDbManager = new DbManager(this);
        // Dao
        BusinessCategoryDao mBusinessCategoryDao = new BusinessCategoryDao(mDbManager);
        List<BusinessCategory> businessCategoryList = mBusinessCategoryDao.getBusinessCategoryList();
        // An empty category list gives an empty result, and the list view then shows no rows.
        if (!businessCategoryList.isEmpty()) {
            for (BusinessCategory businessCategory : businessCategoryList) {
                // 業種コードと業種名がともに空でなく、且つ業種コードが0091、0093以外の場合のみ追加
                if (!TextUtils.isEmpty(businessCategory.getBusinessCategoryId())
                        && !TextUtils.isEmpty(businessCategory.getBusinessCategoryName())
                        && !"0091".equals(businessCategory.getBusinessCategoryId())
                        && !"0093".equals(businessCategory.getBusinessCategoryId())) {

                    // 業種コードと業種コード名をそれぞれkeyとvalueに設定し、リストに格納
                    KeyValuePair kvp = new KeyValuePair(businessCategory.getBusinessCategoryId(),
                            businessCategory.getBusinessCategoryName());
                    // Order follows the DAO result; for example, ids 0001, 0091, 0002 give two
                    // rows, 0001 and then 0002.
                    usageDetailsBusinessList.add(kvp);
                }
            }
        }
        return usageDetailsBusinessList;
    } // getBusinessData

    /**
     * 業種リストアダプター
     */
    private class BusinessAdapter extends ArrayAdapter<KeyValuePair> {

        private LayoutInflater inflater;
        private int layoutId;
        /**
         * The same list given to super, so getView reads the item at the position ArrayAdapter
         * reports.
         */
        private List<KeyValuePair> list;

        BusinessAdapter(Context context, int rowId, List<KeyValuePair> objects) {
            super(context, rowId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutId = rowId;
            list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyValuePair item = list.get(position);
            final String key = item.getKey();
            final String spnData = item.getValue();
            // A recycled row is reused rather than inflated again. Both branches rebind the text,
            // the font and the click listener, so a reused row never keeps the earlier item's key
            // or name.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
                TextView text = (TextView) convertView.findViewById(R.id.business_category_name);
                text.setText(spnData);
                TextViewKt.typeface(text, FontType.SHIN_GOTHIC);
                // key and spnData are captured on each getView call, so a tap returns the item
                // bound to that row at that time.
                convertView.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("businessId", key);
                    intent.putExtra("businessName", spnData);
                    // Result code 0 is sent with the data intent holding the id and name, then the
                    // screen closes.
                    setResult(0, intent);
                    finish();
                });
            } else {
                TextView text = (TextView) convertView.findViewById(R.id.business_category_name);
                text.setText(spnData);
                TextViewKt.typeface(text, FontType.SHIN_GOTHIC);
                convertView.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("businessId", key);
                    intent.putExtra("businessName", spnData);
                    setResult(0, intent);
                    finish();
                });
            }
            return convertView;
        }
    } // BusinessAdapter
} // UsageDetailsBusinessActivity
