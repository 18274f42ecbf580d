/*
 * Draws a point balance centred in the view, with a " P" mark after it, and animates a change of
 * balance as a counter that steps toward the new value. startDrumRoll takes the value now on
 * screen as the start and computes a per-step unit and direction with setDrumUnit. It then posts a
 * delayed message to a DrumimngPointHandler bound to this view. Each message sets mDrumValue to
 * unit times mDrawCnt, invalidates the view, counts up and re-posts itself. onDraw reads
 * getDrumRollPoint, which returns the exact target once mDrawCnt reaches 20, so the last frame
 * never shows a truncated value.
 */
package jp.bravovel.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;

import java.text.NumberFormat;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.WalletUtil;

/**
 * <b>DrummingPointView</b><br/>
 * ホーム画面の残高のドラムロールを表示するView
 * <p/>
 *
 */
public class DrummingPointView extends View {

    /**
     * 最大桁数(整数部分)<br/>
     */
    private static final int MAX_DIGIT = 100000;

    /**
     * ドラムロールする桁数(5桁)<br/>
     */
    private static final int DRAMROLL_DIGIT_FIVE = 5;
    /**
     * ドラムロールする桁数(4桁)<br/>
     */
    private static final int DRAMROLL_DIGIT_FOUR = 4;
    /**
     * ドラムロールする桁数(3桁)<br/>
     */
    private static final int DRAMROLL_DIGIT_THREE = 3;
    /**
     * ドラムロールする桁数(2桁)<br/>
     */
    private static final int DRAMROLL_DIGIT_TWO = 2;
    /**
     * ドラムロールする桁数(1桁)<br/>
     */
    private static final int DRAMROLL_DIGIT_ONE = 1;

    /**
     * テキスト(ポイントのアイコン)<br/>
     */
    private static final String POINT = " P";

    /**
     * ドラムロールしている途中の、加減算するポイント
     */
    private long mDrumValue;

    /**
     * 表示するポイントのそのもの
     */
    private long mFirstPoint = 0;

    /**
     * 今回アップデートするポイント
     */
    private long mUpdatePoint = 0;

    /**
     * ドラムロールのスピード
     */
    private static final long DELAY_MILLIS = 50;

    /**
     * ドラムロール全体時間
      */
    private static final long TOTAL_DISP_TIME = 1000;

    /**
     * ドラムロール回数
     */
    private static final int DRUUM_ROLL_COUNT = 20;

    /**
     * ドラムロール時数え上げるpointの値
     */
    private long mDrumUnit;

    /**
     * コンテキスト
     */
    private Context mContext;

    /**
     * マイナスか
     */
    private boolean mMinusFlg = false;

    /**
     * 中心位置(xy)
     */
    private int mCenterX = -1;
    /**
     * Half the view size, set in onSizeChanged; onDraw translates the canvas here, so text is
     * drawn around (0, 0).
     */
    private int mCenterY = -1;

    /**
     * ポイント本体の描画設定
     */
    private TextPaint mPointPaint;

    /**
     * ポイントの右横のアイコンの描画設定
     */
    private TextPaint mPointIconPaint;

    /**
     * ポイント文字列のY位置
     */
    private float mAdjust;

    /**
     * ポイントアイコンのY位置
     */
    private float mAdjustPointIcon;

    /**
     * ドラムロールViewの静的な作り
     */
    private static DrummingPointView mDrumingPoint;

    /**
     * ドラムロール描画カウント
     */
    private int mDrawCnt;

    /**
     * 数字整形
     */
    private NumberFormat mNfNum;

    /**
     * ドラムロール用Handler
     */
    private DrumimngPointHandler mHandler;

    /**
     * Prepares no paints or formatter; only the two-argument constructor sets up mPointPaint,
     * mPointIconPaint and mNfNum, which onMeasure and onDraw read.
     */
    public DrummingPointView(Context context) {
        super(context);
    }

