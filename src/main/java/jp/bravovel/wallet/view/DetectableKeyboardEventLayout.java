package jp.bravovel.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tells its listener when the soft keyboard opens or closes. It relies on the window resizing for
 * the keyboard (SOFT_INPUT_ADJUST_RESIZE): a height change of more than KEYBOARD_MIN_HEIGHT_DP
 * counts as the keyboard, shrinking as shown and growing back as hidden.
 */
public class DetectableKeyboardEventLayout extends LinearLayout {

    /** キーボードとみなす高さの変化 (dp) */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private KeyboardListener mKeyboardListener;

    public DetectableKeyboardEventLayout(Context context) {
        this(context, null);
    }

    public DetectableKeyboardEventLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetectableKeyboardEventLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // As a screen root it stacks its children; a layout may still set another orientation.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    /**
     * @param listener キーボード表示/非表示のリスナー
     */
    public void setKeyboardListener(KeyboardListener listener) {
        mKeyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) is not a keyboard event.
        if (mKeyboardListener == null || oldh == 0) {
            return;
        }
        float threshold = KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density;
        if (oldh - h > threshold) {
            mKeyboardListener.onKeyboardShown();
        } else if (h - oldh > threshold) {
            mKeyboardListener.onKeyboardHidden();
        }
    }

    /**
     * キーボード表示/非表示のリスナー
     */
    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
