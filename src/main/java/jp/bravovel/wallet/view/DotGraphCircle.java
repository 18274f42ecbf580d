package jp.bravovel.wallet.view;

/**
 * ドットグラフ ({@link DotGraphView}) の円 1 つ分: 位置、半径、速度、色と、表示する名称・金額
 */
public class DotGraphCircle {

    /** 中心座標 */
    private float mPx;
    private float mPy;
    /** 半径 */
    private float mRadius;
    /** 速度 */
    private float mSpeedX;
    private float mSpeedY;
    /** 塗り色 */
    private int mColor;
    /** 名称 (タップ時の詳細表示に使う。空は名称無し) */
    private String mName;
    /** 円の中に描く名称と金額 (名称が空なら描かない) */
    private String mDispName;
    private long mDispAmount;

    /**
     * 当たり判定用の円 (色・名称無し)
     */
    public DotGraphCircle(float px, float py, float radius) {
        this(px, py, radius, 0, "", -1);
    }

    public DotGraphCircle(float px, float py, float radius, int color, String name, long amount) {
        mPx = px;
        mPy = py;
        mRadius = radius;
        mColor = color;
        mName = name;
        mDispName = name;
        mDispAmount = amount;
    }

    /**
     * @return 質量 (円の面積に比例。半径 1 未満は 1 とみなす)
     */
    public float getMass() {
        float r = Math.max(mRadius, 1f);
        return r * r;
    }

    public float getPx() {
        return mPx;
    }

    public void setPx(float px) {
        mPx = px;
    }

    public float getPy() {
        return mPy;
    }

    public void setPy(float py) {
        mPy = py;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public float getSpeedX() {
        return mSpeedX;
    }

    public void setSpeedX(float speedX) {
        mSpeedX = speedX;
    }

    public float getSpeedY() {
        return mSpeedY;
    }

    public void setSpeedY(float speedY) {
        mSpeedY = speedY;
    }

    public int getColor() {
        return mColor;
    }

    public String getName() {
        return mName;
    }

    public String getDispName() {
        return mDispName;
    }

    public void setDispName(String dispName) {
        mDispName = dispName;
    }

    public long getDispAmount() {
        return mDispAmount;
    }

    public void setDispAmount(long dispAmount) {
        mDispAmount = dispAmount;
    }
}
