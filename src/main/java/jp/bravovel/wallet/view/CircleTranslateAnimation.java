package jp.bravovel.wallet.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along a circle. (x, y) is the offset from the view's place to the circle's
 * centre, so the view starts on the circle and turns about that centre from fromDeg to toDeg
 * (degrees, clockwise on screen as in Canvas.drawArc). getRad() gives the current angle.
 */
public class CircleTranslateAnimation extends Animation {

    private final float mFromDeg;
    private final float mToDeg;
    private final int mCenterXType;
    private final float mCenterXValue;
    private final int mCenterYType;
    private final float mCenterYValue;

    private float mCenterX;
    private float mCenterY;

    /** 現在の角度(度) */
    private float mRad;

    /**
     * @param fromDeg 開始角度(度)
     * @param toDeg 終了角度(度)
     * @param centerXType 中心Xの指定方法 (Animation.ABSOLUTE など)
     * @param centerXValue 中心Xまでのオフセット
     * @param centerYType 中心Yの指定方法
     * @param centerYValue 中心Yまでのオフセット
     */
    public CircleTranslateAnimation(float fromDeg, float toDeg, int centerXType, float centerXValue,
                                    int centerYType, float centerYValue) {
        mFromDeg = fromDeg;
        mToDeg = toDeg;
        mCenterXType = centerXType;
        mCenterXValue = centerXValue;
        mCenterYType = centerYType;
        mCenterYValue = centerYValue;
        mRad = fromDeg;
    }

    /**
     * @return 現在の角度(度)
     */
    public float getRad() {
        return mRad;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = resolveSize(mCenterXType, mCenterXValue, width, parentWidth);
        mCenterY = resolveSize(mCenterYType, mCenterYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mRad = mFromDeg + (mToDeg - mFromDeg) * interpolatedTime;
        double rad = Math.toRadians(mRad);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // The view's place seen from the centre is (-mCenterX, -mCenterY); turn it by mRad.
        float x = (float) (-mCenterX * cos + mCenterY * sin);
        float y = (float) (-mCenterX * sin - mCenterY * cos);
        t.getMatrix().setTranslate(mCenterX + x, mCenterY + y);
    }
}
