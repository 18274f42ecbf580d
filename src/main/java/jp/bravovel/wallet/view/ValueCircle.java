/*
 * Animates a points balance changing from a starting value to a new one inside a circle, using
 * three stacked child views that read and write this group's fields. The three-argument
 * constructor records the old value and builds a background circle view, a balance text view with
 * a scaled yen bitmap, and a small moving circle that shows the signed difference.
 * startDrumRoll(int) then chains a 300 ms grow animation, a 1000 ms circle animation run alongside
 * a 50 ms Handler tick, and a shrink animation. Each tick advances the shared step count,
 * displayed amount, arc angle and fill radius that the three onDraw methods read. onSizeChanged
 * must run before animating, because the centre, radius and arc bounds it sets are used as pivots
 * and drawing coordinates.
 */
package jp.bravovel.wallet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;

import java.text.NumberFormat;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.view.param.ValueCircleResourceIdSet;

/**
 * アニメーションするサークル生成
 * ValueCircle
 */
public class ValueCircle extends ViewGroup {

	/**
	 * Set only by the three-argument constructor, before the children are built, because their
	 * paint factories read assets and dimensions through it.
	 */
	private Context mContext = null;

	/** バランス表示テキスト */
	private TextPaint mBalanceDataPaint;
	/**
	 * Both paints are created by the Balance constructor and kept here on the outer view;
	 * mBalanceDataPaint draws the text and mYenPaint is passed when drawing the yen bitmap.
	 */
	private TextPaint mYenPaint;

    /** 円の中心X座標 */
    private int mCenterX;
    /** 円の中心Y座標 */
    private int mCenterY;

    /** 更新処理の作成済フラグ */
    private boolean mUpdateStartFlg = false;

    /** Larger or Smaller フラグ */
    private boolean mMinusFlg = false;

    /** 表示する更新後のポイント数上昇または減算用ポイント */
    private int mCurrentPoint;
    /** 変更前Point */
    private int mOldPoint;

    /** 描画範囲 */
    private RectF mRectF;

    /** 拡大縮小アニメーションの半径 */
    private float mRadius;

    /** リサイズ後の描画処理開始半径 */
    private float mUpdateRadius = 0.0f;

    /** アニメーションの開始ラジアン */
    private float mStartArc = 1.0f;

    /** 主体型rundrowカウンタ */
    private int mDrawCnt = 0;
    /** 描画上ドラム表示値 */
    private int mDispDrumValue;

    /** 時間表記用ラジアン(0~360) */
    private CircleTranslateAnimation mCircleAnim;

    /**
     * Children are added in this order, so the background circle draws first, the balance text
     * over it, and the moving circle on top.
     */
    private BalanceCircle mBaseCircle;
    private Balance mBalance;
    private BalanceMovingCircle mBalanceMovingCircle;

    /**
     * Supplies the dimension resource ids for the centre, radius, text sizes and yen bitmap; it
     * must be assigned before Balance is constructed.
     */
    private ValueCircleResourceIdSet mValueCircleResourceIdSet;
    
    /** アニメーションの開始判定 */
    private boolean mIsAnimationStarted = false;

	/** ドラム表示 速度 */
	private static final long DELAY_MILLIS = 50;
	/** setting time for scaleanimation */
	private static final int BALANCE_ANIMATION_TIME = 300;
	/**
	 * Matches CIRCLE_DRAW_CNT times DELAY_MILLIS: 20 ticks of 50 ms add up to this 1000 ms.
	 */
	private static final int CIRCLE_ANIMATION_TIME = 1000;
	/** 分割数(繰り返し回数) */
	private static final int CIRCLE_DRAW_CNT = 20;

	/** 360° */
	private static final int CIRCLE_RAD = 360;
	
	/** 収縮アニメーション用 X */
	private static final float RASIO_MIN_X = 0.1f;
	/** 収縮アニメーション用 Y */
	private static final float RASIO_MIN_Y = 0.1f;
	/** 拡大アニメーション用 X */
	private static final float RASIO_MAX_X = 1.0f;
	/** 拡大アニメーション用 Y */
	private static final float RASIO_MAX_Y = 1.0f;

