/*
 * Draws a usage-history graph as coloured circles on a TextureView, animated by a background
 * thread. Each frame the thread pushes overlapping circles apart and exchanges impulses between
 * them, adds the values passed to setAcce to each circle's velocity, bounces circles off the
 * walls, and redraws at about 16 ms per frame. viewOnReset and initialize build the circle list
 * from key/value entries: up to four named data circles, up to two coloured unlabeled ones, and
 * grey fillers up to ten. Radii and start positions wait for the first frame, when the canvas size
 * is known. Entries must be set before viewOnResume starts the thread, and viewOnPause or
 * viewOnFinish clear the running flag and join it.
 */
package jp.bravovel.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TextureView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.adapter.KeyValuePair;
import jp.bravovel.wallet.enums.FontType;
import jp.bravovel.wallet.fragment.UsageHistoryFragment;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.StrUtil;

/**
 * History画面のドットグラフ
 *
 */
public class DotGraphView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {

    /** スレッド */
    volatile private boolean isRunning;
    /** 画面サイズ取得 */
    private int mSmallestWidthDp;
    /**
     * Display width in pixels; getRealPx compares it with URBANO_PROGRESSO_WIDTH to pick a smaller
     * scale on 480 px wide phones.
     */
    private int mDeviceWidth;
    /** メッセージサイズ */
    float mTextSize;
    /**
     * Amount text sizes for ranks 0 to 3, set in setRadiusTextSize as fractions of the canvas
     * width and chosen by circle colour in getAmountTextSize.
     */
    private float mDotAmountTextSize1;
    private float mDotAmountTextSize2;
    private float mDotAmountTextSize3;
    private float mDotAmountTextSize4;
    /** 加速度センサ */
    private float mGx, mGy;
    /**
     * Smoothed text rotation angle in degrees, eased toward the direction of (mGx, mGy) each frame
     * in drawContents.
     */
    private double mOldAngle;
    /** 密度 */
    private float mDensity;
    /** ドットグラフ描画領域 */
    private int mCanvasWidth, mCanvasHeight;
    /** 背景色 */
    private int bgColor = Color.WHITE;
    /** キャンバス */
    private Canvas mCanvas;
    private Paint mPaint;
    /**
     * Render thread running run(); set by viewOnResume and cleared only by viewOnFinish.
     */
    private Thread mLooper;
    /**
     * Circles owned by this view; the render thread iterates it without a lock, so initialize
     * rebuilds it only between viewOnPause and viewOnResume in onSurfaceTextureAvailable.
     */
    ArrayList<DotGraphCircle> mCircleList;
    /** メッセージ */
    String mMessage;
    /** 矩形 */
    RectF mRect;
    /** 親フラグメント */
    private UsageHistoryFragment mFragment;
    /** 自分の円 */
    private DotGraphCircle mMyCircle;
    /** タップ座標 */
    float mPx, mPy;
    /** Fonts AvenirLight */
    private Typeface mAvenirLight = null;
    /** Fonts ShinGothic */
    private Typeface mShinGothic = null;
    /** コンテキスト */
    private Context mContext;

    /** Tablet10インチ基準 720dp（画面小さい） */
    private final int TABLET10_SMALLEST_WIDTH_DP = 720;
    /** Tablet7インチ基準 600dp（画面小さい） */
    private final int TABLET7_SMALLEST_WIDTH_DP = 600;
    /** 端末サイズ */
    private final int URBANO_PROGRESSO_WIDTH = 480;
    // Dot Colors
    private final String DOT_COLOR_GRAY_L = "b8b8b8";
    /**
     * "rrggbb" strings decoded by getDotColor; setRadiusTextSize also matches circles against the
     * decoded colours to pick radii.
     */
    private final String DOT_COLOR_GRAY_S = "d7d7d7";
    private final String DOT_RECT_BG_COLOR = "ff4000";
    /** 最大件数 データ：4件 なんでもランク：2件 その他：4件 */
    private final int MAX_ENTRIES_DATA_NUM = 4;
    /**
     * Slots 4 and 5 (from MAX_ENTRIES_DATA_NUM up to this value) become coloured circles without
     * text; the list is always padded to MAX_ENTRIES_NUM circles.
     */
    private final int MAX_ENTRIES_ORANGE_NUM = 6;
    private final int MAX_ENTRIES_NUM = 10;
    /** ドットグラフタップ移動許容範囲 */
    private final int TOUCH_MOVE_PERMIT_RANGE = 15;
    /** 円描画関連 */
    private List<KeyValuePair> mEntries;
    /**
     * mEntrySize is the total entry count (0 means the no-data state), mPositiveEntrySize bounds
     * the entries scanned for data circles, and mDisplaySize only picks the no-data message.
     */
    private int mEntrySize;
    private int mPositiveEntrySize;
    private int mDisplaySize;
    /** 「円」 */
    private final String YEN_STR = "yen";
    /**
     * Wall bounce multiplier: a speed of 5 hitting a wall becomes -2, so it reverses and keeps
     * 40%.
     */
    private final float REBOUND = -0.4f;
    /**
     * Restitution coefficient used as (1 + E) in the collision impulse of calcCollision.
     */
    private final double E = 0.7;