    /**
     * localPoint is the balance shown before any roll; a negative value such as -30 is shown as 0.
     */
    public DrummingPointView(Context context, long localPoint) {
        super(context);

        mContext = context;

        mMinusFlg = false;
        mDrumValue = 0L;

        // 更新前ポイントがマイナスの場合0に設定
        mFirstPoint = (localPoint < 0?0:localPoint);

        /* TextPaint設定. */
        mPointPaint = getPointPaint(mContext);

        /* ICON用TextPaint設定. */
        mPointIconPaint = getPointIconPaint(mContext);

        // Uses the default locale's grouping, so 12345 becomes "12,345" where the locale groups
        // with commas.
        mNfNum = NumberFormat.getNumberInstance();
    }

    /**
     * ポイント用のTextPaintを取得
     *
     * @param context
     * @return
     */
    private TextPaint getPointPaint(Context context) {
        // Anti-aliased paint whose size comes from a dimension resource that WalletUtil converts
        // to pixels.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.parseColor("#EB5505"));
        paint.setTextSize(WalletUtil.dpToPxByResId(context,
                R.dimen.point_density_pixel));

        return paint;
    }

    /**
     * ポイントアイコン用のTextPaintを取得
     *
     * @param context
     * @return
     */
    private TextPaint getPointIconPaint(Context context) {

        // Same colour as the number paint, but sized from a separate dimension for the mark.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.parseColor("#EB5505"));
        paint.setTextSize(WalletUtil.dpToPxByResId(context,
                R.dimen.pointicon_density_pixel));

        return paint;
    }

    /**
     * The measure specs are ignored; the size is the width of the text "100000" and the font
     * spacing, both taken at the paint's constructor text size.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec,
                                   int heightMeasureSpec) {

        // 入力値からは、縦横幅を変化させない。
        setMeasuredDimension(getViewWidth(), getViewHeight());
    }

    /**
     * 擬似フォントの横幅取得
     *
     * @return view width
     */
    private int getViewWidth() {
        // 最大桁数の数字の幅
        return (int) mPointPaint.measureText(String.valueOf(MAX_DIGIT));
    }

    /**
     * 擬似フォントの縦幅取得.
     *
     * @return view height
     */
    private int getViewHeight() {
        // フォントの高さ取得
        return (int) mPointPaint.getFontMetrics(null);
    }

    /**
     * getWidth and getHeight already hold the new size here, and halving them gives the origin
     * that onDraw translates to.
     */
    @Override
    protected final void onSizeChanged(int width, int height, int oldW, int oldH) {

        // 中心点の設定.
        mCenterX = this.getWidth() / 2;
        mCenterY = this.getHeight() / 2;
    }

    /**
     * The number is shifted left by half its width and the mark starts at the number's right edge,
     * so the number itself sits centred. Sizes are set to fixed values before measuring and
     * drawing, then restored afterwards.
     */
    @Override
    // 基本的にCanvas上に描画することになる。
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 位置を移動させる
        canvas.translate(mCenterX, mCenterY);

        // ドラムロールポイント
        String formatPoint = mNfNum.format(getDrumRollPoint());

        // 表示形式変更
        changeFontFixedSize();

        // 文字列幅の半分を左にずらして中央に配置する
        float fontW = mPointPaint.measureText(formatPoint);

        // ポイント文字列表示
        canvas.drawText(formatPoint, -(int) (fontW / 2), mAdjust,
                mPointPaint);

        // ポイントアイコン表示
        canvas.drawText(POINT, (int) (fontW / 2),
                mAdjustPointIcon, mPointIconPaint);

        // サイズをもとに戻す
        mPointPaint.setTextSize(WalletUtil.dpToPxByResId(mContext, R.dimen.point_density_pixel));