	/** 1000P(本日のお支払い可能ポイント達成状態プラス分の背景) */
	private static final int CHARGE_CIRCLE_COLOR = 0xA0FFAD00;
	/** 1000P(本日のお支払い可能ポイント達成状態マイナス分の背景) */
	private static final int DECREASE_CIRCLE_COLOR = 0xA0DF6103;
	/** ポイント表記および波紋 */
	private static final int RIPPLE_CIRCLE_COLOR = 0x90FFAD00;

	/**
	 * Shadow offset below the balance text with no horizontal shift, used in getBalanceDataPaint.
	 */
	private static final float BALANCE_SHADOW_X = 0.0f;
	private static final float BALANCE_SHADOW_Y = 0.5f;
	private static final float BALANCE_SHADOW_RADIUS = 1.0f;

	/** 絶対値のしきい() */
	private static final int BALANCE_THRESHOLD = 1000;

    /**
     * リサイズアニメーション用ハンドラークラス実装
     * ValueCircleHandler
     */
	static class ValueCircleHandler extends Handler {
	    /**
	     * Drives the count-up: each message updates the shared state through move(), redraws, and
	     * posts the next message DELAY_MILLIS later until mIsAttached is cleared.
	     */
	    private ValueCircle mValueCircle;

	    /**
	     * ValueCircleHandler
	     * @param valueCircle 
	     */
	    ValueCircleHandler(ValueCircle valueCircle) {
	    	mValueCircle = valueCircle;
	    }

	    /**
	     * handleMessage
	     * @param msg 
	     */
		@Override
		public void handleMessage(Message msg) {
			// move() clears mIsAttached on the last step, so that step still redraws and posts one
			// more message; the next message finds the flag false and the loop ends.
			if (mValueCircle.mBalanceMovingCircle.mIsAttached) {
				move();
		    	mValueCircle.mBalanceMovingCircle.invalidate();
				sendEmptyMessageDelayed(0, DELAY_MILLIS);
			}
		}
		
		/**
		 * ドラムを転がす処理
		 */
		void move() {
			/** 表示ドラム数算出 */
			mValueCircle.mDispDrumValue = mValueCircle.mBalanceMovingCircle.mDrumValue * mValueCircle.mDrawCnt;

			/** Arc算出 */
			mValueCircle.mStartArc = mValueCircle.mCircleAnim.getRad();

			/** 半径算出 */
			// 中点－>外側まで広がる(maxR)したタイミングで、低レイヤのアニメーションがFIN
			mValueCircle.mUpdateRadius = mValueCircle.mUpdateRadius
					+ mValueCircle.mBalanceMovingCircle.mRadiusUnit;
            // The radius grows by mRadius / CIRCLE_DRAW_CNT per tick and is clamped so float
            // rounding cannot overshoot, e.g. radius 200 gives 10 per tick and reaches 200 on the
            // 20th.
            if (mValueCircle.mUpdateRadius > mValueCircle.mRadius) {
            	mValueCircle.mUpdateRadius = mValueCircle.mRadius;
            }
            
			/** 描画 */
            mValueCircle.mBaseCircle.invalidate();
            mValueCircle.mBalance.invalidate();
            // The step count starts at 1 and the displayed amount is mDrumValue times it, e.g. a
            // change of 1,000 shows 50, 100, … 1,000; the 20th step ends the loop and the count is
            // then raised to 21, which the getDrumValue corrections test for.
            if (CIRCLE_DRAW_CNT <= mValueCircle.mDrawCnt) {
            	/** 終了処理 */
            	mValueCircle.mBalanceMovingCircle.mIsAttached = false;
                // When the new value reaches BALANCE_THRESHOLD the background circle is hidden
                // after the last step; below it the view stays and keeps drawing.
                if (BALANCE_THRESHOLD <= mValueCircle.mCurrentPoint) {
                	/** アニメ完了後は、他のViewと同じ背景色なので、自分自身は見えなくて問題にならない */
                    mValueCircle.mBaseCircle.setVisibility(View.GONE);
                }
            }
            // Incremented after the redraw requests, so onDraw calls that run later see the next
            // count.
            mValueCircle.mDrawCnt++;
        }
	};

