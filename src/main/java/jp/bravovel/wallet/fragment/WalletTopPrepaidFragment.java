/*
 * Page fragment that inflates whatever layout resource setResource gave it. The ID is kept in
 * saved state under "KEY", so a fragment recreated by the system inflates the same layout.
 */
package jp.bravovel.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * プリペイドTopFragment
 *
 */
public class WalletTopPrepaidFragment extends Fragment {

	private int resource;

	@Override
	public void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		pOutState.putInt("KEY", resource);
	}

	/**
	 * フラグメントの生成
	 */
	@Override
	public void onCreate( Bundle pSavedInstanceState ) {
		super.onCreate(pSavedInstanceState);

		if (pSavedInstanceState != null) {
			resource = pSavedInstanceState.getInt("KEY");
		}
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceSate){
        // setResource or restored state must have supplied a valid layout ID before this runs.
        return pInflater.inflate(resource, null);
    }

    /**
     * セットResource
     */
    public void setResource(int pResource) {
        resource = pResource;
    }
}
