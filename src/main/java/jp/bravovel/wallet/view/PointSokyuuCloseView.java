/*
 * Draws a round close button: a filled dark grey circle of radius 15 dp centred at (17, 17) dp,
 * crossed by a white X. All positions are converted from dp to pixels with WalletUtil.dpToPx on
 * each draw.
 */
package jp.bravovel.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.bravovel.wallet.util.WalletUtil;

/**
 * <b> PointSokyuuCloseView </b><br/>
 * 即入用閉じるボタン用の描画Viewを返却します
 *
 */
public class PointSokyuuCloseView extends View {

    /** 親Activity */
    private Context mContext;

    /**
     * @param context
     */
    public PointSokyuuCloseView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * @param context
     * @param attrSet
     */
    public PointSokyuuCloseView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint cicle = new Paint();
        Paint line = new Paint();
        line.setColor(Color.argb(255, 255, 255, 255));
        // This width is in raw pixels, not dp, so the line thickness does not scale with density.
        line.setStrokeWidth(5);
        line.setAntiAlias(true);

        /** 中心点X */
        int cenX = WalletUtil.dpToPx(mContext, 17);
        /** 中心点Y */
        int cenY = WalletUtil.dpToPx(mContext, 17);

        /** 半径 */
        int r = WalletUtil.dpToPx(mContext, 15);

        /** バツ印始端X */
        int startX = WalletUtil.dpToPx(mContext, 12);
        /** バツ印始端Y */
        int startY = WalletUtil.dpToPx(mContext, 12);

        /** バツ印終端X */
        int stopX = WalletUtil.dpToPx(mContext, 22);
        /** バツ印終端Y */
        int stopY = WalletUtil.dpToPx(mContext, 22);

        cicle.setStrokeWidth(2);
        cicle.setAntiAlias(true);
        cicle.setStyle(Paint.Style.FILL);
        cicle.setColor(Color.argb(255, 79, 79, 79));

        canvas.drawCircle(cenX, cenY, r, cicle);

        // The two lines swap their x ends, so together they form both diagonals of the square from
        // 12 to 22 dp.
        canvas.drawLine(startX, startY, stopX, stopY, line);
        canvas.drawLine(stopX, startY, startX, stopY, line);

    }

}
