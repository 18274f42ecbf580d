/*
 * Draws the close button of a header banner: a filled circle, a white X and an outlined ring
 * around them. The geometry and colours start as pixel defaults and are replaced by any matching
 * XML attributes when a layout supplies them. onDraw reuses one Paint and changes its colour,
 * width and style between the three shapes, so the drawing order matters.
 */
package jp.bravovel.wallet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.bravovel.wallet.R;

/**
 * <b> TopSokyuuCloseView </b><br/>
 * ヘッダーの即入バナーの閉じるボタンの描画
 *
 */
public class TopSokyuuCloseView extends View {

    /**
     * 親Activity
     */
    private Context mContext;

    /** 中心点X(px) */
    private int mCenterX = 41;
    /** 中心点Y(px) */
    private int mCenterY = 15;

    /** 半径(px) */
    private int mRadius = 12;

    /** バツ印始端X */
    private int mLineStartX = 36;
    /** バツ印始端Y */
    private int mLineStartY = 10;

    /** バツ印終端X */
    private int mLineStopX = 46;
    /** バツ印終端Y */
    private int mLineStopY = 20;

    /** バツ印太さ(px) */
    private int mStrokeWidthCross = 5;
    /** 円形太さ(px) */
    private int mStrokeWidthCircle = 3;

    /** 塗りつぶし色 */
    private int mFillColor = Color.DKGRAY;
    /** 外枠・バツ印色 */
    private int mStrokeColor = Color.WHITE;

    /**
     * @param context
     */
    public TopSokyuuCloseView(Context context) {
        // Reads no attributes and skips setWillNotDraw, so the field defaults are used as they
        // stand.
        super(context);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TopSokyuuCloseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the view draw itself even when it has no background.
        setWillNotDraw(false);
        // Without attributes, every field keeps its default pixel value.
        if (attrs == null) {
            return;
        }
        initViews(context, attrs);
    }

    /**
     * @param context
     * @param attrSet
     */
    public TopSokyuuCloseView(Context context, AttributeSet attrSet) {
        this(context, attrSet, 0);
    }

    /**
     * XML属性から描画設定を読み込みます。
     *
     * @param context
     * @param attrs
     */
    private void initViews(Context context, AttributeSet attrs) {
        // The indices 0 to 10 are positions in the TopSokyuuCloseView styleable array.
        // getDimensionPixelSize converts sizes to pixels, and any attribute left unset keeps the
        // field's current value.
        TypedArray styledAttr = context.obtainStyledAttributes(attrs, R.styleable.TopSokyuuCloseView, 0, 0);

        try {
            mCenterX = styledAttr.getDimensionPixelSize(0, mCenterX);
            mCenterY = styledAttr.getDimensionPixelSize(1, mCenterY);
            mRadius = styledAttr.getDimensionPixelSize(7, mRadius);
            mLineStartX = styledAttr.getDimensionPixelSize(3, mLineStartX);
            mLineStartY = styledAttr.getDimensionPixelSize(4, mLineStartY);
            mLineStopX = styledAttr.getDimensionPixelSize(5, mLineStopX);
            mLineStopY = styledAttr.getDimensionPixelSize(6, mLineStopY);
            mStrokeWidthCross = styledAttr.getDimensionPixelSize(10, mStrokeWidthCross);
            mStrokeWidthCircle = styledAttr.getDimensionPixelSize(9, mStrokeWidthCircle);
            mFillColor = styledAttr.getColor(2, mFillColor);
            mStrokeColor = styledAttr.getColor(8, mStrokeColor);
        } finally {
            // Inside finally so the TypedArray is returned even if reading throws.
            styledAttr.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Paint paintGraphic = new Paint();

        paintGraphic.setColor(mStrokeColor);
        paintGraphic.setAntiAlias(true);

        // 円形塗りつぶし
        paintGraphic.setColor(mFillColor);
        paintGraphic.setStyle(Paint.Style.FILL);
        // The fill is 2 px smaller than the ring. With the defaults, the fill has radius 10 and
        // the 3 px ring centred on radius 12 covers about 10.5 to 13.5, hiding the fill's edge.
        canvas.drawCircle(mCenterX, mCenterY, (mRadius - 2), paintGraphic);

        /** バツ印 */
        paintGraphic.setColor(mStrokeColor);
        paintGraphic.setStrokeWidth(mStrokeWidthCross);

        // The second line swaps the x ends, so the two lines cross as both diagonals of the box
        // from start to stop.
        canvas.drawLine(mLineStartX, mLineStartY, mLineStopX, mLineStopY, paintGraphic);
        canvas.drawLine(mLineStopX, mLineStartY, mLineStartX, mLineStopY, paintGraphic);

        // The ring is drawn last, in STROKE style, so it lies over the fill's edge and any ends of
        // the X that reach it.
        paintGraphic.setStrokeWidth(mStrokeWidthCircle);
        paintGraphic.setStyle(Paint.Style.STROKE);

        /** 周りの円形 */
        canvas.drawCircle(mCenterX, mCenterY, mRadius, paintGraphic);

    }

}
