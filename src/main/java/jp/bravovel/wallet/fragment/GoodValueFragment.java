/*
 * Shows a deals screen with two switchable shop grids: nearby shops, which depend on the device
 * position, and recommended brands, plus buttons that open fixed web pages. On each resume that is
 * not a return from background, it asks for location permission if needed, starts GPS and network
 * updates, and arms a 10-second timeout. Whichever comes first, the first fix or the timeout,
 * issues an UPDATE_ALL_SHOP Core; the timeout also clears the stored coordinates. That Core's
 * listener reads the lists through a GET_ALL_SHOP Core and fills both grids. Location or network
 * errors replace the nearby grid with a message and switch to the recommended tab. One MORE button
 * pages whichever tab isNearbyShopDisplay marks as current.
 */
package jp.bravovel.wallet.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.core.extension.ViewKt;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.BrandInfoLists;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.DealsStore;
import jp.bravovel.wallet.model.NearbyShop;
import jp.bravovel.wallet.model.OPOInfo;
import jp.bravovel.wallet.model.PrShop;
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.core.util.NetworkHelper;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * All screen state lives in fields. View fields are set in onCreateView and nulled in
 * onDestroyView, so callbacks that can arrive later, such as the shop update listener, check
 * mDealsLayout for null before touching views.
 */
public class GoodValueFragment extends Fragment {

	/** Smartpass共通お得情報表示エリア*/
	private RelativeLayout mDealsLayout;
	/** Smartpass共通お得情報フッターエリア*/
	private LinearLayout mDealsFooterLayout;
	/** LayoutInflater*/
	private LayoutInflater mInflater;
	/** Viewオブジェクト*/
	private View mMainView;
	/** NearbyShopリスト*/
	private List<NearbyShop> mNearbyShopList;
	/** DealsStoreリスト*/
	private List<DealsStore> mDealsStoreList;
	/** people recommendリスト*/
	private List<PrShop> mPrShopList;
	
	/** ショップリストの一度の表示件数*/
	private static final int DISP_SHOP_LIST_NUM = 12;
	/** ブランドリスト表示エリア*/
	private RelativeLayout mShopListLayout;
	/** 周辺ショップリスト表示エリア*/
	private RelativeLayout mNearbyShopListLayout;
	/** 周辺ショップ表示エリア*/
	private RelativeLayout mNearbyShopListLayoutMain;
	/** お得にショッピング表示エリア*/
	private RelativeLayout mShopListLayoutMain;
	
	/**
	 * Counts MORE presses on the nearby tab. initNearbyShopList rebuilds (count + 1) * 12 rows, so
	 * after two presses a refresh still shows 36 rows. The value is also appended to the MORE log
	 * label.
	 */
	private int mMoreCountWithNearby = 0;
	/**
	 * Counts MORE presses on the recommended tab, used the same way by initDealsStoreList: one
	 * press means a rebuild shows rows 0 to 23.
	 */
	private int mMoreCountWithRecommended = 0; 
	/** スマートパスお得ニュース追加MOREボタンレイアウト*/
	private LinearLayout mShopMoreBtnLayout;
	/** スマートパスお得ニュース追加btn*/
	private Button mShopMoreBtn;
	/** その他のお得ショッピング*/
	private Button mShopGenreBtn;
	/** 使える店ボタン*/
	private Button mUsableShopBtn;
	/** かんたん使える店ボタン*/
	private Button mUsableEasyShopBtn;
	/**	リフレッシュ用*/
	private SwipeRefreshLayout mGoodValueRefresh;
	/** 使える店紹介画像URL*/
	private String mIntroUsableShopImgUrl;
	
	/**
	 * Banner URL read from preferences only when the shop update succeeds. An empty value hides
	 * the banner image in the update listener.
	 */
	private String mIntroEasyUsableShopImgUrl;

	/**
	 * The attaching context cast to Activity in onAttach. Used for window metrics, the layout
	 * inflater and opening web views.
	 */
	private Activity mActivity;
	
	/**
	 * Application context taken in onAttach. Used for preferences, resources, permission checks
	 * and every Core built here.
	 */
	private Context mContext;
	/**
	 * Last value passed to setUserVisibleHint. onResume clears the intent flag only while this is
	 * true.
	 */
	private boolean mIsVisibleToUser;
	
	/**
	 * True while the nearby tab is the current one. The MORE listener pages the tab it names, and
	 * the update listener shows that tab after rebuilding. setLocationError and
	 * displayRecommendShopList set it to false.
	 */
	private boolean isNearbyShopDisplay = true;
	
	/**
	 * Cleared in onCreate when there is no connection and reset to true in onDestroy.
	 * initNearbyShopList reads it only to pick the network message when no coordinates are stored.
	 */
	private boolean isConnectNetwork = true;
	
	/**
	 * Static, so every instance shares it. It is set after a permission result or a return from
	 * background. While it is true, onResume shows the permission error instead of prompting
	 * again; onPause and pull-to-refresh clear it.
	 */
	private static boolean requestedPermission;
	// 位置情報取得用
	private final int PERMISSIONS_REQUEST_CODE = 1;
	/**
	 * Obtained in onCreate. When it is null, the visible and resume paths go straight to the
	 * permission error view, which still loads shops without a position.
	 */
	private LocationManager mLocationManager;
	
	// onCreate通過フラグ
	private boolean onCreatePassedFlg;
	
	/**
	 * Set once the first fix has started the shop update. It stops the timeout runnable and later
	 * fixes from repeating the update, and is cleared in requestLocation and onPause.
	 */
	private boolean locationGotFlg;
	
	
  	@Override
  	public void setUserVisibleHint(boolean isVisibleToUser) {
  		// On API 23 and above, becoming visible starts positioning or, if permissions are missing,
  		// prompts for them. The null check on mContext skips all of this when the hint arrives
  		// before onAttach.
  		super.setUserVisibleHint(isVisibleToUser);
  		LogUtil.d("Acme_Fragment-setUserVisibleHint");
  		mIsVisibleToUser = isVisibleToUser;
  		if(null != mContext && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			try{
				if(mIsVisibleToUser){
					if(mLocationManager != null){
						// requestLocation returns false only when a permission is missing, since
						// the manager was checked just above, so the prompt is the right response
						// here.
						if(!requestLocation()){
							requestLocationPermission();
						}
					}else{
						// プロバイダーの取得に失敗
						dispLocationPermissionErrorView();
					}
				}
			}catch(IllegalArgumentException e){
				// requestLocationUpdates throws IllegalArgumentException for a provider the device
				// lacks. That exception is only logged, and positioning simply does not start.
				LogUtil.d("provider doesn't exist on this device");
				LogUtil.e(e);
			}
  		}
  	}
	
  	@Override
  	public void onAttach(Context context) {
		super.onAttach(context);
		LogUtil.d("onAttach");
  		mActivity = (Activity)context;
		// onCreate reads mContext, so the fragment lifecycle running onAttach first is what keeps
		// that call from failing.
		mContext = context.getApplicationContext();
	}
  	
  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate");
		
		// Connectivity is sampled once per creation; later changes are not seen until a new
		// instance is created.
		if(!NetworkHelper.INSTANCE.isConnected(mContext)) {
			isConnectNetwork = false;
		}
		
