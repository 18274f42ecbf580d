/*
 * Click listener that holds a shop name, an image view, a layout and three text values fixed at
 * construction. On each click it passes them, with the clicked view, to one method of the given
 * GoodValueFragment.
 */
package jp.bravovel.wallet.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class GoodValueClickListener implements View.OnClickListener {
    public final GoodValueFragment fragment;
    public final String shopName;
    public final ImageView imageView;
    public final RelativeLayout layout;
    public final String firstText;
    public final String secondText;
    public final String thirdText;

    public GoodValueClickListener(GoodValueFragment fragment, String shopName, ImageView imageView, RelativeLayout layout, String firstText, String secondText, String thirdText) {
        this.fragment = fragment;
        this.shopName = shopName;
        this.imageView = imageView;
        this.layout = layout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @Override
    public final void onClick(View view) {
        // No state changes here; all behavior lives in the fragment method.
        fragment._lambda$addNearbyShopList$4$GoodValueFragment(shopName, imageView, layout, firstText, secondText, thirdText, view);
    }
}
