/*
 * Deletes cache.txt from the app's cache directory and reports the outcome in a Result. The code
 * is 0 normally, or 400 with a message when the file did not exist.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import java.io.File;

import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.Result;
import jp.bravovel.wallet.util.LogUtil;

/**
 * 终端中的Cache Clean Logic .
 *
 */
public class CleanCacheLogic {
	private final String CACHE_PATH = "/cache/";
	private Context mContext;

	/**
	 * CleanCacheLogic constructor .
	 *
	 * @param context
	 * 				Context
	 */
	public CleanCacheLogic(Context context) {
		mContext = context;
	}
	/**
	 * 实行方法 .
	 *
	 */
	public BaseParameter execute() {
		Result result = Result.newInstance();
		result.setResultCode(0);

		//Cache file
		File file = new File(mContext.getCacheDir(), "cache.txt");
    	//文件的不存在判断
    	if(!file.exists()) {
    		result.setResultCode(400);
    		result.setResultMessage("The cache folder is not existed.");
    		LogUtil.d("can not open cache folder:" + mContext.getCacheDir());
    	}
    	// Deletion is tried even when the file is missing. Its boolean result is not checked, so
    	// code 0 does not confirm that deletion succeeded.
    	file.delete();
		return result;

	}
}
