// Stands in for the analytics SDK's automatic.AutoUtils, absent from the tree: the helpers of the automatic
// capture: the API the wrappers report to, the support library in use, the listeners a view holds (read from the
// framework's fields by reflection) and how to set them, and whether an app class overrides a framework method.
package com.ixmefen.android.automatic;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.ixmefen.android.AndroidSupportLibrary;
import com.ixmefen.android.AndroidXSupportLibrary;
import com.ixmefen.android.PrivateApi;
import com.ixmefen.android.SupportLibrary;
import com.ixmefen.android.Utils;
import com.ixmefen.util.OrientationType;

import java.lang.reflect.Field;

public final class AutoUtils {
    private static volatile PrivateApi privateApi;
    private static volatile SupportLibrary supportLibrary;

    private AutoUtils() {
    }

    public static void setPrivateApi(PrivateApi api) {
        privateApi = api;
    }

    public static PrivateApi getApi() {
        return privateApi;
    }

    /** AndroidX when its fragments are on the class path, else the support library. */
    public static SupportLibrary getSupportLibrary() {
        if (supportLibrary == null) {
            SupportLibrary library;
            try {
                Class.forName("androidx.fragment.app.Fragment");
                library = new AndroidXSupportLibrary();
            } catch (ClassNotFoundException e) {
                library = new AndroidSupportLibrary();
            }
            supportLibrary = library;
        }
        return supportLibrary;
    }

    public static int getAndroidBuildVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static OrientationType getAppOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm != null ? wm.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        boolean portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        boolean reversed = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (portrait) {
            return reversed ? OrientationType.PORTRAITREVERSE : OrientationType.PORTRAIT;
        }
        return reversed ? OrientationType.LANDSCAPEREVERSE : OrientationType.LANDSCAPE;
    }

    private static Object getField(Object target, Class<?> owner, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static Object getListenerInfoField(View view, String name) throws ReflectiveOperationException {
        Object info = getField(view, View.class, "mListenerInfo");
        return info == null ? null : getField(info, info.getClass(), name);
    }

    /** The value of a private field of owner on target (a listener); a missing field throws. */
    public static Object getListenerApiLevel1(Class<?> owner, Object target, String fieldName)
            throws ReflectiveOperationException {
        return getField(target, owner, fieldName);
    }

    public static View.OnClickListener getOnClickListener(View view) throws ReflectiveOperationException {
        return (View.OnClickListener) getListenerInfoField(view, "mOnClickListener");
    }

    public static View.OnLongClickListener getOnLongClickListener(View view) throws ReflectiveOperationException {
        return (View.OnLongClickListener) getListenerInfoField(view, "mOnLongClickListener");
    }

    public static View.OnFocusChangeListener getOnFocusChangeListener(View view) throws ReflectiveOperationException {
        return (View.OnFocusChangeListener) getListenerInfoField(view, "mOnFocusChangeListener");
    }

    public static View.OnTouchListener getOnTouchListener(View view) throws ReflectiveOperationException {
        return (View.OnTouchListener) getListenerInfoField(view, "mOnTouchListener");
    }

    public static SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener(SeekBar seekBar)
            throws ReflectiveOperationException {
        return (SeekBar.OnSeekBarChangeListener) getField(seekBar, SeekBar.class, "mOnSeekBarChangeListener");
    }

    public static RatingBar.OnRatingBarChangeListener getOnRatingBarChangeListener(RatingBar ratingBar)
            throws ReflectiveOperationException {
        return (RatingBar.OnRatingBarChangeListener) getField(ratingBar, RatingBar.class, "mOnRatingBarChangeListener");
    }

    public static ViewGroup.OnHierarchyChangeListener getHierarchyChangeListener(ViewGroup viewGroup)
            throws ReflectiveOperationException {
        return (ViewGroup.OnHierarchyChangeListener) getField(viewGroup, ViewGroup.class, "mOnHierarchyChangeListener");
    }

    public static boolean hasExistingClickListener(View view) throws ReflectiveOperationException {
        return getOnClickListener(view) != null;
    }

    /** Sets the listener; the view stays clickable only when keepClickable, else its clickable state is kept. */
    public static void setOnClickListener(View view, View.OnClickListener listener, boolean keepClickable) {
        boolean clickable = view.isClickable();
        view.setOnClickListener(listener);
        if (!keepClickable) {
            view.setClickable(clickable);
        }
    }

    public static void setOnLongClickListener(View view, View.OnLongClickListener listener) {
        boolean longClickable = view.isLongClickable();
        view.setOnLongClickListener(listener);
        view.setLongClickable(longClickable);
    }

    public static void setOnFocusChangeListener(View view, View.OnFocusChangeListener listener) {
        view.setOnFocusChangeListener(listener);
    }

    public static void setOnTouchListener(View view, View.OnTouchListener listener) {
        view.setOnTouchListener(listener);
    }

    public static void setOnSeekBarChangeListener(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public static void setOnRatingBarChangeListener(RatingBar ratingBar, RatingBar.OnRatingBarChangeListener listener) {
        ratingBar.setOnRatingBarChangeListener(listener);
    }

    public static void setOnHierarchyChangeListener(ViewGroup viewGroup, ViewGroup.OnHierarchyChangeListener listener) {
        viewGroup.setOnHierarchyChangeListener(listener);
    }

    /** Whether a class of the view below the framework classes declares the method. */
    private static boolean isOverridden(View view, String name, Class<?>... parameterTypes) {
        for (Class<?> c = view.getClass(); c != null && c != View.class; c = c.getSuperclass()) {
            if (Utils.getIntegrationService().isAndroidCoreClass(c.getName())) {
                return false;
            }
            try {
                c.getDeclaredMethod(name, parameterTypes);
                return true;
            } catch (NoSuchMethodException ignored) {
                // keep climbing
            }
        }
        return false;
    }

    public static boolean isOverriddenOnDrawMethodPresent(View view) {
        return isOverridden(view, "onDraw", android.graphics.Canvas.class);
    }

    public static boolean isOverriddenOnTouchMethodPresent(View view) {
        return isOverridden(view, "onTouchEvent", android.view.MotionEvent.class);
    }

    public static boolean isOverriddenOnDragMethodPresent(View view) {
        return isOverridden(view, "onDragEvent", android.view.DragEvent.class);
    }

    public static boolean isOverriddenOnFocusChangedPresent(View view) {
        return isOverridden(view, "onFocusChanged", boolean.class, int.class, android.graphics.Rect.class);
    }
}
