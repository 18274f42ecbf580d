/*
 * Page fragment that only inflates the top_easy_pay layout with no parent; the wallet top pager
 * places it as the last page.
 */
package jp.bravovel.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.bravovel.wallet.R;

/**
 * つなぎのEasyPayFragment
 *
 */
public class WalletTopEasyPayFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceSate){
        return pInflater.inflate(R.layout.top_easy_pay, null);
    }
}
