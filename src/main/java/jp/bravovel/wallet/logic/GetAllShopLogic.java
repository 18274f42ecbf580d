/*
 * Builds the store-list result from the local database. One DbManager is shared by three DAOs,
 * which read the nearby-shop, deals-store and PR-shop lists, and the three lists are set on a
 * single BrandInfoLists that execute returns. The database is closed in a finally block, so if a
 * DAO throws, the connection is released before the exception reaches the caller.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.BrandDao;
import jp.bravovel.wallet.db.dao.NearbyShopDao;
import jp.bravovel.wallet.db.dao.PrShopDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.BrandInfoLists;
import jp.bravovel.wallet.model.DealsStore;
import jp.bravovel.wallet.model.NearbyShop;
import jp.bravovel.wallet.model.PrShop;
import jp.bravovel.wallet.util.LogUtil;

/**
 * 全店舗リスト取得ロジック
 */
public class GetAllShopLogic {

	/**
	 * コンテキスト
	 */
	private Context mContext;

	public GetAllShopLogic(Context context) {
		mContext = context;
	}

	/**
	 * 店舗リスト取得処理を実行します。
	 * 
	 * @return BaseParameter クラスを継承したパラメータクラス
	 */
	public BaseParameter execute() {
		// 戻り値パラメータ(店舗リスト)
		BrandInfoLists brandInfoLists = BrandInfoLists.newInstance();
		// データベースからリスト取得
		DbManager dbm = new DbManager(mContext);
		LogUtil.d("CMLAB_openDb");
		try {
			// 近くの店リスト取得
			NearbyShopDao nearbyShop = new NearbyShopDao(dbm);
			List<NearbyShop> nearbyShopList = nearbyShop
					.getNearbyShopList();
			// 対象ブランドリスト取得
			BrandDao dealsList = new BrandDao(dbm);
			List<DealsStore> dealsStoreList = dealsList
					.getDealsStoreList();

			// PR店舗リスト取得
			PrShopDao prShopList = new PrShopDao(dbm);
			List<PrShop> prList = prShopList.getPrShopList();

			// The setters run only after all three reads return, so a failed read never yields a
			// half-filled BrandInfoLists; the exception propagates instead.
			brandInfoLists.setNearbyShopList(nearbyShopList);
			brandInfoLists.setDealsStoreList(dealsStoreList);
			brandInfoLists.setPrShopList(prList);
		} finally {
			// データベースを閉じる.
			dbm.closeDb();
			LogUtil.d("CMLAB_closeDb");
		}

		return brandInfoLists;
	}

}