		// Marks a fresh creation. onResume combines it with the intent flag to tell a fresh start
		// from a return from background, and onPause clears it.
		onCreatePassedFlg = true;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("onCreateView");
		mMainView = inflater.inflate(R.layout.good_value_main, container, false);
		
		// This inflater is kept for shopListLayoutLogic, which inflates every grid cell through
		// it.
		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mGoodValueRefresh = mMainView.findViewById(R.id.good_value_refresh);
		mGoodValueRefresh.setColorSchemeColors(WalletUtil.getColor(getContext(), R.color.au_brand));

		mDealsLayout = mMainView.findViewById(R.id.deals_layout);
		mUsableShopBtn = mDealsLayout.findViewById(R.id.usable_shop_btn);
		mUsableShopBtn.setOnClickListener(v ->
		{
			String url = getString(R.string.card_shop_url);
			// isFastDoubleClick drops a repeated tap before a second web view can be opened for
			// the same button.
			if(CoreSupport.isFastDoubleClick()) {
	            return;
	        }
			// The callback is built with the same URL that is opened, so the redirect target
			// matches the button's page.
			WalletUtil.callWebView(mActivity, url, new GetAstTokenCallbackWithRedirect(mContext, url));
			WalletLogger.sendGaCxaCategoryActionLog("Browse", "PointUpShopInfo", null);
		});

		mUsableEasyShopBtn = mDealsLayout.findViewById(R.id.usable_easy_shop_btn);
		mUsableEasyShopBtn.setOnClickListener(v ->
		{
			String url = getString(R.string.card_easy_shop_url);
			if(CoreSupport.isFastDoubleClick()) {
	            return;
	        }
			WalletUtil.callWebView(mActivity, url, new GetAstTokenCallbackWithRedirect(mContext, url));
			WalletLogger.sendGaCxaCategoryActionLog("Browse", "KantanShopInfo", null);
		});
 
		mShopListLayoutMain = mDealsLayout.findViewById(R.id.layout_shop_list_main);
		/** お得にショッピング*/
		mShopListLayout = mDealsLayout.findViewById(R.id.layout_shop_list);
		/** NearbyShop*/
		mNearbyShopListLayoutMain = mDealsLayout.findViewById(R.id.layout_nearbyshop_list_main);
		mNearbyShopListLayout = mDealsLayout.findViewById(R.id.layout_nearbyshop_list);
		// スマートパスお得ニュース追加btn
		mShopMoreBtnLayout = mDealsLayout.findViewById(R.id.more_btn_layout);
		mShopMoreBtn = mDealsLayout.findViewById(R.id.more_btn);
		// One shared MORE button serves both tabs; mMoreClickListener decides which list to extend
		// from isNearbyShopDisplay.
		mShopMoreBtn.setOnClickListener(mMoreClickListener);
		// その他のお得ショッピング
		mDealsFooterLayout = mMainView.findViewById(R.id.deals_footer_layout);
		mShopGenreBtn = mDealsFooterLayout.findViewById(R.id.layout_shop_genre_btn);
		mShopGenreBtn.setOnClickListener(mShopGenreClickListener);