    /**
     * The fragment must already be attached, because its activity supplies the smallest-width dp
     * that getRealPx uses to classify the device.
     */
    public DotGraphView(Context context, UsageHistoryFragment fragment) {
        super(context);

        mContext = context;
        mFragment = fragment;
        isRunning = false;
        mGx = 0;
        mGy = 0;
        mTextSize = 0;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mDensity = displayMetrics.density;
        mSmallestWidthDp = mFragment.getActivity().getResources().getConfiguration().smallestScreenWidthDp;
        mDeviceWidth = displayMetrics.widthPixels;
        // Fonts
        loadFonts();

        // The device label is used only for the log line below.
        String device = "";
        if (mSmallestWidthDp >= TABLET10_SMALLEST_WIDTH_DP) {
            device = "10インチタブレット";
        } else if (mSmallestWidthDp >= TABLET7_SMALLEST_WIDTH_DP) {
            device = "7インチタブレット";
        } else {
            device = "スマートフォン";
        }

        LogUtil.d("DOT_端末種別：【%s】[%ddp][%dpx] %f", device, mSmallestWidthDp, mDeviceWidth, mDensity );

        // Registering itself as listener lets the surface callbacks below start and stop the
        // render thread.
        this.setSurfaceTextureListener( this );
    }


    /**
     * Loads each font that isn't loaded yet. A font that fails to load stays null.
     */
    private void loadFonts() {
        // Each font is loaded only while null, so repeated calls from the constructor and
        // onSurfaceTextureAvailable do not reload it.
        if (mAvenirLight == null) {
            try {
                mAvenirLight = Typeface.createFromAsset(mContext.getAssets(), FontType.AVENIR_LIGHT.getFileName());
            } catch (RuntimeException e) {
                LogUtil.e(e);
            }
        }
        if (mShinGothic == null) {
            try {
                mShinGothic = Typeface.createFromAsset(mContext.getAssets(), FontType.SHIN_GOTHIC.getFileName());
            } catch (RuntimeException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * When the fragment reports that its onCreate path did not run, this restarts the graph on the
     * new surface: it stops any old thread, rebuilds the circles from the entries stored by the
     * last viewOnReset, and starts a new thread. Otherwise it only reloads the fonts.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int i, int i1) {
        LogUtil.d("DOT_Created");

        // Fonts released in onSurfaceTextureDestroyed are loaded again.
        loadFonts();

        // ドットグラフ再開フラグ
        if (!mFragment.getOnCreatePassedFlg()) {

            LogUtil.d("DOT_ドットグラフ再開");

            // DotGraphView継承Threadを作ったり、停止させたり
            viewOnPause();                      // 無ければ処理無し
            viewOnReset(mEntries, mPositiveEntrySize, mEntrySize, mDisplaySize); // フロートグラフ描画用データ再作成
            viewOnResume();                     // Thread開始

            // テクスチャ破棄フラグ未設定状態に戻す
            mFragment.setDotGraphDestroyFlg(false);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int i, int i1) {
        LogUtil.d("DOT_Changed" );
    }

    /**
     * Joining the render thread before returning true ensures no frame is locked on the surface
     * after it is released; the fonts are dropped and reloaded when a surface becomes available
     * again.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.d("DOT_Destroyed" );
        // 現在のフラグメントのライフサイクルを参照せずテクスチャが禁じ族されたことを保持
        mFragment.setDotGraphDestroyFlg(true);

        // Dotグラフ停止
        viewOnFinish();

        mAvenirLight = null;
        mShinGothic = null;

        //サーフェシス開放して良いフラグ ture ⇔ 保持する false
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**
     * The !isRunning guard keeps a second render thread from starting; without entries there is
     * nothing to draw, so no thread is started.
     */
    public void viewOnResume(){
        LogUtil.d("DOT_viewOnResume");


    	if( mEntries != null && !isRunning){
    		isRunning = true;
            mLooper = new Thread( this );
            mLooper.start();
        }
    }

    /**
     * Clears the running flag and waits for run() to leave its loop; unlike viewOnFinish, it keeps
     * mLooper set.
     */
    public void viewOnPause(){
        LogUtil.d("DOT_viewOnPause");

    	if( mLooper == null ){
    		return;
    	}

        isRunning = false;
        while (true) {
            try {
            	mLooper.join();
                break;
            } catch (InterruptedException e) {
            	LogUtil.e(e);
            	Thread.currentThread().interrupt();
            }
        }
        
    }

    /**
     * Same stop as viewOnPause, but it joins once and then forgets the thread, so a later
     * viewOnPause or viewOnFinish returns at once.
     */
    public void viewOnFinish(){
        LogUtil.d("DOT_viewOnFinish");

    	if( mLooper == null ){
    		return;
    	}

    	synchronized (mLooper) {
    		isRunning = false;
		}
    	
    	try {
            mLooper.join();
        } catch (InterruptedException e) {
            // TODO 暫定のエラー処理
        	LogUtil.e(e);
            Thread.currentThread().interrupt();
        }
        mLooper = null;
    }

    /**
     * Stores the arguments so that onSurfaceTextureAvailable can rebuild the same graph on a
     * recreated surface.
     */
    public void viewOnReset(List<KeyValuePair> entries, int positiveEntrySize, int entrySize, int displaySize) {
        LogUtil.d("DOT_viewOnReset");

        mEntries = entries;
        mPositiveEntrySize = positiveEntrySize;
        mEntrySize = entrySize;
        mDisplaySize = displaySize;

        initialize();
    }

    /**
     * Resetting mCanvasWidth to 0 makes the next frame in run() recompute radii and random
     * positions for the new list.
     */
    public void initialize(){
        LogUtil.d("DOT_initialize");


        mMyCircle = null;

        mPaint = new Paint();
        mCanvasWidth = 0;
        mCanvasHeight = 0;
        mOldAngle = 0;

        // 既存のリストは使い回す
        if( mCircleList == null ) {
        	mCircleList = new ArrayList<DotGraphCircle>();
        } else {
        	mCircleList.clear();
        }

        // A null entry list leaves the circle list empty; an empty one (mEntrySize 0) still gets
        // ten grey circles and a message.
        if (mEntries == null) {
            return;
        }

        // 描画ボール数
        int addDataIndex = 0;
        // Example: with 3 usable data entries and 7 in total, addDataCircle fills slots 0 to 2 and
        // returns 3; addColorGrayCircle then adds a grey circle at 3, entries 4 and 5 as coloured
        // circles, and greys at 6 to 9.
        if (mEntrySize == 0) {

            // データ無しメッセージ設定
            addGrayEmptyCircle();

            if (mDisplaySize > 0) {
                mMessage = mContext.getString(R.string.history_no_data_for_dot_graph);

            } else {
                mMessage = mContext.getString(R.string.history_no_data_message);
            }

        } else {

            // データからボール追加（最大4個）
            addDataIndex = addDataCircle(addDataIndex);

            // なんでもランク2件（オレンジ色） ＋ その他（グレー色）
            addColorGrayCircle(addDataIndex);
        }
    }

    // タッチ動作
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // データ無し
        if (mEntrySize == 0) {

            // Touches are consumed but ignored in the no-data state, so the message cannot open a
            // dialog.
            return true;
        }

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPx = event.getX();
                mPy = event.getY();
                LogUtil.d("DOT_タップ位置 X:%f, Y:%f",mPx, mPy);

                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
            {
                // UP and CANCEL are handled alike: a release within 15 px of the down point on
                // both axes counts as a tap, tested at the down position.
                LogUtil.d("DOT_離しorキャンセル位置 X:%f, Y:%f",event.getX(), event.getY());

                // 許容範囲超えたら処理非対象
                if (Math.abs(mPx-event.getX()) > TOUCH_MOVE_PERMIT_RANGE || Math.abs(mPy-event.getY()) > TOUCH_MOVE_PERMIT_RANGE) {
                    break;
                }

                boolean collided;
                // The lock keeps run() from nulling mMyCircle between its creation and the hit
                // test.
                synchronized (this) {
                    if (mMyCircle == null) {
                        mMyCircle = new DotGraphCircle(mPx, mPy, 3);

                    } else {
                        mMyCircle.setPx(mPx);
                        mMyCircle.setPy(mPy);
                        mMyCircle.setRadius(3);
                    }

                    // A probe of radius 3 at the tap point; isCollision opens the child dialog
                    // itself when it hits a named circle.
                    collided = isCollision();
                }

                // 衝突件数有り
                if (collided) {
                    break;
                }

                // Reached when the tap hits no circle or an unnamed grey one.
                mFragment.showDialogFromDotGraph();

                break;
            }
        }

        return true;
    }

    @Override
    public void run() {

        if (mCircleList != null) {
            LogUtil.d("DOT_run(); 円の数：%d", mCircleList.size());
        }

        // Time spent on the last drawn frame; when lockCanvas returns null it keeps its old value
        // for the sleep.
        long canvasTime = 0;
    	while( isRunning == true ){
    		mCanvas = lockCanvas();

            if( mCanvas != null ){

            	// The canvas size is only known here, so the first frame sizes the circles and
            	// then scatters them. setRadiusTextSize must run before setRandomPosition, which
            	// shuffles the list that the sizes are assigned by index from.
            	if( mCanvasWidth == 0 ){
            		mCanvasWidth = mCanvas.getWidth();
            		mCanvasHeight = mCanvas.getHeight();
                    // ドットごとのサイズ設定
                    setRadiusTextSize();
                    // 各ドット位置設定
                    setRandomPosition();
            	}

            	long startDraw = System.currentTimeMillis();

                // Order per frame: separate overlaps, then move and bounce, then draw the result.
                calcCollision();
                calcPosition();
                drawContents();

                // データ無しの場合、メッセージ表示
                if (mEntrySize == 0) {
                    drawMessageContents();
                }

                unlockCanvasAndPost(mCanvas);

                // The tap probe lives for at most one frame; the next tap creates a fresh one.
                synchronized (this) {
                    mMyCircle = null;
                }

                canvasTime = System.currentTimeMillis() - startDraw;
        	}

            // Aims at about 16 ms per frame: a 10 ms draw sleeps 6 ms, and a 20 ms draw still
            // sleeps the 2 ms floor.
            long sleepTime = 16 - canvasTime;
            if( sleepTime < 2 ) {
            	sleepTime = 2;
            }

            try {
                Thread.sleep( sleepTime );
            } catch (InterruptedException e) {
            	LogUtil.e(e);
            }
        }
    }

    /**
     * Checks every pair once: j is reset to i+1 after the inner loop and the outer update then
     * advances both, so j always starts just past i.
     */
    private void calcCollision(){
        // 衝突判定
    	int sz = mCircleList.size();
    	for( int i = 0, j = 1; i < sz - 1; i++, j++ ){
    		for( ; j < sz; j++ ){
    			DotGraphCircle ci = mCircleList.get( i );
    			DotGraphCircle cj = mCircleList.get( j );
        		float dx, dy;
        		dx = cj.getPx() - ci.getPx();
        		dy = cj.getPy() - ci.getPy();
        		// Overlap test with a 4 px margin added to each radius, so circles settle about 8
        		// px apart.
        		if( dx * dx + dy * dy < ( ci.getRadius() + 4 + cj.getRadius() + 4 ) * ( ci.getRadius() + 4 + cj.getRadius() + 4 )){
        			float dist = (float)Math.sqrt( dx * dx + dy * dy );
        			float s = ( ci.getRadius() + 4 + cj.getRadius() + 4 ) - dist;
        			// Two circles at the same centre give dist 0, which zeroes dx and dy below, so
        			// that pair is neither pushed nor given an impulse this frame.
        			if( dist > 0 ){
        				dist = 1 / dist;
        			}
        			dx *= dist;
        			dy *= dist;
        			
        			// After dx and dy are scaled to a unit normal, each circle moves half the
        			// overlap s away from the other.
        			ci.setPx( ci.getPx() - dx * ( s / 2 ) );
        			ci.setPy( ci.getPy() - dy * ( s / 2 ) );
        			cj.setPx( cj.getPx() + dx * ( s / 2 ) );
        			cj.setPy( cj.getPy() + dy * ( s / 2 ) );
        			
        			// Impulse along the normal, weighted by the other circle's share of the total
        			// mass. Example with equal masses, ci at rest and cj at speed -2 along dx = 1:
        			// i1 = 0.5 * 1.7 * -2 = -1.7 and i2 = +1.7, so ci ends at -1.7 and cj at -0.3.
        			float i1 = (float)( (cj.getMass() / ( ci.getMass() + cj.getMass())) * ( 1 + E ) * ((cj.getSpeedX() - ci.getSpeedX()) * dx + (cj.getSpeedY() - ci.getSpeedY()) * dy ));
        			float i2 = (float)( (ci.getMass() / ( ci.getMass() + cj.getMass())) * ( 1 + E ) * ((ci.getSpeedX() - cj.getSpeedX()) * dx + (ci.getSpeedY() - cj.getSpeedY()) * dy ));
        			ci.setSpeedX( ci.getSpeedX() + i1 * dx );
        			ci.setSpeedY( ci.getSpeedY() + i1 * dy );
        			cj.setSpeedX( cj.getSpeedX() + i2 * dx );
        			cj.setSpeedY( cj.getSpeedY() + i2 * dy );
        		}
    		}
    		j = i+1;
    	}
    }
    
    private void calcPosition(){
        // 位置計算
        for( int i = 0; i < mCircleList.size(); i++ ){
        	DotGraphCircle c = mCircleList.get( i );
        	// Positions are truncated to int each frame; the move uses the current speed, and the
        	// gravity values are added only to the speed stored for the next frame.
        	int px = (int)c.getPx();
        	int py = (int)c.getPy();
        	float vx = c.getSpeedX() + mGx;
        	px += (int)c.getSpeedX();
        	float vy = c.getSpeedY() + mGy;
        	py += (int)c.getSpeedY();

        	// Walls are enforced only once run() has recorded the canvas size.
        	if( mCanvasWidth > 0 && mCanvasHeight > 0 ){
        		// 左壁
        	    int radius = (int)Math.ceil( c.getRadius() );
        		// The radius is rounded up so a circle never overlaps the left or right wall; the
        		// speed is reversed and scaled by REBOUND.
        		if( px < radius ){
            		// 跳ね返り
            		vx *= REBOUND;
            		px = radius;
        		}
        		// 右壁
        		if( mCanvasWidth - radius < px ){
            		// 跳ね返り
            		vx *= REBOUND;
            		px = mCanvasWidth - radius;
        		}
        		// 上壁
        		if( py < mCanvasHeight * ( -2 ) + radius ){
            		// 跳ね返り
            		vy *= REBOUND;
            		// The ceiling lies two canvas heights above the top edge, so circles can leave
            		// the visible area upward and fall back.
            		py = mCanvasHeight * ( -2 ) + radius;
        		}
        		// 下壁
        		if( mCanvasHeight - radius < py ){
            		// 跳ね返り
            		vy *= REBOUND;
            		py = mCanvasHeight - radius;
        		}
        	}

        	c.setPx( px );
        	c.setPy( py );
        	c.setSpeedX( vx );
        	c.setSpeedY( vy );
        }
    }
    
    private void drawContents(){
    	mCanvas.drawColor( bgColor );

        // With no data only the background is painted; the grey circles keep moving but are never
        // drawn.
        if (mEntrySize == 0) {
            return;
        }

    	mPaint.setStyle(Paint.Style.FILL);
    	
    	// 加速度
    	double a = Math.floor((Math.atan2( mGy, mGx ) * 180 / Math.PI));
    	// かなり急な回転の場合調整
    	if( Math.abs((a-mOldAngle)) > 180 ){
    		// Unwraps the jump across ±180 degrees: an old angle of 170 and a new reading of -175
    		// give a difference of -345, so a becomes 185 and the text turns the short way.
    		a += (a > mOldAngle) ? -360 : 360;
    	}

    	// 変化率
    	final double CONST_RATIO = 0.244;
    	// Moves 24.4% of the remaining gap per frame: from 0 toward 90 the first step gives 21.96.
    	mOldAngle += (a - mOldAngle) * CONST_RATIO;
        
        for( int i=0; i < mCircleList.size(); i++){
        	DotGraphCircle c = mCircleList.get( i );
        	mPaint.setColor(c.getColor());

            // Ball内
            mPaint.setAntiAlias( true ); //アンチエイリアスON
            // 描画
            mCanvas.drawCircle(c.getPx(), c.getPy(), c.getRadius(), mPaint);

            mPaint.setColor(Color.WHITE );

        	// コンテントの描画
            String dispName = c.getDispName();
            if (!TextUtils.isEmpty(dispName)) {

	            // save and restore confine the rotation below to this circle's labels.
	            mCanvas.save();
	    
	            mPaint.setTextSize( mTextSize );
	            mPaint.setTypeface(mShinGothic);
	            // コンテント名がはみ出る場合に調整と省略記号
	            int cursor = 1;
	            float size = 1.95f;
	            // Each pass removes cursor characters, including the ellipsis added by the
	            // previous pass, and appends a new one. "abcdef" becomes "abcde…", then "abcd…",
	            // then "ab…" until the text is no wider than 1.95 radii.
	            while(c.getRadius() * size < mPaint.measureText( dispName )){
	            	dispName = dispName.substring( 0, dispName.length() - cursor ).concat( "\u2026" );
	            	cursor++;
	            }
	            // Storing the shortened name means later frames measure it once and skip the loop.
	            if( cursor > 1 ){

                    // 切り替え更新
	            	c.setDispName(dispName);
	            }

	            // 名前
	            mPaint.setTextAlign(Paint.Align.CENTER);
	            // The text turns with the smoothed angle around the circle centre; with the
	            // gravity values along +y (a = 90) it is drawn unrotated.
	            mCanvas.rotate( (float)mOldAngle - 90, c.getPx(), c.getPy());
	            mCanvas.drawText( dispName, c.getPx(), c.getPy() - c.getRadius() / 5.0f, mPaint );
	            // 金額
                final String YEN_NUMBER = NumberFormat.getNumberInstance().format(c.getDispAmount());
	            // The rank's size is set again every frame, and the loop below shrinks it by 10%
	            // per pass until the formatted amount fits within two radii.
	            mPaint.setTextSize( getAmountTextSize(c.getColor()) );
	            mPaint.setTypeface(mAvenirLight);
	            size = 2.0f;
	            while (c.getRadius() * size < mPaint.measureText(YEN_NUMBER)) {
	            	mPaint.setTextSize(mPaint.getTextSize() * 0.9f);
	            }
	            // The name sits a fifth of a radius above the centre, the amount a sixth below it,
	            // and the unit 0.4 radius below it.
	            mCanvas.drawText( YEN_NUMBER, c.getPx(), c.getPy() + c.getRadius() / 6.0f, mPaint );
	            // 通貨単位
	            mPaint.setTextSize( mTextSize );
	            mPaint.setTypeface(mAvenirLight);
	            // オフセットはこれで大丈夫な気がする。
	            mCanvas.drawText( YEN_STR, c.getPx(), c.getPy() + c.getRadius() * 0.4f, mPaint );
	            
	            mCanvas.restore();

            }

        }
    }

    // データ無しメッセージを描画
    private void drawMessageContents() {

        // 領域描画
        mPaint.setColor(getDotColor(DOT_RECT_BG_COLOR));
        // A 270 by 40 base-unit box centred on the canvas, scaled by getRealPx: on a phone with
        // density 2 it is 540 by 80 px with 60 px corner radii.
        mRect = new RectF(mCanvasWidth/2-getRealPx(135), mCanvasHeight/2-getRealPx(20), mCanvasWidth/2+getRealPx(135), mCanvasHeight/2+getRealPx(20));
        mCanvas.drawRoundRect(mRect, getRealPx(30), getRealPx(30), mPaint);

        // 文字サイズ設定
        final int basicTextSize = (int)((mRect.bottom-mRect.top)/3.1);
        // A third of the box height, truncated: an 80 px box gives text size 25.
        mPaint.setTextSize(basicTextSize);
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(mShinGothic);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // Centred text with the baseline 3% below the box centre.
        mCanvas.drawText(mMessage, mRect.centerX(), mRect.centerY()*1.03f, mPaint);

    }

    /**
     * Runs on the UI thread while onTouchEvent holds the lock on this. Only the first overlapping
     * circle in list order is considered: a named one opens its child dialog and returns true; an
     * unnamed one stops the search and returns false.
     */
    private boolean isCollision() {

        boolean returnFlg = false;

        if (mMyCircle == null) {
            return returnFlg;
        }

        for (int i = 0; i < mCircleList.size(); i++) {

            DotGraphCircle circle = mCircleList.get(i);

            //中心間の距離の2乗 < 半径(A+B)の2乗
            if ( circle != null
                    && (mMyCircle.getPx() - circle.getPx()) * (mMyCircle.getPx() - circle.getPx()) + (mMyCircle.getPy() - circle.getPy()) * (mMyCircle.getPy() - circle.getPy())
                    < (circle.getRadius()  + mMyCircle.getRadius()) * (circle.getRadius() + mMyCircle.getRadius()) ){

                // Coloured slot 4 and 5 circles keep their entry name, so they open a dialog
                // although they show no text; grey circles have an empty name.
                if (!TextUtils.isEmpty(circle.getName())) {
                    mFragment.displayChildDialog(circle.getName(), true);
                    returnFlg = true;
                }
                break;
            }
        }

        return returnFlg;
    }

    /**
     * グレーの円を追加
     */
    private void addGrayEmptyCircle() {

        // Ten circles alternating light and dark grey with no name and amount -1; radius and
        // position stay 0 until the first frame.
        for (int i = 0; i < MAX_ENTRIES_NUM; i++) {
            int bgColor;
            if (i % 2 == 0) {
                bgColor = getDotColor(DOT_COLOR_GRAY_L);

            } else {
                bgColor = getDotColor(DOT_COLOR_GRAY_S);
            }
            DotGraphCircle circle = new DotGraphCircle(0, 0, 0, bgColor, "", -1);

            mCircleList.add(circle);

            LogUtil.d("DOT_円%d(グレー空)追加：X[%f], 半径[%f]", i, 0.0f, 0.0f);
        }
    }

    /**
     * 利用ランキングの件数分、ドットボールを追加する
     * @param index
     * @return
     */
    private int addDataCircle(int index) {
        // ランキングドット追加
        for (int i = 0; i < mPositiveEntrySize; i++ ) {

            // Stops after four circles. index counts circles placed and i counts entries scanned,
            // so the two differ once an entry is skipped.
            if (index >= MAX_ENTRIES_DATA_NUM ) {
                break;
            }

            KeyValuePair entry = mEntries.get(i);
            String name = entry.getKey();
            // Values must be decimal long strings; parseLong throws NumberFormatException
            // otherwise.
            long amount = Long.parseLong(entry.getValue());

            // Negative amounts are skipped without using up a rank colour, so the next entry takes
            // this slot.
            if (amount < 0) {
                continue;
            }

            // ドットの色をセット ※順位によって決まる
            int bgColor;
            if (index == 0) {
                bgColor = this.getResources().getColor(R.color.basic_graph_rank_0);

            } else if (index == 1) {
                bgColor =  this.getResources().getColor(R.color.basic_graph_rank_1);

            } else if (index == 2) {
                bgColor =  this.getResources().getColor(R.color.basic_graph_rank_2);

            } else {
                bgColor =  this.getResources().getColor(R.color.basic_graph_rank_3);
            }
            DotGraphCircle circle = new DotGraphCircle(0, 0, 0, bgColor, name, amount);

            mCircleList.add(circle);

            LogUtil.d("DOT_円%d(データ)追加：[%s], [%d]yen",index, name, amount);

            index++;
        }

        return index;
    }


    /**
     * Fills slots index to 9; slots 4 and 5 read mEntries at the same slot number, not at the next
     * unread entry.
     */
    private void addColorGrayCircle(int index) {
        int elseIndex = 0;

        for (int i = index; i < MAX_ENTRIES_NUM; i++) {
            int bgColor;

            DotGraphCircle circle;
            String kind;
            if (MAX_ENTRIES_DATA_NUM <= i && i < MAX_ENTRIES_ORANGE_NUM && i < mEntrySize) {
                KeyValuePair entry = mEntries.get(i);
                String name = entry.getKey();
                long amount = Long.parseLong(entry.getValue());

                // ドット色
                if (i == 4) {
                    bgColor = getResources().getColor(R.color.basic_graph_rank_4);
                } else {
                    bgColor = getResources().getColor(R.color.basic_graph_rank_5);
                }

                circle = new DotGraphCircle(0, 0, 0, bgColor, name, amount);
                // ドット内表示文字・数字は無し
                circle.setDispName("");
                circle.setDispAmount(-1);

                kind = "カラー";
            } else {

                // elseIndex alternates the greys separately from the slot number, so the first
                // grey is always the light one.
                if (elseIndex % 2 == 0) {
                    bgColor = getDotColor(DOT_COLOR_GRAY_L);

                } else {
                    bgColor = getDotColor(DOT_COLOR_GRAY_S);
                }
                elseIndex++;

                circle = new DotGraphCircle(0, 0, 0, bgColor, "", -1);
                kind = "グレー";
            }
            mCircleList.add(circle);
            LogUtil.d("DOT_円%d(空%s)追加：X[%f], 半径[%f]", i, kind, 0.0f, 0.0f);
        }
    }

    /**
     * 各ドットサイズセット
     */
    private void setRadiusTextSize() {

        double d;

        // Radii are chosen by list position, so they depend on the creation order from initialize,
        // with data circles first. Each rate is a diameter as a fraction of canvas width.
        for (int i = 0; i < mCircleList.size(); i++) {

            DotGraphCircle circle = mCircleList.get(i);
            float f = 0.0f;

            if (!StrUtil.isEmpty(circle.getDispName())) {

                // On a 1080 px canvas the top circle gets radius 1080 * 0.4533 / 2 = 244.78 and an
                // amount text size of 74.84.
                if (i == 0) {
                    final double rate = 0.4533;
                    d = mCanvasWidth * rate / 2;
                    f = (float)d;

                    final double textSizeRate = 0.0693;
                    d = mCanvasWidth * textSizeRate;
                    mDotAmountTextSize1 = (float)d;

                } else if (i == 1) {
                    final double rate = 0.3626;
                    d = mCanvasWidth * rate / 2;
                    f = (float)d;

                    final double textSizeRate = 0.0533;
                    d = mCanvasWidth * textSizeRate;
                    mDotAmountTextSize2 = (float)d;

                } else if (i == 2) {
                    final double rate = 0.2720;
                    d = mCanvasWidth * rate / 2;
                    f = (float)d;

                    final double textSizeRate = 0.0400;
                    d = mCanvasWidth * textSizeRate;
                    mDotAmountTextSize3 = (float)d;

                } else {
                    final double rate = 0.2266;
                    d = mCanvasWidth * rate / 2;
                    f = (float)d;

                    final double textSizeRate = 0.0400;
                    d = mCanvasWidth * textSizeRate;
                    mDotAmountTextSize4 = (float)d;

                }
            } else { // 名称無しドット

                // Unlabeled circles are sized by colour: rank 4 largest, then rank 5 and light
                // grey, then every other colour.
                if (getResources().getColor(R.color.basic_graph_rank_4) == circle.getColor()) {
                    final double rate = 0.1813;
                    d = mCanvasWidth * rate / 2;
                    f = (float)d;

                } else if (getResources().getColor(R.color.basic_graph_rank_5) == circle.getColor() ||
                        getDotColor(DOT_COLOR_GRAY_L) == circle.getColor()) {
                    final double rate = 0.1573;
                    d = mCanvasWidth * rate / 2;
                    f = (float)d;

                } else {
                    final double rate = 0.1333;
                    d = mCanvasWidth * rate / 2;
                    f = (float)d;
                }
            }

            circle.setRadius(f);
        }

        // 文字サイズ設定（共通）
        final double TEXT_SIZE_RATE = 0.0293;
        // Name and unit text size: 1080 * 0.0293 gives 31.64 px on a 1080 px canvas.
        d = mCanvasWidth * TEXT_SIZE_RATE;
        mTextSize = (float)d;
    }

    /**
     * Ranks 0 to 2 are matched by colour; any other colour, including rank 3, gets the rank 3
     * size.
     */
    private float getAmountTextSize(int color) {

        if (color == getResources().getColor(R.color.basic_graph_rank_0)) {
            return mDotAmountTextSize1;

        } else if (color == getResources().getColor(R.color.basic_graph_rank_1)) {
            return mDotAmountTextSize2;

        } else if (color == getResources().getColor(R.color.basic_graph_rank_2)) {
            return mDotAmountTextSize3;
        }

        return mDotAmountTextSize4;
    }

    /**
     * 各ドットの座標を設定
     */
    private void setRandomPosition() {

        // 描画させるボールをランダムに描画
        Collections.shuffle(mCircleList);

        // Lays the shuffled circles out in rows of three, one per column third, rising from 70% of
        // the canvas height.
        double d;

        // ドット描画高さ計算割合
        final double RATE = 0.7;
        // 上局地線
        d = mCanvasHeight * RATE;
        int posY = (int)d;
        // 3分割の間に描画ドットの縦幅
        int beforeRadius = 0;

        // 1行3つ配置
        for (int i = 0; i < mCircleList.size(); i++) {

            DotGraphCircle circle = mCircleList.get(i);
            int radius = (int)circle.getRadius();
            int leftEndX;
            int widthRange;

            if ((i+1)%3 == 1) {

                // Each new row's baseline moves up by the largest radius of the previous row.
                if (beforeRadius > 0) {
                    posY -= beforeRadius;
                }

                leftEndX = radius;
                // Left column centres lie in [radius, width/3): on a 1080 px canvas a circle of
                // radius 100 gets x in [100, 360).
                widthRange = mCanvasWidth/3-radius;
                beforeRadius = radius;

            } else if ((i+1)%3 == 2) {

                leftEndX = mCanvasWidth/3+radius;
                // Middle column on a 1080 px canvas with radius 80: x in [440, 640), as leftEndX
                // is 440 and widthRange 200.
                widthRange = mCanvasWidth/3*2-radius-leftEndX;
                if (beforeRadius < radius) {
                    beforeRadius = radius;
                }

            } else {

                leftEndX = mCanvasWidth/3*2+radius;
                widthRange = mCanvasWidth-radius-leftEndX;
                if (beforeRadius < radius) {
                    beforeRadius = radius;
                }
            }

            // 幅分布
            d = leftEndX+(int)(widthRange*Math.random());
            int posX = (int)d;

            circle.setPx(posX);
            // Centre y is the baseline minus the radius, so circles in a row share a bottom line:
            // baseline 1120 and radius 100 give y 1020.
            circle.setPy(posY - radius);
        }
    }

    /**
     * 画面端末幅からピクセルを算出
     * @param px
     * @return
     */
    private float getRealPx(float px) {
        float devicePx;
        // Base units are scaled by density plus 0.7 on 10-inch tablets, plus 0.5 on 7-inch
        // tablets, by 0.9 times density on 480 px wide phones, and by density on other phones. The
        // result is truncated: 135 on a phone with density 2 gives 270.
        if (mSmallestWidthDp >= TABLET10_SMALLEST_WIDTH_DP) {
            devicePx = (int)((mDensity+0.7f) * px);

         }else if (mSmallestWidthDp >= TABLET7_SMALLEST_WIDTH_DP) {
             devicePx = (int)((mDensity+0.5f) * px);

        }else {
             if (mDeviceWidth == URBANO_PROGRESSO_WIDTH) {
                 // double = 0.9 * mDensity
                 double d = px * (0.9 * mDensity);
                 devicePx = (int)d;

             }else {
                  devicePx = (int)(mDensity * px);
             }
         }

        return Float.valueOf(devicePx);
    }


	/**
	 * Values are read by the render thread each frame: added to circle speeds in calcPosition and
	 * used for the text angle in drawContents.
	 */
	public void setAcce( float x, float y ){
    	mGx = x;
    	mGy = y;
    }

    private int getDotColor(String hex) {

        try {
            // Parses "rrggbb" into an opaque colour: "1a2b3c" gives red 26, green 43 and blue 60.
            return Color.argb(0xFF, hexToInt(hex.substring(0, 2)), hexToInt(hex.substring(2, 4)), hexToInt(hex.substring(4, 6)));
        } catch (Exception e) {
            LogUtil.e(e);
        }

        // Any failure while parsing, such as a string shorter than six characters, is logged and
        // gives 0.
        return 0;
    }

    private int hexToInt(String str){
        //16進数文字列を文字配列に変換：「70a0d0」→{'7','0',・・・'d','0'}
        char[] sChar = str.toCharArray();

        //各文字を数値に変換：{'7','0',・・・'d','0'}→{7,0,・・・d,0}
        int[] iVal = new int[6];
        // Only the first two characters are read, so str must hold at least two; "3c" gives 3 * 16
        // + 12 = 60.
        for(int i=0; i<2; i++){
            iVal[i] = Character.digit(sChar[i], 16);
        }

        //int型に変換：2桁の16進数として計算
        int value = 0;
        for(int i=0; i<2; i++){
            value = value * 16 + iVal[i];
        }

        return value;
    }
}
