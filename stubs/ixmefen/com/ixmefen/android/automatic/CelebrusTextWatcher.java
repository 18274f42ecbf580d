// Stands in for the analytics SDK's automatic.CelebrusTextWatcher, absent from the tree: the text watcher the automatic capture adds to
// an EditText; it reports the field's value when it changes (PrivateApi.sendTextChangeEvent). The watchers added
// are kept by view so that they can be found and removed again.
package com.ixmefen.android.automatic;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;

import java.util.Map;
import java.util.WeakHashMap;

public class CelebrusTextWatcher implements TextWatcher, WrappedListener {
    private static final Map<View, CelebrusTextWatcher> WATCHERS = new WeakHashMap<>();
    private final EditText editText;

    private CelebrusTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public static boolean wrap(View view, ListenerStates state) {
        try {
            if (!(view instanceof EditText)) {
                return false;
            }
            synchronized (WATCHERS) {
                if (WATCHERS.containsKey(view)) {
                    return true;
                }
                if (!state.isWrapPermitted(ListenerStates.ListenerType.KEY, true)) {
                    return false;
                }
                CelebrusTextWatcher watcher = new CelebrusTextWatcher((EditText) view);
                ((EditText) view).addTextChangedListener(watcher);
                WATCHERS.put(view, watcher);
            }
            return true;
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
            return false;
        }
    }

    public static void unwrap(View view) {
        synchronized (WATCHERS) {
            CelebrusTextWatcher watcher = WATCHERS.remove(view);
            if (watcher != null) {
                watcher.editText.removeTextChangedListener(watcher);
            }
        }
    }

    /** The automatic capture watches this view's text. */
    public static boolean isOriginalListenerPresent(View view) {
        synchronized (WATCHERS) {
            return WATCHERS.containsKey(view);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            AutoUtils.getApi().sendTextChangeEvent(editText, DataCaptureType.AUTOMATIC);
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
}