		return mMainView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The listener is attached here, after onCreateView has assigned mGoodValueRefresh.
		mGoodValueRefresh.setOnRefreshListener(refreshListener);
	}
	
	SwipeRefreshLayout.OnRefreshListener refreshListener = () -> 
	{
		// Clearing the static flag makes the rerun of onResume prompt for permission again instead
		// of showing the permission error. The swipe spinner is hidden at once, because the
		// screen's own progress layout covers the reload.
		requestedPermission = false;
		onResume();
		mGoodValueRefresh.setRefreshing(false);
	};
	
	@Override
	public final void onResume() {
		super.onResume();
		LogUtil.d("onResume");
		WalletLogger.sendGaCxaDispLog("GoodValue");

		// When the stored push URL maps to the OTOKU scheme, a second display log is sent with the
		// stored push title appended.
		SchemeType schemeType = SchemeType.getLoginScheme(PrefUtil.getSpValStr(getContext(),"pushUrl"));
		String pushTitle = PrefUtil.getSpValStr(getContext(),"pushTitle");
		if (schemeType == SchemeType.OTOKU){
			WalletLogger.sendGaCxaDispLog("GoodValue_Push_" + pushTitle);
		}

		// A return from background means the intent flag is set and onCreate has not run since the
		// last onPause. For example, after pausing and resuming with the flag set, this is true
		// and positioning is skipped.
		boolean isComebackFromBackground = CoreDataManager.getmIntentTransFlgOnly() && !onCreatePassedFlg;
		// バックグラウンドから戻ってきた時には、位置情報を再取得しない
		if(isComebackFromBackground) {
			// Setting the flag here makes any later non-background resume in this state show the
			// error view rather than prompt.
			requestedPermission = true;
		} else {
			//初期表示＋データ更新中表示
			startProgressBar();
			
			if(null != mContext){
				try{
					// 測位開始
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						if(mLocationManager != null){
							if(!requestLocation()){
								if(!requestedPermission){
									requestLocationPermission();
								}else{
									dispLocationPermissionErrorView();
								}
							}
						}else{
							// プロバイダーの取得に失敗
							dispLocationPermissionErrorView();
						}
					}else{
						requestLocation();
					}
				}catch(IllegalArgumentException e){
					LogUtil.d("provider doesn't exist on this device");
					LogUtil.e(e);
				}
			}
		}

        // Without the intent flag, this sets up the tab switches and starts four Cores. Only
        // SEND_APP_PERMISSION has a listener, which can retry it. cancelCore stops all four in
        // onStop.
        if (!CoreDataManager.getmIntentTransFlgOnly()) {
        	initDealsView();
        	mSendOpoAppPermissionCore = new Core(mContext, null, mAppPermissionFinListener, Action.SEND_APP_PERMISSION);
		  mSendOpoAppPermissionCore.execute();
		  
        	mSendOpoPushResultReportCore = new Core(mContext, null, null, Action.SEND_OPO_PUSH_RESULT_REPORT);
		  mSendOpoPushResultReportCore.execute();

        	mSendOpoClickThroughReportCore = new Core(mContext, null, null, Action.SEND_OPO_CLICK_THROUGH_REPORT);
		  mSendOpoClickThroughReportCore.execute();

		  mTopScreenCore = new Core(mContext, null, null, Action.GET_TOP_SCREEN_INFO);
		  mTopScreenCore.execute();
        } else {
    			// With the intent flag set, only a freshly created instance rewires the tab
    			// buttons; no Cores are started.
    			if(onCreatePassedFlg) {
				initDealsView();
        	} 
        }

      if(mIsVisibleToUser){
      		// The flag is cleared only while this page is visible, so it stays set for a page
      		// resumed while hidden.
      		CoreDataManager.setIntentFlg(false);
      }

	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults){
		// Both location permissions are requested together, and any single DENIED entry counts as
		// refusal. For example, {GRANTED, DENIED} shows the permission error. An empty result
		// array leaves refuse false, and requestLocation then rechecks the permissions itself.
		switch(requestCode){
		case PERMISSIONS_REQUEST_CODE:
			// Recorded for every answer, so a later resume shows the error view instead of
			// prompting again.
			requestedPermission = true;
			boolean refuse = false;
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_DENIED) {
					refuse = true;
					break;
				}
			}
			if (!refuse) {
				try{
					requestLocation();
				}catch(IllegalArgumentException e){
					LogUtil.d("provider doesn't exist on this device");
					LogUtil.e(e);
				}
			} else {
				// 拒否された場合
				dispLocationPermissionErrorView();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permission, grantResults);
			break;
		}
    }
	
	public void requestLocationPermission(){
		// The answer arrives in onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE, which
		// is 1.
		requestPermissions(new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
				}, PERMISSIONS_REQUEST_CODE);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		LogUtil.d("onPause");
		
		// Clearing these makes the next resume with the intent flag count as a return from
		// background, and lets a new positioning run use its first fix.
		onCreatePassedFlg = false;
		locationGotFlg = false;
		
		// Cleared so that the next ordinary resume may prompt again.
		requestedPermission = false;
		// Updates are removed only while both permissions are held, and only if the manager
		// exists.
		if(mLocationManager != null && checkLocationPermissions()) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}
	
	private boolean checkLocationPermissions() {
		// Returns true only when both fine and coarse location are granted; denial of either one
		// gives false.
		if(PermissionChecker.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
				== PermissionChecker.PERMISSION_DENIED
			||
			PermissionChecker.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
			== PermissionChecker.PERMISSION_DENIED) {
			return false;
		}
		return true;
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		LogUtil.d("onStop");
		
		// Cancels the four onResume Cores. The timeout and retry runnables are removed later, in
		// onDestroyView and onDestroy.
		cancelCore();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.d("onDestroyView");

		// ハンドラー内の処理をキャンセル
		mGpsHandler.removeCallbacks(nearbyShopRunnable);
		
		if (mUsableShopBtn != null)
		{
			mUsableShopBtn.setOnClickListener(null);
		}
		
		if (mUsableEasyShopBtn != null)
		{
			mUsableEasyShopBtn.setOnClickListener(null);
		}
		
		if (mShopMoreBtn != null)
		{
			mShopMoreBtn.setOnClickListener(null);
		}
		
		if (mShopGenreBtn != null)
		{
			mShopGenreBtn.setOnClickListener(null);
		}
		
		// After these fields are nulled, mUpdateAllShopListener returns early on mDealsLayout, and
		// addShopList and addNearbyShopList return on their null checks.
		mGoodValueRefresh = null;
		
		// マインドクリア対策
		mDealsLayout = null;
		mDealsFooterLayout = null;
		mInflater = null;
		mUsableShopBtn = null;
		mUsableEasyShopBtn = null;
		mShopListLayout = null;
		mShopMoreBtnLayout = null;
		mShopMoreBtn = null;
		mShopGenreBtn = null;
		mNearbyShopListLayout = null;
		mNearbyShopListLayoutMain = null;
		mShopListLayoutMain = null;
		mDealsStoreList = null;
		mNearbyShopList = null;
		mPrShopList = null;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestroy");
		// The retry runnable shares mGpsHandler with the timeout runnable. Removing it here stops
		// a delayed SEND_APP_PERMISSION retry after destruction.
		mGpsHandler.removeCallbacks(mOpoAppPermissionRetryRunnable);
		// Reset so a later creation starts from the connected state until onCreate checks again.
		isConnectNetwork = true;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.d("onDetach");
		
		if (mMainView != null) {
			// Drawables are cleared through ViewKt before the root view reference is dropped.
			ViewKt.clearDrawable(mMainView);
		}
		mMainView = null;
	}
	
	/**
	 * 測位開始処理
	 */
	private boolean requestLocation(){
		// Returns false with no side effects when a permission is missing or the manager is null.
		// Otherwise it arms the 10-second timeout and listens to both the GPS and network
		// providers with zero minimum time and distance, and the first fix from either one wins. A
		// missing provider throws IllegalArgumentException, which every caller catches.
		if(checkLocationPermissions() && mLocationManager != null) {
			// 10秒以内に測位できなければ位置情報なしで取得する
			mGpsHandler.postDelayed(nearbyShopRunnable, 10000 );
			// Cleared after the timeout is posted, so a fix or timeout from this run is treated as
			// the first one.
			locationGotFlg = false;

			LogUtil.d("GPS_Lat : setLocation GPS ");
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
			LogUtil.d("GPS_Lat : setLocation Network ");
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * お得にショッピング初期化
	 * @param errorResultCode 0:成功 それ以外:エラー
	 */
	private void initDealsStoreList(int errorResultCode) {
		if (mShopListLayout != null)
		{
			// Old cells are removed first; ids and positions in shopListLayoutLogic depend on the
			// index, so the grid must restart at 0.
			mShopListLayout.removeAllViews();
		}
		LinearLayout mShopErrorLayout = mDealsLayout.findViewById(R.id.layout_recommended_shop_error);
		// Callers pass 999 for an empty list or failure. A nonzero code shows the error block,
		// hides MORE and sets isNearbyShopDisplay to true. Zero redraws (mMoreCountWithRecommended
		// + 1) * 12 rows; after one MORE press that is rows 0 to 23.
		if(errorResultCode != 0) {
			mShopErrorLayout.setVisibility(View.VISIBLE);
			mShopListLayout.setVisibility(View.GONE);
			mShopMoreBtnLayout.setVisibility(View.GONE);
			isNearbyShopDisplay = true;
		} else {
			mShopErrorLayout.setVisibility(View.GONE);
			mShopListLayout.setVisibility(View.VISIBLE);
			mShopMoreBtnLayout.setVisibility(View.VISIBLE);
			addShopList(0, (mMoreCountWithRecommended + 1) * DISP_SHOP_LIST_NUM);
		}
	}

	/**
	 * 周辺ショップ初期化
	 * @param errorResultCode 0:成功 それ以外:エラー
	 */
	private void initNearbyShopList(int errorResultCode){
		if (mNearbyShopListLayout != null)
		{
			mNearbyShopListLayout.removeAllViews();
		}
		if (errorResultCode == 0) {
			// A successful but empty answer shows the no-data message; a non-empty one redraws as
			// many rows as the earlier MORE presses had reached.
			if(mNearbyShopList.size()==0){
				
				// 周辺情報なし
				setLocationError(LOCATION_ERROR_NO_DATA);
			}else{
				addNearbyShopList(0, (mMoreCountWithNearby + 1) * DISP_SHOP_LIST_NUM);
				isNearbyShopDisplay = true;		
			}
		} else {
			// 位置情報を取得済みの場合はネットワークエラーとする
			String lat=PrefUtil.getSpValStr(mContext, "locationLatitude");
			String lon=PrefUtil.getSpValStr(mContext, "locationLongitude");
			if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)){
				setLocationError(LOCATION_ERROR_NETWORK);
			}else{
				LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
				// Checks run in a fixed order: permission, then GPS provider, then the network
				// flag, then a generic location error. For example, with permission granted, GPS
				// off and no stored position, the GPS message with its settings button is shown.
				if(!checkLocationPermissions()) {
					setLocationError(LOCATION_ERROR_PERMISSION);
				}else if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					// GPS OFF
					setLocationError(LOCATION_ERROR_GPS);
				}else if(!isConnectNetwork){
					// Network接続できない場合
					setLocationError(LOCATION_ERROR_NETWORK);
				}else{
					// その他測位エラー
					setLocationError(LOCATION_ERROR_LOCATION);
				}
			}
		}
	}
	
	private void cancelCore() {
		// Each Core is cancelled and cleared, so calling this twice is harmless. The retry
		// runnable can still assign a new app-permission Core until onDestroy removes it.
		if (mSendOpoAppPermissionCore != null)
		{
            mSendOpoAppPermissionCore.cancel();
            mSendOpoAppPermissionCore = null;
        }
        
		if (mSendOpoPushResultReportCore != null)
		{
            mSendOpoPushResultReportCore.cancel();
            mSendOpoPushResultReportCore = null;
        }
        
		if (mSendOpoClickThroughReportCore != null)
		{
            mSendOpoClickThroughReportCore.cancel();
            mSendOpoClickThroughReportCore = null;
        }
        
		if (mTopScreenCore != null)
		{
			mTopScreenCore.cancel();
			mTopScreenCore = null;
		}
	}
	
	/**
	 * Imageの表示
	 * @param imageView 表示先
	 * @param url 画像URL
	 */
	private void displayImage(ImageView imageView, String url){
		// Picasso loads asynchronously into the view. Callers catch RuntimeException around this,
		// so one bad URL only logs and the row is still added.
		Picasso.with(mContext)
		.load(url)
		.into(imageView);
	}
	
	/**
	 * nearbyShopのリストを追加
	 * @param fromPosition 追加開始位置
	 * @param toPosition 追加終了位置
	 */
	private void addNearbyShopList(int fromPosition, int toPosition){
		// 開始位置、終了位置チェック
		if(mNearbyShopListLayout == null || mNearbyShopList == null)return;
			
		// One-element holder, overwritten for each row, for the shop being drawn.
		final NearbyShop[] nearbyShop = {null};
		
		// Marks nearby as the tab MORE extends, and hides the location error block drawn by
		// setLocationError.
		isNearbyShopDisplay = true;
		LinearLayout mShopErrorLayout = mDealsLayout.findViewById(R.id.layout_location_error);
		mShopErrorLayout.setVisibility(View.GONE);
		
		mNearbyShopListLayout.setVisibility(View.VISIBLE);
		
		if (mPrShopList != null)
		{
			// 初回表示時はPRショップを先頭に追加する
			if (mPrShopList.size() > 0 && (fromPosition == 0))
			{
				for (int i = 0; i < mPrShopList.size(); i++)
				{
					PrShop prshop = mPrShopList.get(i);
					NearbyShop newPrShop = new NearbyShop();
					newPrShop.setBannerUrl(prshop.getPrShopImageUrl());
					newPrShop.setBrandName(prshop.getPrShopTitle());
					newPrShop.setShopName(prshop.getPrShopTitle());
					newPrShop.setContents(prshop.getPrShopContents());
					newPrShop.setLinkUrl(prshop.getPrShopPageUrl());
					newPrShop.setEntryMsg(prshop.getPrShopEntryMsg());
					newPrShop.setSmartpassAmenityFlg(prshop.getPrShopSmartpassAmenityFlg());
					newPrShop.setTargetingFlg(prshop.getTargetingFlg());
					newPrShop.setStampFlg(prshop.getPrShopStampFlg());
					
					mNearbyShopList.add(i, newPrShop);
				}
			}
		}
		
		// The loop stops at toPosition or at the list end. With 15 entries, from 12 to 24 adds
		// only rows 12, 13 and 14.
		for (int j = fromPosition; (j < toPosition)&&(mNearbyShopList.size() >= j + 1); j++) {
				RelativeLayout itemLayout = shopListLayoutLogic(j);
				// The row index is kept as the tag; the click listener reads it to choose the PR01
				// or PR02 label.
				itemLayout.setTag(j);
				nearbyShop[0] = mNearbyShopList.get(j);
				
				ImageView iv_otoku_pr = itemLayout.findViewById(R.id.otoku_pr);
				if (0 == nearbyShop[0].getDisplayOrder())
				{
					iv_otoku_pr.setVisibility(View.VISIBLE);
				}
				else
				{
					iv_otoku_pr.setVisibility(View.GONE);
				}

				TextView StoreName = itemLayout.findViewById(R.id.store_name);
				// Names longer than 30 characters are shrunk to 80% of the current size,
				// converting the pixel text size to dp before scaling.
				if(nearbyShop[0].getShopName().length() > 30){
					StoreName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (WalletUtil.pxToDp(mContext, StoreName.getTextSize()) * (float)0.8));
				}
				StoreName.setText(nearbyShop[0].getShopName());
				TextView StoreInfo = itemLayout.findViewById(R.id.store_info);
				String StoreMsg = nearbyShop[0].getContents();
				// Contents longer than 30 characters keep their first 29 plus an ellipsis, so the
				// shown text is 30 characters.
				if(StoreMsg.length() > 30){
					StoreMsg = StoreMsg.substring(0, 29) + "…";
				}
				StoreInfo.setText(StoreMsg);
				
				final String finalUrl = nearbyShop[0].getLinkUrl();
				if(!TextUtils.isEmpty(finalUrl) && !"https://".equalsIgnoreCase(finalUrl) && !"http://".equalsIgnoreCase(finalUrl)){
					final String finalBrandName = nearbyShop[0].getBrandName();
					final String finalShopName = nearbyShop[0].getShopName();
					final String targetFlg = (1 == nearbyShop[0].getTargetingFlg()) ? "_targeting" : "";
					itemLayout.setOnClickListener(v -> {
						// 多重起動されないようにする
						if(CoreSupport.isFastDoubleClick()) {
				            return;
						}
						WalletUtil.callWebView(mActivity, finalUrl, new GetAstTokenCallbackWithRedirect(mContext, finalUrl));
						// When the PR badge shows, row 0 logs PR01 and row 1 logs PR02, with the
						// targeting suffix and brand. A badged row at any other index sends no
						// log. Unbadged rows log the brand and shop names.
						if(iv_otoku_pr.getVisibility() == View.VISIBLE)
						{
							if (((int) itemLayout.getTag()) == 0)
							{
								WalletLogger.sendGaCxaCategoryActionLog("Browse", "PR01" + targetFlg + "_" + finalBrandName, null);
							}
							else if (1 == ((int)itemLayout.getTag()))
							{
								WalletLogger.sendGaCxaCategoryActionLog("Browse", "PR02" + targetFlg + "_" + finalBrandName, null);
							}

						}
						else
						{
							WalletLogger.sendGaCxaCategoryActionLog("Browse", "NearbyShop_" + finalBrandName + "_" + finalShopName, null);
						}
					});
				}
				
				TextView CLO_message = itemLayout.findViewById(R.id.store_clo_message);
				CLO_message.setVisibility(View.VISIBLE);
				String CloStr = nearbyShop[0].getEntryMsg();
				if(!TextUtils.isEmpty(CloStr)){
					// Entry messages longer than 10 characters keep the first 10 plus an ellipsis;
					// an empty or null message hides the label.
					if (CloStr.length() > 10)
					{
						CloStr = CloStr.substring(0, 10) + "…";
					}
					CLO_message.setText(CloStr);
					CLO_message.setVisibility(View.VISIBLE);
				}else{
					CLO_message.setVisibility(View.GONE);
				}
				
				//display smartpass coupon use flag
				TextView SmartpassCouponFlg = (TextView) itemLayout.findViewById(R.id.store_coupon_message);
				SmartpassCouponFlg.setVisibility(View.VISIBLE);
				// Only the value 1 shows the label; any other value hides it, overriding the
				// VISIBLE set just above.
				if (1 == nearbyShop[0].getSmartpassAmenityFlg())
				{
					SmartpassCouponFlg.setVisibility(View.VISIBLE);
				}
				else
				{
					SmartpassCouponFlg.setVisibility(View.GONE);
				}
				
				// add stamp
				TextView stampFlg = (TextView) itemLayout.findViewById(R.id.store_stamp);
				stampFlg.setVisibility(View.VISIBLE);
				if (1 == nearbyShop[0].getStampFlg())
				{
					stampFlg.setVisibility(View.VISIBLE);
				}
				else
				{
					stampFlg.setVisibility(View.GONE);
				}
				
				ImageView imgview = itemLayout.findViewById(R.id.store_icon);
			    try {
				displayImage(imgview, nearbyShop[0].getBannerUrl());
			    }catch( RuntimeException e1){
			    	LogUtil.e(e1);
				}
				// CLO・クーポン・スタンプが全て表示される場合はレイアウトを調整する
				if(CLO_message.getVisibility() == View.VISIBLE && SmartpassCouponFlg.getVisibility() == View.VISIBLE && stampFlg.getVisibility() == View.VISIBLE) {
					LinearLayout mCoupon_area = itemLayout.findViewById(R.id.coupon_area);
					int coupon_area_height = getResources().getDimensionPixelSize(R.dimen.point_up_shop_coupon_height);
					int store_icon_height = getResources().getDimensionPixelSize(R.dimen.point_up_shop_icon_height);
					int margin = WalletUtil.dpToPx(mContext, 1);
					RelativeLayout.LayoutParams layout_lp = new RelativeLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.point_up_coupon_area_width), coupon_area_height);
					layout_lp.setMargins(margin, margin, margin, margin);
					RelativeLayout.LayoutParams imgview_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, store_icon_height);
					imgview_lp.addRule(RelativeLayout.BELOW, R.id.coupon_area);
					imgview_lp.setMargins(margin, margin, margin, 0);
					mCoupon_area.setLayoutParams(layout_lp);
					imgview.setLayoutParams(imgview_lp);
				}

				mNearbyShopListLayout.addView(itemLayout);
    	
    	} // for end
		
    	// MORE表示判定
		if(isNearbyShopDisplay && mShopMoreBtnLayout != null){
			if(mNearbyShopListLayout.getChildCount() >= mNearbyShopList.size()){
				mShopMoreBtnLayout.setVisibility(View.GONE);
			}else{
				mShopMoreBtnLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setLocationError(int cause){
		// The cause picks the message. Only the GPS and permission causes show the button, which
		// opens location settings or this app's details page. An unknown cause keeps the previous
		// text. Afterwards the grid and MORE are hidden, and the view falls back to the
		// recommended tab.
		if(mDealsLayout != null) {
			LinearLayout locationError = mDealsLayout.findViewById(R.id.layout_location_error);
			TextView locationMessage=locationError.findViewById(R.id.text_location_error);
			TextView locationMessageButton=locationError.findViewById(R.id.button_location_error);
			locationError.setVisibility(View.VISIBLE);
			locationMessageButton.setVisibility(View.GONE);
			LogUtil.d("GPS_Error:%d", cause);
			switch(cause){
			case LOCATION_ERROR_NETWORK:
				locationMessage.setText(mContext.getString(R.string.message_network_error));
				break;
			case LOCATION_ERROR_GPS:
				// GPS OFF
				locationMessageButton.setOnClickListener(v -> {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				});
				locationMessageButton.setVisibility(View.VISIBLE);
				locationMessage.setText(mContext.getString(R.string.message_gps_off_error));
				break;
			case LOCATION_ERROR_NO_DATA:
				// 周辺情報なし
				locationMessage.setText(mContext.getString(R.string.message_nearby_shop_not_exist));
				break;
			case LOCATION_ERROR_LOCATION:
				// その他測位エラー
				locationMessage.setText(mContext.getString(R.string.message_location_error));
				break;
			case LOCATION_ERROR_PERMISSION:
				// 位置情報に対するパーミッション設定がNG
				locationMessageButton.setOnClickListener(v -> {
					// 設定遷移
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// The "package" URI with this app's package name makes the settings screen
					// open this app's own page.
					intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
					startActivity(intent);
				});
				locationMessageButton.setVisibility(View.VISIBLE);
				locationMessage.setText(mContext.getString(R.string.message_permission_error));
				break;
			}
			
			mNearbyShopListLayoutMain.setVisibility(View.VISIBLE);
			mNearbyShopListLayout.setVisibility(View.GONE);
			mShopMoreBtnLayout.setVisibility(View.GONE);
		}
    	
		// This runs even without a view; displayRecommendShopList then returns at its own null
		// check, while the flag is still set to false.
		displayRecommendShopList();
		isNearbyShopDisplay = false;
	}
	
	/**
	 * nearbyshopとrecommendshopの切り替えロジック
	 */
	private void SetSwitchBrandLogic(){
		// Wires the two tab headers; each tap redraws the tab styling and MORE state, then logs
		// which tab was chosen.
		TextView mShopNearybyTextView = mDealsLayout.findViewById(R.id.button_message_shopnearby);
		TextView mshopRecommendedTextView = mDealsLayout.findViewById(R.id.button_message_best_recommended);
		mShopNearybyTextView.setOnClickListener(v ->
		{
			displayNearbyShopList();
			WalletLogger.sendGaCxaCategoryActionLog("Action", "NearbyShopTab", null);
		});
		
		mshopRecommendedTextView.setOnClickListener(v ->
		{
			displayRecommendShopList();
			WalletLogger.sendGaCxaCategoryActionLog("Action", "RecommendShopTab", null);
		});
	}
	
	private void displayNearbyShopList()
	{
		// The tab styles are swapped and MORE is recomputed. It is hidden when every nearby entry
		// has a cell or the location error shows. A null list skips the first test, so MORE then
		// depends only on the error block.
		if (mDealsLayout == null)
		{
			return;
		}
		TextView mShopNearybyTextView = mDealsLayout.findViewById(R.id.button_message_shopnearby);
		TextView mshopRecommendedTextView = mDealsLayout.findViewById(R.id.button_message_best_recommended);
		LinearLayout mLayoutNearybyShopolError = mDealsLayout.findViewById(R.id.layout_location_error);

		isNearbyShopDisplay = true;
		// change background and text color
		mShopNearybyTextView.setBackgroundResource(R.drawable.button_shopnearby_active);
		mShopNearybyTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
		mshopRecommendedTextView.setBackgroundResource(R.drawable.button_best_recommended);
		mshopRecommendedTextView.setTextColor(ContextCompat.getColor(mContext, R.color.au_brand));
		
		mNearbyShopListLayoutMain.setVisibility(View.VISIBLE);
		mShopListLayoutMain.setVisibility(View.GONE);
		
		int childcount = mNearbyShopListLayout.getChildCount();
		// display additional content
		if (mNearbyShopList != null && (childcount >= mNearbyShopList.size()))
		{
			mShopMoreBtnLayout.setVisibility(View.GONE);
		}
		else if (mLayoutNearybyShopolError != null && mLayoutNearybyShopolError.getVisibility() == View.VISIBLE)
		{
			mShopMoreBtnLayout.setVisibility(View.GONE);
		}
		else
		{
			mShopMoreBtnLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void displayRecommendShopList()
	{
		// Mirror of displayNearbyShopList for the recommended grid, judged against mDealsStoreList
		// and the recommended error block.
		if (mDealsLayout == null)
		{
			return;
		}
		TextView mShopNearybyTextView = mDealsLayout.findViewById(R.id.button_message_shopnearby);
		TextView mshopRecommendedTextView = mDealsLayout.findViewById(R.id.button_message_best_recommended);
		LinearLayout mLayoutRecommendedShopolError = mDealsLayout.findViewById(R.id.layout_recommended_shop_error);
		isNearbyShopDisplay = false;
		// change background and text color
		mShopNearybyTextView.setBackgroundResource(R.drawable.button_shopnearby);
		mShopNearybyTextView.setTextColor(ContextCompat.getColor(mContext, R.color.au_brand));
		mshopRecommendedTextView.setBackgroundResource(R.drawable.button_best_recommended_active);
		mshopRecommendedTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
		
		mNearbyShopListLayoutMain.setVisibility(View.GONE);
		mShopListLayoutMain.setVisibility(View.VISIBLE);
		
		int childcount = mShopListLayout.getChildCount();
		// display additional content
		if (mDealsStoreList != null && (childcount >= mDealsStoreList.size()))
		{
			mShopMoreBtnLayout.setVisibility(View.GONE);
		}
		else if (mLayoutRecommendedShopolError != null && mLayoutRecommendedShopolError.getVisibility() == View.VISIBLE)
		{
			mShopMoreBtnLayout.setVisibility(View.GONE);
		}
		else
		{
			mShopMoreBtnLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void dispLocationPermissionErrorView() {
		// 位置情報なしでショップ一覧の取得を行う
		new Core(mContext, null, mUpdateAllShopListener, Action.UPDATE_ALL_SHOP).execute();
		setLocationError(LOCATION_ERROR_PERMISSION);
	}
	
	private void initDealsView() {
		// Does nothing until onCreateView has built mDealsLayout, and again after onDestroyView
		// has cleared it.
		if(mDealsLayout==null)return;
		
		SetSwitchBrandLogic();
	}
	
	/**
	 * 店舗情報にさらに追加ボタン処理
	 */
	private OnClickListener mMoreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// お得にショッピングリストが生成されているかどうかチェック
			if (mShopListLayout != null && mNearbyShopListLayout != null) {
				if(isNearbyShopDisplay){
					int childcount = mNearbyShopListLayout.getChildCount();
					addNearbyShopList(childcount, childcount + DISP_SHOP_LIST_NUM);
					mMoreCountWithNearby++;
					WalletLogger.sendGaCxaCategoryActionLog("Action", "NearbyShopMore" + "_" + mMoreCountWithNearby, null);
					childcount = mNearbyShopListLayout.getChildCount();
					if(mNearbyShopList != null && childcount >= mNearbyShopList.size()){
						mShopMoreBtnLayout.setVisibility(View.GONE);
					}
				}else{
					int childcount = mShopListLayout.getChildCount();
					addShopList(childcount, childcount + DISP_SHOP_LIST_NUM);
					mMoreCountWithRecommended++;
					WalletLogger.sendGaCxaCategoryActionLog("Action", "RecommendShopMore" + "_" + mMoreCountWithRecommended, null);
					childcount = mShopListLayout.getChildCount();
					if(mDealsStoreList != null && childcount >= mDealsStoreList.size()){
						mShopMoreBtnLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	
	/**
	 * お得にショッピングリストを追加
	 * @param fromPosition 追加開始位置
	 * @param toPosition 追加終了位置
	 */
	private void addShopList(int fromPosition, int toPosition) { 
		// お得にショッピングリストが生成されているかどうかチェック
		if(mShopListLayout == null || mDealsStoreList == null)return;
		
		// Hides the recommended error block, since drawing rows means a list is available.
		LinearLayout mShopErrorLayout = mDealsLayout.findViewById(R.id.layout_recommended_shop_error);
		mShopErrorLayout.setVisibility(View.GONE);

		mShopListLayout.setVisibility(View.VISIBLE);
			
		// Same bounds as the nearby loop: stops at toPosition or at the end of mDealsStoreList.
		for (int j = fromPosition; (j < toPosition) && (mDealsStoreList.size() >= j + 1); j++) {
			RelativeLayout itemLayout = shopListLayoutLogic(j);
			final DealsStore dealsStore = mDealsStoreList.get(j);
			
			ImageView imgview = itemLayout.findViewById(R.id.store_icon);
			try{
    			displayImage(imgview, dealsStore.getBrandImg());
			}catch(RuntimeException e) {
				LogUtil.e(e);
			}
			TextView StoreName = itemLayout.findViewById(R.id.store_name);
			// Same 30-character rule as nearby names: longer brand names are drawn at 80% size.
			if(dealsStore.getBrandName().length() > 30){
				StoreName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (WalletUtil.pxToDp(mContext, StoreName.getTextSize()) * (float)0.8));
			}
			StoreName.setText(dealsStore.getBrandName());
			TextView StoreInfo = itemLayout.findViewById(R.id.store_info);
			String StoreMsg = dealsStore.getBrandText();
			// Brand text is cut to 29 characters plus an ellipsis when it is longer than 30.
			if (StoreMsg.length() > 30)
			{
				StoreMsg = StoreMsg.substring(0, 29) + "…";
			}
			StoreInfo.setText(StoreMsg);
			final String finalUrl = dealsStore.getBrandOutUrl();
			// Same URL rule as nearby rows: empty or bare-scheme URLs leave the cell without a
			// click listener.
			if(!TextUtils.isEmpty(finalUrl) && !"https://".equalsIgnoreCase(finalUrl) && !"http://".equalsIgnoreCase(finalUrl)){
				final String finalBrandName = dealsStore.getBrandName();
				final String finalBrandNm = dealsStore.getBrandText();
				itemLayout.setOnClickListener(v ->
				{
					if(CoreSupport.isFastDoubleClick())
					{
						return;
					}
					WalletUtil.callWebView(mActivity, finalUrl, new GetAstTokenCallbackWithRedirect(mContext, finalUrl));
					// The log label joins the brand name and the brand text, not a shop name.
					WalletLogger.sendGaCxaCategoryActionLog("Browse", "RecommendShop" + "_" + finalBrandName + "_" + finalBrandNm, null);
				});
			}
			TextView CLO_message = itemLayout.findViewById(R.id.store_clo_message);
			CLO_message.setVisibility(View.VISIBLE);
			String CloStr = dealsStore.getCloMessage();
			if(!TextUtils.isEmpty(CloStr))
			{
				// CLO text longer than 10 characters is cut to 10 plus an ellipsis; empty text
				// hides the label.
				if(CloStr.length() > 10){
					CloStr = CloStr.substring(0, 10) + "…";
				}
				CLO_message.setText(CloStr);
				CLO_message.setVisibility(View.VISIBLE);
			} else {
				CLO_message.setVisibility(View.GONE);
			}
			
			//display smartpass coupon usage flag
			TextView SmartpassCouponFlg = (TextView) itemLayout.findViewById(R.id.store_coupon_message);
			SmartpassCouponFlg.setVisibility(View.VISIBLE);
			if (1 == dealsStore.getBrandSpAmenityFlg())
			{
				SmartpassCouponFlg.setVisibility(View.VISIBLE);
			}
			else
			{
				SmartpassCouponFlg.setVisibility(View.GONE);
			}

			TextView stampFlg = (TextView) itemLayout.findViewById(R.id.store_stamp);
			stampFlg.setVisibility(View.VISIBLE);
			if (1 == dealsStore.getBrandShopStampFlg())
			{
				stampFlg.setVisibility(View.VISIBLE);
			}
			else
			{
				stampFlg.setVisibility(View.GONE);
			}
			// CLO・クーポン・スタンプが全て表示される場合はレイアウトを調整する
			if(CLO_message.getVisibility() == View.VISIBLE && SmartpassCouponFlg.getVisibility() == View.VISIBLE && stampFlg.getVisibility() == View.VISIBLE) {
				LinearLayout mCoupon_area = itemLayout.findViewById(R.id.coupon_area);
				int coupon_area_height = getResources().getDimensionPixelSize(R.dimen.point_up_shop_coupon_height);
				int store_icon_height = getResources().getDimensionPixelSize(R.dimen.point_up_shop_icon_height);
				int margin = WalletUtil.dpToPx(mContext, 1);
				RelativeLayout.LayoutParams layout_lp = new RelativeLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.point_up_coupon_area_width), coupon_area_height);
				layout_lp.setMargins(margin, margin, margin, margin);
				RelativeLayout.LayoutParams imgview_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, store_icon_height);
				imgview_lp.addRule(RelativeLayout.BELOW, R.id.coupon_area);
				imgview_lp.setMargins(margin, margin, margin, 0);
				mCoupon_area.setLayoutParams(layout_lp);
				imgview.setLayoutParams(imgview_lp);
			}
			mShopListLayout.addView(itemLayout);

		} // for end
   	
		// MORE表示判定
		if(mShopMoreBtnLayout != null){
			if(mShopListLayout.getChildCount() >= mDealsStoreList.size()){
				mShopMoreBtnLayout.setVisibility(View.GONE);
			}else{
				mShopMoreBtnLayout.setVisibility(View.VISIBLE);
			}
		}
    }
	
	/**
	 * その他のお得ショッピングリスト
	 */
	private OnClickListener mShopGenreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 多重起動されないようにする
			if(CoreSupport.isFastDoubleClick()) {
	            return;
			}
			String url = getString(R.string.shop_genre_url);
			WalletUtil.callWebView(mActivity, url, new GetAstTokenCallbackWithRedirect(mContext, url));

			WalletLogger.sendGaCxaCategoryActionLog("Browse", "ShopGenre", null);
		}
	};
	
	/**
	 * ショップリストの種類、レイアウト位置を調整
	 * @param index　　表示位置
	 * @return　調整済みレイアウト
	 */
	private RelativeLayout shopListLayoutLogic(int index){
		// Each cell's id is 1000 + index. The grid has 2 columns, or 4 on ten-inch tablets, and
		// each cell is screen width / columns wide. For example, with 2 columns index 3 gets id
		// 1003, sits below 1001 and right of 1002, and as the last column has only a bottom
		// border.
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixel = metrics.widthPixels;
		RelativeLayout convertView = null;
		RelativeLayout.LayoutParams lp;
		
		// Inflated without a parent, so the layout params set below are the only ones the cell
		// carries.
		convertView = (RelativeLayout)mInflater.inflate(R.layout.deals_shop_list_item, null);
		
		int layoutId = 1000 + index;
		convertView.setId(layoutId);
		int ListRowNumber = 2;
		if (mContext.getResources().getBoolean(R.bool.is_ten_inch_tablet)){
			ListRowNumber = 4;
		}    		
		lp = new RelativeLayout.LayoutParams(widthPixel/ListRowNumber, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Cells after the first row are placed below the cell one row up, found by subtracting the
		// column count from this id.
		if(index > ListRowNumber-1) {
			lp.addRule(RelativeLayout.BELOW, layoutId - ListRowNumber);
		}
	 	
		if((index % ListRowNumber) == 0){
			WalletUtil.setBackground(mContext, convertView, R.drawable.shape_border_corner_bottom_right);
		}else{
			lp.addRule(RelativeLayout.RIGHT_OF, layoutId - 1);
			lp.addRule(RelativeLayout.ALIGN_TOP, layoutId - 1);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, layoutId - 1);
			if((index % ListRowNumber) == (ListRowNumber - 1)){
				WalletUtil.setBackground(mContext, convertView, R.drawable.shape_border_corner_bottom);
			}else{
				WalletUtil.setBackground(mContext, convertView, R.drawable.shape_border_corner_bottom_right);
			}
		}
		convertView.setLayoutParams(lp);
		// A minimum height equal to the width keeps each cell at least square.
		convertView.setMinimumHeight(widthPixel/ListRowNumber);
		
		ImageView otoku_pr = convertView.findViewById(R.id.otoku_pr);
		// The PR badge is a square whose side is the cell width minus the coupon-area width,
		// pinned to the top right corner.
		int side = (widthPixel/ListRowNumber) - mContext.getResources().getDimensionPixelSize(R.dimen.point_up_coupon_area_width);
		lp = new RelativeLayout.LayoutParams(side, side);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		otoku_pr.setLayoutParams(lp);
    	
		return convertView;
	}

    // OPO Push用
  private Core mSendOpoAppPermissionCore;
  /**
   * These Cores are created in onResume, or by the retry runnable, and cancelled and cleared by
   * cancelCore.
   */
  private Core mSendOpoPushResultReportCore;
  private Core mSendOpoClickThroughReportCore;
  private Core mTopScreenCore;



	/**
	 * OPOアプリ情報送信Core 用汎用リスナークラス
	 */
	private int mOpoAppPermissionRetryCount = 0;
  private Core.FinishedListener mAppPermissionFinListener = new Core.FinishedListener() {
    @Override
    public void finished(BaseParameter parameter) {
      // A null result is ignored. On success, a non-empty access token is stored as its
      // StrUtil.md5 value. On error, codes 1001 and 1002 clear the stored token. Retries while the
      // count, which is never reset, is below 2, so one retry per instance.
      if (parameter == null) return;

      OPOInfo opoParam = (OPOInfo) parameter;
      String status = opoParam.getStatus();
      if (status.equals("success")) {
        String accessToken = opoParam.getAccessToken();
        if (!StrUtil.isEmpty(accessToken)) {
          String hashToken = StrUtil.md5(accessToken);
          PrefUtil.putSpValStr(mContext, "pushOPOHashToken", hashToken);
        }
      } else if (status.equals("error")) {
        mOpoAppPermissionRetryCount++;

        String code = opoParam.getCode();
        // Other error codes keep the stored token and only count toward the retry limit.
        if (code.equals("1001") || code.equals("1002")) {
          PrefUtil.putSpValStr(mContext, "pushOPOAccessToken", "");
        }
        if (mOpoAppPermissionRetryCount < 2) {
          // The retry is delayed by 1000 ms on mGpsHandler, so onDestroy can still remove it.
          mGpsHandler.postDelayed(mOpoAppPermissionRetryRunnable, 1000);
        }
      }
    }
  };

  private final Runnable mOpoAppPermissionRetryRunnable = new Runnable() {
    @Override
    public void run() {
      // The new Core goes into the same field, so cancelCore still reaches it.
      mSendOpoAppPermissionCore = new Core(mContext, null, mAppPermissionFinListener, Action.SEND_APP_PERMISSION);
      mSendOpoAppPermissionCore.execute();
    }
  };

  /**
	 * 測位タイムアウト時、位置情報なしでショップ一覧を取得する
	 */
	private Runnable nearbyShopRunnable = new Runnable() {
		public void run() {
			// If a fix already started the update, nothing happens. Otherwise the stored
			// coordinates are emptied, so the update runs without a position and
			// initNearbyShopList treats it as not located.
			if(locationGotFlg) {
				return;
			}
		    
			PrefUtil.putSpValStr(mContext,"locationLatitude","");
			PrefUtil.putSpValStr(mContext,"locationLongitude","");
			new Core(mContext,null,mUpdateAllShopListener,Action.UPDATE_ALL_SHOP).execute();
		};
	};
	
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The first fix cancels the timeout, stores the coordinates as strings and stops
			// updates from both providers.
			mGpsHandler.removeCallbacks(nearbyShopRunnable);
			
			PrefUtil.putSpValStr(mContext,"locationLatitude",String.valueOf(location.getLatitude()));
			PrefUtil.putSpValStr(mContext,"locationLongitude",String.valueOf(location.getLongitude()));
			LogUtil.d("GPS_Lat:[%s], Long:[%s]", String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
			if(checkLocationPermissions() && mLocationManager != null) {
				mLocationManager.removeUpdates(mLocationListener);
			}
			// A second fix can still arrive from the other provider; this flag lets only the first
			// one start UPDATE_ALL_SHOP.
			if(!locationGotFlg) {
				new Core(mContext,null,mUpdateAllShopListener,Action.UPDATE_ALL_SHOP).execute();
				locationGotFlg = true;
			}
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this fragment. The
	 * timeout and retry runnables are both posted here.
	 */
	private Handler mGpsHandler = new Handler();
	
	/**
	 * Core処理　ショップ一覧取得後処理
	 */
	private Core.FinishedListener mUpdateAllShopListener = new Core.FinishedListener(){
		@Override
		public void finished(BaseParameter parameter) {
			// Returns early once the view is gone. The lists are read through GET_ALL_SHOP
			// whatever the update result was. On a zero result code the nearby grid counts as a
			// success only for HTTP 200 with result code "WAL000000". On failure the recommended
			// grid is still built and nearby shows the network error.
			if(mDealsLayout == null) return;

			BrandInfoLists brandInfoparam = (BrandInfoLists) parameter;
			
			// executeSync's result is used right away, so the three lists are read directly from
			// it.
			BrandInfoLists allShopParamLists = (BrandInfoLists) new Core(mContext, null, null, Action.GET_ALL_SHOP).executeSync();
			
			mNearbyShopList = allShopParamLists.getNearbyShopList();
			mDealsStoreList = allShopParamLists.getDealsStoreList();
			mPrShopList = allShopParamLists.getPrShopList();
 
			if (brandInfoparam.getResultCode() == 0) {
				mIntroUsableShopImgUrl = PrefUtil.getSpValStr(mContext, "introUsableShopImageUrl", "");
				mIntroEasyUsableShopImgUrl = PrefUtil.getSpValStr(mContext, "introEasyUsableShopImageUrl", "");
				if(mDealsStoreList.size()>0) {
					initDealsStoreList(0);
				} else {
					initDealsStoreList(999);
				}
				if(brandInfoparam.getNearbyShopHttpResCd() == HttpURLConnection.HTTP_OK && "WAL000000".equals(brandInfoparam.getNearbyShopResultCd())) {
					initNearbyShopList(0);
				} else {
					initNearbyShopList(999);
				}
	  
				// The nearby init decides this flag because it runs last. A non-empty list sets it
				// to true, while an empty list or an error goes through setLocationError and sets
				// it to false.
				if(isNearbyShopDisplay) {
					displayNearbyShopList();
				} else {
					displayRecommendShopList();
				}
			} else {
				// 失敗
				if(mDealsStoreList.size()>0) {
					initDealsStoreList(0);
				} else {
					initDealsStoreList(999);
				}
				setLocationError(LOCATION_ERROR_NETWORK);
			}
			
			// Banner visibility follows the URL fields. On the failure path those fields keep
			// values from an earlier successful update.
			ImageView CardShopImage = mMainView.findViewById(R.id.usable_shop);
			if (TextUtils.isEmpty(mIntroUsableShopImgUrl)) {
				// 非表示
				CardShopImage.setVisibility(View.GONE);
			} else {
				CardShopImage.setVisibility(View.VISIBLE);
				Picasso.with(getContext())
						.load(mIntroUsableShopImgUrl)
						.into(CardShopImage);
			}
			
			ImageView EasyShopImage = mMainView.findViewById(R.id.easy_usable_shop_image);
			if (TextUtils.isEmpty(mIntroEasyUsableShopImgUrl))
			{
				// 非表示
				EasyShopImage.setVisibility(View.GONE);
			}
			else
			{
				EasyShopImage.setVisibility(View.VISIBLE);
				Picasso.with(getContext()).load(mIntroEasyUsableShopImgUrl).into(EasyShopImage);
			}

			// Ends the loading state that onResume started.
			stopProgressBar();
		}
	};
	
	/**
	 * プログレスバー開始
	 */
	private void startProgressBar(){
		// Shows the progress layout and hides the footer; does nothing before the view exists or
		// after it is dropped.
		if(mMainView!=null && mDealsFooterLayout!=null) {
			RelativeLayout progress = mMainView.findViewById(R.id.progresslayout);
			progress.setVisibility(View.VISIBLE);
			mDealsFooterLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * プログレスバー終了
	 */
	private void stopProgressBar(){
		// Hides the progress layout and restores the footer, with the same guard as
		// startProgressBar.
		if(mMainView!=null && mDealsFooterLayout!=null) {
			RelativeLayout progress = mMainView.findViewById(R.id.progresslayout);
			progress.setVisibility(View.GONE);
			mDealsFooterLayout.setVisibility(View.VISIBLE);
		}
	}

  /**
   * Causes for setLocationError's switch; the values only need to be distinct.
   */
  private static final int LOCATION_ERROR_GPS = 0;
  private static final int LOCATION_ERROR_LOCATION = 1;
  private static final int LOCATION_ERROR_NO_DATA = 2;
  private static final int LOCATION_ERROR_NETWORK = 3;
  private static final int LOCATION_ERROR_PERMISSION = 4;
}