	/**
	 * BalanceMovingCircle
	 * 
	 * 現在のポイント数を表示するための円
	 */
	public class BalanceMovingCircle extends View {
		/**
		 * White disc with the signed difference, drawn at the bottom point of the main circle; it
		 * is the view the grow, circle and shrink animations are applied to, and its startDrumRoll
		 * sets up the per-tick values.
		 */
		private Paint mCircleUpdaterPaint;
		private TextPaint mUpdateDataPaint;
	    private float mAdjust;

		/** 移動ポイント数を算出 	*/
	    private int mMovingValue;
		/** 一更新ポイント数を算出 	*/
	    private int mDrumValue;
		/** 一円に対する半径を算出 	*/
	    private float mRadiusUnit;
		/** 自タイマーフラグ 			*/
        private boolean mIsAttached;

        /**
		 * BalanceMovingCircle
		 * @param context
		 */
		public BalanceMovingCircle(Context context) {
			super(context);

			mCircleUpdaterPaint = getCircleUpdaterPaint();
			mUpdateDataPaint = getUpdateDataPaint();
            FontMetrics fontMetrics = mUpdateDataPaint.getFontMetrics();
            // Half of ascent plus descent, negated, is the baseline offset that centres the digits
            // vertically on a point, e.g. ascent -20 and descent 6 give 7.
            mAdjust = ((fontMetrics.ascent + fontMetrics.descent) / 2.0f) * -1.0f;
		}

		/**
		 * getCircleUpdaterPaint
		 * @return circlePaint
		 */
		private Paint getCircleUpdaterPaint() {
			// Opaque white disc behind the difference text.
			Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setColor(Color.WHITE);
			return circlePaint;
		}

		/**
		 * 描画データ用のTextPaint生成
		 * @return textPaint
		 */
		private TextPaint getUpdateDataPaint() {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            try {
                // Typeface.createFromAsset throws a RuntimeException when the asset cannot be
                // loaded; it is logged and the default typeface is kept.
                Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"AvenirLTStd-Light.otf");
                textPaint.setTypeface(typeface);
            } catch(RuntimeException e) {
                LogUtil.e(e);
            }
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(WalletUtil.dpToPxByResId(mContext, R.dimen.updatedata_textsize));

            return textPaint;
		}

		/**
		 * 本日の移動後ポイントを表示する
		 * 
		 * @param canvas
		 */
		@Override
		protected final void onDraw(Canvas canvas) {

			// Moves the origin to the circle centre, so y = mRadius is the circle's bottom edge
			// where the disc and text go.
			canvas.translate(mCenterX, mCenterY);
            // 円の設定
            canvas.drawCircle(0, mRadius,
            		WalletUtil.dpToPxByResId(mContext, R.dimen.drow_circle_sizeoffset), mCircleUpdaterPaint);
            String product;
			// Once the count-up has started the text follows the tick state and is centred
			// vertically with mAdjust; before that its baseline sits on the bottom edge.
			if (mUpdateStartFlg) {
                product = (getDisplayData(getDrumValue()));
                canvas.drawText(
                		product,
                		-(mUpdateDataPaint.measureText(product) / 2.0f),
                		mRadius + mAdjust,
                		mUpdateDataPaint);
            } else {
            	// 加算フラグ設定
                if (mMinusFlg) {
                    // Before the count-up a decrease shows mMovingValue and an increase shows
                    // zero; mMovingValue is assigned only by startDrumRoll below.
                    product = (getDisplayData(mMovingValue));
                } else {
                    product = (getDisplayData(0));
                }
                canvas.drawText(
                		product,
                		-(mUpdateDataPaint.measureText(product) / 2.0f),
                		mRadius,
                		mUpdateDataPaint);
            }
		}

		/**
		 * Upper or under レイヤーに表示するテキスト生成
		 * 
		 * @return
		 */
        private String getDisplayData(int data) {
        	// The sign comes from mMinusFlg, not from the number, and the amount is grouped for
        	// the default locale, e.g. a decrease of 1100 shows as -1,100 where the locale groups
        	// with commas.
        	StringBuilder sb = new StringBuilder();
            if (mMinusFlg) {
                sb.append("-");
            } else {
                sb.append("+");
            }
            sb.append(NumberFormat.getNumberInstance().format(data));
            return sb.toString();
        }
		