        // サイズをもとに戻す
        mPointIconPaint.setTextSize(WalletUtil.dpToPxByResId(mContext, R.dimen.large_p));

    }

    /**
     * 文字サイズ
     *
     * @param formattedPoint
     */
    private void changeFontSize(String formattedPoint) {

        // ,が何個か確認して、桁数の判定をする
        String digitGroups[] = formattedPoint.split(",");
        // One less than the number of groups is the number of separators. For example, "12,345"
        // splits into 2 groups and gives case ONE. A value with no comma, such as one below 1,000,
        // gives 0.
        int countStr = digitGroups.length - 1;

        switch (countStr) {
            case DRAMROLL_DIGIT_ONE:
                mPointPaint.setTextSize(WalletUtil.dpToPxByResId(
                        mContext, R.dimen.large));

                mPointIconPaint.setTextSize(WalletUtil.dpToPxByResId(
                        mContext, R.dimen.large_p));

                break;
            case DRAMROLL_DIGIT_TWO:

                mPointPaint.setTextSize(WalletUtil.dpToPxByResId(
                        mContext, R.dimen.middle));
                mPointIconPaint.setTextSize(WalletUtil.dpToPxByResId(
                        mContext, R.dimen.middle_p));

                break;
            case DRAMROLL_DIGIT_THREE:

                mPointPaint.setTextSize(WalletUtil.dpToPxByResId(
                        mContext, R.dimen.small));
                mPointIconPaint.setTextSize(WalletUtil.dpToPxByResId(
                        mContext, R.dimen.small_p));
                break;
            case DRAMROLL_DIGIT_FOUR:
            case DRAMROLL_DIGIT_FIVE:

                mPointPaint.setTextSize(WalletUtil.dpToPxByResId(
                        mContext, R.dimen.minimum));

                mPointIconPaint.setTextSize(WalletUtil.dpToPxByResId(
                        mContext, R.dimen.minimum_p));
                break;
            // With no separators, only the mark's size is changed and the number keeps its current
            // size.
            default:
                mPointIconPaint.setTextSize(WalletUtil.dpToPxByResId(
                        mContext, R.dimen.large_p));
                break;
        }

        // フォント設定
        try {
            // The font is loaded from assets on every call; if loading throws, the error is logged
            // and the previous typeface stays.
            Typeface avenirTypeface = Typeface.createFromAsset(
                    mContext.getAssets(), "AvenirLTStd-Light.otf");
            // フォント変更.
            mPointPaint.setTypeface(avenirTypeface);
            mPointIconPaint.setTypeface(avenirTypeface);
        } catch (RuntimeException e) {
            LogUtil.e(e);
        }

        Paint.FontMetrics fm = mPointPaint.getFontMetrics();
        // Baseline offset that centres the glyphs vertically on y = 0. For example, top -40 and
        // bottom 10 give -((-40 + 10) / 2) = 15.
        mAdjust = -((fm.top + fm.bottom) / 2);

        Paint.FontMetrics fmMark = mPointIconPaint.getFontMetrics();
        mAdjustPointIcon = -((fmMark.top + fmMark.bottom) / 2);

    }

    /**
     * 字サイズ固定
     */
    private void changeFontFixedSize() {
        // The sizes do not depend on the digit count, so onDraw measures and draws at the same
        // size for every value.
        mPointPaint.setTextSize(WalletUtil.dpToPxByResId(mContext, R.dimen.home_point_balance_font));
        mPointIconPaint.setTextSize(WalletUtil.dpToPxByResId(mContext, R.dimen.home_point_balance_mark));
        // フォント設定
        try {
            Typeface avenirTypeface = Typeface.createFromAsset(
                    mContext.getAssets(), "AvenirLTStd-Light.otf");
            // フォント変更.
            mPointPaint.setTypeface(avenirTypeface);
            mPointIconPaint.setTypeface(avenirTypeface);
        } catch (RuntimeException e) {
            LogUtil.e(e);
        }
        Paint.FontMetrics fm = mPointPaint.getFontMetrics();
        // Recomputed because the size and typeface just changed.
        mAdjust = -((fm.top + fm.bottom) / 2);
        Paint.FontMetrics fmMark = mPointIconPaint.getFontMetrics();
        mAdjustPointIcon = -((fmMark.top + fmMark.bottom) / 2);
    }

    /**
     * ポイントの更新表示
     */
    private long getDrumRollPoint() {
        // 数字変化（負／正）
        long dispPoint = mMinusFlg ? (mFirstPoint - mDrumValue) : (mFirstPoint + mDrumValue);

		/* ThreadからIncrementされたドラムロールポイントをセット. */
        return DRUUM_ROLL_COUNT <= mDrawCnt ? mUpdatePoint : dispPoint;
    }

    /**
     * This static field holds the view that most recently called startDrumRoll; each handler
     * animates its own view.
     */
    private void setDrumingPointView() {

        mDrumingPoint = this;
    }


    /**
     * <b>drawDelayHandler</b><br/>
     * View 更新.
     */
    static class DrumimngPointHandler extends Handler {
        /**
         * 更新対象のView
         */
        private DrummingPointView mView;

        /**
         * The no-argument Handler binds to the calling thread's Looper, so startDrumRoll must run
         * on a thread that has one, such as the UI thread.
         */
        public DrumimngPointHandler() {

        }

        @Override
        public void handleMessage(Message message) {

            // At count 0 the offset is 0, so the first frame shows the start value. For example,
            // from 1000 to 1250 the unit is 12, and count 19 gives 228, which displays 1228.
            mView.mDrumValue =  mView.mDrumUnit * mView.mDrawCnt;
            mView.invalidate();    // 更新.
            mView.mDrawCnt++;       // カウントアップ
            // The message with count 20 still runs and then stops, so about 21 messages are sent
            // 50 ms apart. Display switches to mUpdatePoint from count 20 on.
            if ( DRUUM_ROLL_COUNT < mView.mDrawCnt ) {
                return;
            }
            // 次の Messageを設定速度後に設定する.
            this.sendEmptyMessageDelayed(0, DELAY_MILLIS);
        }
    };

    /**
     * ドラムロール開始
     *
     * @param dispPoint
     */
    public final void startDrumRoll(long dispPoint) {

        // 静的インスタンス設定
        setDrumingPointView();

        // Stop any running roll and start from the value currently shown.
        if (mHandler != null) {
            // Clears pending messages of the previous handler so two handlers never step this view
            // at once.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Reads the old state before it is reset, so an interrupted roll continues from the number
        // now on screen. A finished roll continues from its target.
        mFirstPoint = getDrumRollPoint();
        // Must follow the read above, which uses the old mDrumValue.
        mDrumValue = 0L;

        DrumimngPointHandler hdl = new DrumimngPointHandler();
        hdl.mView = this;
        mHandler = hdl;

        // Nothing to animate. No message is posted, and the value drawn already equals the target.
        if (dispPoint == mFirstPoint) {
            return;
        }

        // ドラムロールする値を設定
        setDrumUnit(dispPoint);
        // Message を設定せよ. 数値を変わるのための
        hdl.sendEmptyMessageDelayed(0, DELAY_MILLIS);
        // Resetting after posting still works, because the delayed message is handled on this same
        // thread only after this method returns.
        mDrawCnt = 0;
    }

    /**
     * ドラムロールする値を設定
     *
     * @param dispPoint
     */
    private void setDrumUnit(long dispPoint) {
        // The absolute difference is divided by 20 with truncation. A change from 1000 to 1013
        // gives a unit of 0, so the frames stay at 1000 until count 20 shows 1013.
        mDrumUnit = ((mFirstPoint < dispPoint) ?
                (dispPoint - mFirstPoint) :
                (mFirstPoint - dispPoint)) / DRUUM_ROLL_COUNT;

        // True when the target is lower, making getDrumRollPoint subtract the offset; equal values
        // never reach here.
        mMinusFlg = !(mFirstPoint < dispPoint);
        // The exact value shown once the roll reaches 20 steps.
        mUpdatePoint = dispPoint;
    }

}
