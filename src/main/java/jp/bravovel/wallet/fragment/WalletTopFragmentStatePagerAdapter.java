/*
 * Supplies the wallet top pager with pages chosen from the prepaid, credit and corporation flags
 * given at construction. getCount and getItem must stay in step: a corporation shows one prepaid
 * page, prepaid-only or neither shows prepaid then easy pay, and any credit case shows prepaid,
 * credit, then easy pay. getItem also records a display type that callers read through
 * getDispType.
 */
package jp.bravovel.wallet.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Fragment切り替え用クラス
 *
 */
public class WalletTopFragmentStatePagerAdapter extends FragmentStatePagerAdapter{

    /**
     * Layout resource handed to each new prepaid page for inflation.
     */
    private int resource;
    private boolean isPrepaid = true;
    private boolean isCredit = true;
    private boolean isCorporation = false;
    /**
     * Stays 0 until getItem first runs; after that it is 0 for corporation, 2 for two pages and 3
     * for three pages.
     */
    private int dispType = 0;

    public WalletTopFragmentStatePagerAdapter(int pResource, FragmentManager pFragmentManager, boolean pIsPrepaid, boolean pIsCredit, boolean pIsCorporation) {
        super(pFragmentManager);
        resource = pResource;
        isPrepaid = pIsPrepaid;
        isCredit = pIsCredit;
        isCorporation = pIsCorporation;
    }

    @Override
    public Fragment getItem(int pPosition) {
        // 法人キャリアの場合(プリペイドのみ表示)
        if (isCorporation) {
            setDispType(0);
            final WalletTopPrepaidFragment prepaidFragment = new WalletTopPrepaidFragment();
            prepaidFragment.setResource(resource);
            return prepaidFragment;
        } else if (!isPrepaid && !isCredit) {
            setDispType(2);
            if (pPosition == 0) {
                final WalletTopPrepaidFragment prepaidFragment = new WalletTopPrepaidFragment();
                prepaidFragment.setResource(resource);
                return prepaidFragment;
            } else if (pPosition == 1) {
                return new WalletTopEasyPayFragment();
            }
        } else if (isPrepaid && !isCredit) {
            setDispType(2);
            if (pPosition == 0) {
                final WalletTopPrepaidFragment prepaidFragment = new WalletTopPrepaidFragment();
                prepaidFragment.setResource(resource);
                return prepaidFragment;
            } else if (pPosition == 1) {
                return new WalletTopEasyPayFragment();
            }
        } else if (!isPrepaid && isCredit) {
            // Credit without prepaid still puts a prepaid page at position 0, which matches the
            // three-page count.
            setDispType(3);
            if (pPosition == 0) {
                final WalletTopPrepaidFragment prepaidFragment = new WalletTopPrepaidFragment();
                prepaidFragment.setResource(resource);
                return prepaidFragment;
            } else if (pPosition == 1) {
                return new WalletTopCreditFragment();
            } else if (pPosition == 2) {
                return new WalletTopEasyPayFragment();
            }
        } else {
            // プリペイド and クレジット
            setDispType(3);
            if (pPosition == 0) {
                final WalletTopPrepaidFragment prepaidFragment = new WalletTopPrepaidFragment();
                prepaidFragment.setResource(resource);
                return prepaidFragment;
            } else if (pPosition == 1) {
                return new WalletTopCreditFragment();
            } else if (pPosition == 2) {
                return new WalletTopEasyPayFragment();
            }
        }
        // Reached only for a position past the branch's page count, such as position 2 in a
        // two-page layout.
        return null;
    }

    @Override
    public int getCount() {
		if (isCorporation) {
			return 1;
		} else if (!(isPrepaid || isCredit) || isPrepaid && !isCredit) {
			return 2;
		} else {
			return 3;
		}
    }

    @Override
    public CharSequence getPageTitle(int pPosition) {
        return "Page " + pPosition;
    }

    private void setDispType(int pDispType) {
        dispType = pDispType;
    }

    /**
     * 表示タイプを取得します
     * @return int dispType
     */
    public int getDispType() {
        return dispType;
    }
}