		/**
		 * ドラム表示値をフラグ判定に基づき、補正する処理
		 * 
		 * @return
		 */
		private int getDrumValue() {
			// Returns the amount reached so far, and from the 20th step on raises it to the full
			// difference to cover the remainder lost by integer division, e.g. 1,005 over 20 steps
			// gives 50 per step and 1,000 at the end, shown as 1,005.
			int rtn = mDispDrumValue;
			// 描画カウンタの回転処理が終わった後 && 残り1PT異常　には値補正
			if (CIRCLE_DRAW_CNT <= mDrawCnt) {
				if (rtn < mMovingValue) {
					rtn = mMovingValue;
				}
			}
			return rtn;
		}

		
		/**
		 * 呼び出しタイマーのUI-thread生成する処理
		 */
		public final void startDrumRoll() {
			/** タイマーインスタンス生成 */
			Handler handler = new ValueCircleHandler(ValueCircle.this);

            // ＋なのか－なのかを判定する
            mMinusFlg = mOldPoint >= mCurrentPoint ? true : false;
			/** アップデータクラスのデータ生成 */
            mMovingValue = Math.abs(mOldPoint - mCurrentPoint);
	        // Called when the grow animation ends; the handler above uses the no-argument Handler
	        // constructor, so its messages run on the looper of the calling thread, and the fill
	        // radius restarts at the centre.
	        mUpdateRadius = 0.0f;

	        mRadiusUnit = mRadius / CIRCLE_DRAW_CNT;
	        // Switches all three onDraw methods from their initial pictures to the tick-driven
	        // state.
	        mUpdateStartFlg = true;
	        /** タイマースレッドライブフラグON */
	        mIsAttached = true;
	        // Starts at 1 so the first tick already shows one step and the 20th tick is the last.
	        mDrawCnt = 1;

	        /** 一更新値を算出 */
	        mDrumValue = mMovingValue / CIRCLE_DRAW_CNT;

            /** ドラムロール実行 */
	        handler.sendEmptyMessageDelayed(0, DELAY_MILLIS);
		}
	}

	/**
	 * BalanceCircle上の背景を表示するView 
	 * 
	 * 本日のキャンペーンお支払い可能ポイントの実行分を表示する
	 * 
	 */
	private class BalanceCircle extends View {

	    /**
	     * Background layer: before the count-up, a decrease-coloured disc when the old value is
	     * under BALANCE_THRESHOLD; during it, a pie wedge plus a growing disc with a ripple ring.
	     */
	    private Paint mBaseCirclePaint;
		private Paint mChargeCirclePaint;
		private Paint mDecreaseCirclePaint;
		/** ポイント表記および波紋 */
		private Paint mRippleCirclePaint;

		private static final int START_ARC = 90;
		/**
		 * Four colours spread evenly around the sweep gradient, since no positions are passed.
		 */
		private final int[] mBaseCircleColor = {
			0xFFFF7D00, 0xFFFF7D00, 0xFFFF7F00, 0xFFFF7D00
		};

		public BalanceCircle(Context context) {
			super(context);

			mBaseCirclePaint = getBaseCirclePaint();
			mChargeCirclePaint = getChargeCirclePaint();
			mDecreaseCirclePaint = getDecreaseCirclePaint();
			mRippleCirclePaint = getRippleCirclePaint();
		}

		/**
		 * ポイント表記用の円背景レイヤーに適応させる色を設定する
		 * @return
		 */
		private Paint getBaseCirclePaint() {
			Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The gradient is centred at (0,0), which onDraw places at the circle centre by
			// translating the canvas.
			Shader sweepGradient = new SweepGradient(0, 0, mBaseCircleColor, null);
			circlePaint.setShader(sweepGradient);

			return circlePaint;
		}

		/**
		 * ポイント表記用の円背景レイヤーに適応させる色を設定する
		 * @return
		 */
		private Paint getChargeCirclePaint() {
			/* Light orange */
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The high byte is alpha, so the charge and decrease fills are partly transparent.
			paint.setColor(CHARGE_CIRCLE_COLOR);

			return paint;
		}

		private Paint getDecreaseCirclePaint() {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(DECREASE_CIRCLE_COLOR);

			return paint;
		}
		private Paint getRippleCirclePaint() {
			Paint rippleCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Stroke style makes this an outline ring whose width comes from a dimension resource;
			// onDraw adds that width to the fill radius.
			rippleCircle.setStyle(Paint.Style.STROKE);
			rippleCircle.setColor(RIPPLE_CIRCLE_COLOR);
			rippleCircle.setStrokeWidth(WalletUtil.dpToPxByResId(mContext, R.dimen.ripple_circle_width));
			return rippleCircle;
		}

		/**
		 * 本日の移動後ポイントを表示する
		 */
		@Override
		protected void onDraw(Canvas canvas) {

			canvas.translate(mCenterX, mCenterY);
			// mUpdateStartFlg becomes true only when the tick loop is set up, after the grow
			// animation.
			if (mUpdateStartFlg) {
				// 加算フラグ設定
				if (!mMinusFlg) {
					// Android measures angles clockwise from 3 o'clock, so 90 starts at the
					// bottom; an increase sweeps mStartArc clockwise, a decrease sweeps it
					// counter-clockwise, and useCenter makes it a pie wedge inside mRectF.
					canvas.drawArc(mRectF, START_ARC, mStartArc, true,
							mChargeCirclePaint);
				} else {
					canvas.drawArc(mRectF, START_ARC, -mStartArc, true,
							mDecreaseCirclePaint);
				}

				// The ring sits one stroke width outside the growing disc and is drawn only while
				// it still fits inside mRadius, e.g. radius 200 and stroke 6 stop it once the fill
				// passes 194.
				float r = mUpdateRadius + mRippleCirclePaint.getStrokeWidth();
                if (r <= mRadius) {
    				/** 波紋描画 */
                	canvas.drawCircle(0, 0, r, mRippleCirclePaint);
    				if (!mMinusFlg) {
        				/** puls position */
        				canvas.drawCircle(0, 0, mUpdateRadius, mBaseCirclePaint);
    				} else {
        				/** minus position => BaseのLayerから浮き出る＝>壁 */
        				canvas.drawCircle(0, 0, mUpdateRadius, mDecreaseCirclePaint);
    				}
    				/** 中央点1000以下 */
                } else if (!(BALANCE_THRESHOLD <= mCurrentPoint)) {
                	// After the ring outgrows the circle, a new value under BALANCE_THRESHOLD gets
                	// the full decrease-coloured disc.
                	canvas.drawCircle(0, 0, mRadius, mDecreaseCirclePaint);
                }
			/** アニメーションスタート前、かつ1000Pを超えない */
			} else if (!(BALANCE_THRESHOLD <= mOldPoint)) {
            	// Before the count-up an old value under BALANCE_THRESHOLD shows the full
            	// decrease-coloured disc; at or above it nothing is drawn here.
            	canvas.drawCircle(0, 0, mRadius, mDecreaseCirclePaint);
			}
		}
	}

	/**
	 * 今受け取れるポイントを表示するView
	 * 
	 */
	private class Balance extends View {

	    /**
	     * Centre text layer: the balance moving from the old value toward the new one, with the
	     * scaled yen bitmap to its left.
	     */
	    private Bitmap mYen;
	    private float mYenWidth;
	    private float mAdjust;

		/* YEN動的変更 */
		private int yenMarkW;
		private int yenMarkH;

		public Balance(Context context, Bitmap yen) {
			super(context);
			
	        // 初回テキスト表示のための設定
			mUpdateStartFlg = false;
			// Writes outer fields so the first draw shows the old value unchanged, mOldPoint plus
			// zero.
			mDispDrumValue = 0;
			mBalanceDataPaint = getBalanceDataPaint();
			mYenPaint = getYenPaint();

            FontMetrics fontMetrics = mBalanceDataPaint.getFontMetrics();
            // Centres the digits on the origin, then moves the baseline down by the balance-adjust
            // dimension, e.g. ascent -30, descent 8 and an adjust of 4 px give 15.
            mAdjust = (((fontMetrics.ascent + fontMetrics.descent) / 2.0f)
            		- context.getResources().getDimensionPixelSize(mValueCircleResourceIdSet.getBalanceAdjust())) * -1.0f;

            yenMarkW = WalletUtil.dpToPxByResId(mContext, mValueCircleResourceIdSet.getBalanceYenWidth());
            yenMarkH = WalletUtil.dpToPxByResId(mContext, mValueCircleResourceIdSet.getBalanceYenHeight());
            // The bitmap is rescaled to the resource width and height, and its new width positions
            // it in onDraw.
            mYen = zoomBitmap(yen, yenMarkW, yenMarkH);
            mYenWidth = mYen.getWidth();
		}

		/**
		 * @return
		 */
		private TextPaint getBalanceDataPaint() {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(WalletUtil.dpToPxByResId(mContext, mValueCircleResourceIdSet.getBalancePointSize()));

            /** フォント設定 */
            try {
            	// Same font loading and fallback as the moving circle's paint.
            	Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"AvenirLTStd-Light.otf");
                textPaint.setTypeface(typeface);
            } catch(RuntimeException e) {
                LogUtil.e(e);
            }
            /** 影設定: モノクロ */
            textPaint.setShadowLayer(
            		BALANCE_SHADOW_RADIUS, BALANCE_SHADOW_X, BALANCE_SHADOW_Y, Color.BLACK);
            return textPaint;
		}
		
        /**
         * 円の[YEN]を表示設定
         * @return path
         */
        private TextPaint getYenPaint() {
        	TextPaint yenPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        	yenPaint.setColor(Color.WHITE);
        	yenPaint.setTextSize(WalletUtil.dpToPxByResId(mContext, mValueCircleResourceIdSet.getYenPointSize()));

            /** フォント設定 */
            try {
            	Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"AvenirLTStd-Light.otf");
            	yenPaint.setTypeface(typeface);
            } catch(RuntimeException e) {
                LogUtil.e(e);
            }
        	return yenPaint;
        }

		/**
		 * 本日の移動後ポイントを表示する
		 */
		@Override
		protected final void onDraw(Canvas canvas) {

			canvas.translate(mCenterX, mCenterY);

			String balance = getDrumValue();
			// The width is cast to int before halving, so the half is floored, e.g. 101.6 px gives
			// 50.
			int textMarker = (int)mBalanceDataPaint.measureText(balance) / 2;
			canvas.drawText(balance, -textMarker, mAdjust,
					mBalanceDataPaint);
			// The bitmap's right edge meets the text's left edge, and its top is raised by the
			// yen-adjust dimension.
			canvas.drawBitmap(mYen, -(textMarker + mYenWidth), -WalletUtil.dpToPxByResId(mContext, mValueCircleResourceIdSet.getBalanceYenAdjust()), mYenPaint);
		}

		/**
		 * final 値を取得する（補正あり）
		 * @return drumValue
		 */
		private String getDrumValue() {
			// ＋なのか－なのかを判定する
			int drumValue;
			// A decrease counts down from mOldPoint and an increase counts up; from the 20th step
			// the result is clamped to mCurrentPoint so the lost remainder still lands on the new
			// value, e.g. 1,500 to 395 moves 1,105 in steps of 55, reaches 400 and shows 395.
			if (mMinusFlg) {
				drumValue = mOldPoint - mDispDrumValue;
				if (CIRCLE_DRAW_CNT <= mDrawCnt) {
					// 補正:上限抑える
					if (drumValue>mCurrentPoint) {
						drumValue = mCurrentPoint;
					}
				}
			} else {
				drumValue = mOldPoint + mDispDrumValue;
				// 描画カウンタの回転処理が終わった後 && 加算による残り1PT異常　には値補正
				if (CIRCLE_DRAW_CNT <= mDrawCnt) {
					if (drumValue < mCurrentPoint) {
						drumValue = mCurrentPoint;
					}
				}
			}
	    	// Grouped for the default locale, without a sign.
	    	return NumberFormat.getNumberInstance().format(drumValue);
		}
	}
    
	/**
	 * Bitmap zoomBitmap
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return bitmap
	 */
    private static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
       Bitmap bmp = null;
       int width = bitmap.getWidth();
       int height = bitmap.getHeight();
       Matrix matrix = new Matrix();          
       // Scale factors are target over source size per axis, e.g. a 60×40 bitmap to 30×30 gives
       // 0.5 and 0.75; they can differ, so the aspect ratio is not kept.
       float scaleWidht = ((float)w / width);
       float scaleHeight = ((float)h / height);              
       matrix.postScale(scaleWidht, scaleHeight);
       // The filter flag smooths the scaled pixels.
       bmp = Bitmap.createBitmap(bitmap,0, 0, width, height, matrix, true);
       return bmp;
    }

    /** mScaleBiggerアニメーションリスナー(拡大開始用)*/
    private AnimationListener mScaleBiggerAnimationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        // After the 300 ms grow, starts the 1000 ms circle animation in the direction of the
        // change, 0 to 360 for an increase and 360 to 0 for a decrease, together with the tick
        // loop.
        @Override
        public void onAnimationEnd(Animation animation) {
            /* 放射状にポイントを回すアニメーションリスナー登録 */
            if (!mMinusFlg) {
                mCircleAnim = new CircleTranslateAnimation(
                		0,
                		CIRCLE_RAD,
                		Animation.ABSOLUTE,
                		0,
                		Animation.ABSOLUTE,
                		-mRadius);
            } else {
                mCircleAnim = new CircleTranslateAnimation(
                		CIRCLE_RAD,
                		0,
                		Animation.ABSOLUTE,
                		0,
                		Animation.ABSOLUTE,
                		-mRadius);
            }
            mCircleAnim.setDuration(CIRCLE_ANIMATION_TIME);
            mCircleAnim.setInterpolator(new AccelerateInterpolator());
            // These fill settings keep the animation's final transformation applied after it ends.
            mCircleAnim.setFillEnabled(true);
            mCircleAnim.setFillAfter(true);
            mCircleAnim.setAnimationListener(mCircleAnimationListener);

            /* 設定 */
            mBalanceMovingCircle.startAnimation(mCircleAnim);
            mBalanceMovingCircle.startDrumRoll();
        }
    };

    /** アニメーションリスナー(収縮用)※ポイントを減らしにいくアニメーション */
    private AnimationListener mCircleAnimationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        // When the circle animation ends, attaches a shrink from full size to one tenth around the
        // same bottom pivot, set to begin 1000 ms after start and last 1000 ms, then marks the
        // moving circle GONE.
        @Override
        public void onAnimationEnd(Animation animation) {
            ScaleAnimation scalesSmallerAnim = new ScaleAnimation(
            								RASIO_MAX_X,
            								RASIO_MIN_X,
            								RASIO_MAX_Y,
            								RASIO_MIN_Y,
                                            mCenterX,
                                            mCenterY + mRadius);

    		scalesSmallerAnim.setDuration(CIRCLE_ANIMATION_TIME);
    		scalesSmallerAnim.setStartOffset(CIRCLE_ANIMATION_TIME);
            scalesSmallerAnim.setAnimationListener(mScaleSmallerAnimationListener);
            mBalanceMovingCircle.setAnimation(scalesSmallerAnim);
            mBalanceMovingCircle.setVisibility(View.GONE);
        }
    };

    /** スモールアニメーション終了アニメーションリスナー */
    private AnimationListener mScaleSmallerAnimationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {            
        }

        // Last link of the chain: clears the flag that isAnimationStarted reports.
        @Override
        public void onAnimationEnd(Animation animation) {

        	/* リセット */
        	/* アニメーション判断フラグをfalse */
        	mIsAnimationStarted = false;
        }

    };

	/**
	 * ValueCircle
	 * @param context
	 */
    public ValueCircle(Context context) {
        // Only calls super; the children, mContext and the resource set come from the
        // three-argument constructor.
        super(context);
    }

    /**
	 * ValueCircle
	 * @param context
	 * @param beforeValue
	 * @param valueCircleResourceIdSet
	 */
    public ValueCircle(Context context, int beforeValue, ValueCircleResourceIdSet valueCircleResourceIdSet) {
        super(context);

        mContext = context;

        // 判定用に使用
        mOldPoint = beforeValue;

        // Assigned before the children are created because Balance reads text sizes and yen
        // dimensions from it in its constructor.
        mValueCircleResourceIdSet = valueCircleResourceIdSet;

        mBaseCircle = new BalanceCircle(mContext);
        // The yen drawable is decoded here and rescaled inside Balance.
        mBalance = new Balance(mContext, BitmapFactory.decodeResource(context.getResources(), R.drawable.and_1080_top_15));
        mBalanceMovingCircle = new BalanceMovingCircle(mContext);

        addView(mBaseCircle);
        addView(mBalance);
        addView(mBalanceMovingCircle);

        // The moving circle stays hidden until startDrumRoll(int) shows it.
        mBalanceMovingCircle.setVisibility(View.INVISIBLE);
    }

	/**
	 * アニメーションを開始する
	 * @param nowValue
	 * 
	 */
	public final void startDrumRoll(int nowValue) {

        // An unchanged value records mCurrentPoint and returns without animating or setting the
        // started flag; otherwise the sign flag below is true for a decrease.
        mCurrentPoint = nowValue;
        if (nowValue == mOldPoint) {
        	return;
        } else {
        	/* アニメーション判断フラグをtrue */
        	mIsAnimationStarted = true;
        }
        // ＋なのか－なのかを判定する
        mMinusFlg = (mOldPoint >= nowValue) ? true : false;

        if (mBalanceMovingCircle != null) {
            // Grows the moving circle from one tenth to full size over 300 ms around the bottom
            // point of the main circle; the pivot is in the child's coordinates, which match this
            // view's because onLayout gives each child the full bounds.
            ScaleAnimation scaleBiggerAnim = new ScaleAnimation(
                    			RASIO_MIN_X,
                                RASIO_MAX_X,
                                RASIO_MIN_Y,
                                RASIO_MAX_Y,
                                mCenterX,
                                mCenterY + mRadius);

            /* アニメーション間の待ち時間 */
            scaleBiggerAnim.setDuration(BALANCE_ANIMATION_TIME);
            scaleBiggerAnim.setAnimationListener(mScaleBiggerAnimationListener);

            mBalanceMovingCircle.setVisibility(View.VISIBLE);
            mBalanceMovingCircle.setAnimation(scaleBiggerAnim);
        }
    }
    


	/**
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
    @Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centre x is half the width, while centre y and radius come from dimension resources, not
        // from the height; mRectF is a square around (0,0) because each onDraw first translates to
        // the centre.
        mCenterX = w / 2;
        mCenterY = WalletUtil.dpToPxByResId(mContext, mValueCircleResourceIdSet.getCircleY());
        mRadius = WalletUtil.dpToPxByResId(mContext, mValueCircleResourceIdSet.getCircleRadius());
        mRectF = new RectF(-mRadius, -mRadius, mRadius, mRadius);
    }

    /**@param changed
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
    @Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child gets this view's full size at (0,0), so all three share one coordinate
        // system and the same centre.
        mBaseCircle.layout(0, 0, right - left, bottom - top);
        mBalance.layout(0, 0, right - left, bottom - top);
        mBalanceMovingCircle.layout(0, 0, right - left, bottom - top);
    }

    /**
     * @return mIsAnimationStarted
     */
	public boolean isAnimationStarted() {
		// True from a startDrumRoll(int) call with a changed value until the shrink animation
		// ends.
		return mIsAnimationStarted;
	}
	
	/**
	 * setBalanceVisibility
	 * @param visible
	 */
	public final void setBalanceVisibility(boolean visible) {
		// Hiding uses GONE rather than INVISIBLE.
		if (visible) {
			mBalance.setVisibility(View.VISIBLE);
		} else {
			mBalance.setVisibility(View.GONE);
		}
	}
}
