/*
 * Keeps a process-wide registry of permission-state listeners, each tagged with the package it
 * belongs to, and delivers a state change only to listeners whose tag equals the changed package.
 */
package com.lanretix.android.klop;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * KLoPLibの許可状態変更リスナを管理する.
 */
class KLoPLibStateListener {
    // ログタグ.
    private static final String TAG = "KLoPLibStateListener";

    // インスタンス
    private static KLoPLibStateListener sInstance;

    /**
     * WeakHashMap holds its keys weakly, so a listener no longer referenced elsewhere drops out
     * without being removed; adding the same listener again replaces its package.
     */
    protected Map<KLoPLib.permissionStateListener,String> mPermissionStateListeners = new WeakHashMap<KLoPLib.permissionStateListener,String>();

    private KLoPLibStateListener() {
    }

    /**
     * Lazily creates the single instance on first use.
     */
    static KLoPLibStateListener getInstance() {
        // インスタンス確認
        if( sInstance == null ) {
            sInstance = new KLoPLibStateListener();
        }

        return sInstance;
    }


    void addPermissionStateListener(KLoPLib.permissionStateListener listener, String target) {
        Log.v(TAG,"addPermissionStateListener()");

        // 引数チェック
        if( listener == null ){
            Log.d(TAG,"listener == null");
            return;
        }

        // リスナーを記憶する
        mPermissionStateListeners.put(listener,target);
    }

    void removePermissionStateListener(KLoPLib.permissionStateListener listener) {
        Log.v(TAG,"removePermissionStateListener()");

        // 引数チェック
        if( listener == null ) {
            Log.d(TAG,"listener == null");
            return;
        }

        // リスナーを削除する
        mPermissionStateListeners.remove(listener);
    }

    void permissionStateChange(String target, int state) {
        Log.v(TAG,"permissionStateChange() packageName=" + target);

        // Iterates over a snapshot of the keys so that onChanged may add or remove listeners
        // without disturbing the loop.
        for(KLoPLib.permissionStateListener listener : new ArrayList<KLoPLib.permissionStateListener>(mPermissionStateListeners.keySet()) ) { 
            String listenerName = mPermissionStateListeners.get(listener);
            if( target.equals(listenerName) ) {
                Log.i(TAG, "permissionStateListener#onChanged() status=" + KLoPLib.statusCode(state)
                        + " to=" + listenerName);

                listener.onChanged(state);
            }
        }
    }
}
