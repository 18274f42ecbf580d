// Stands in for the analytics SDK's DefaultIntegrationService (com.ixmefen.android), absent from the tree: the
// default way the automatic capture names and classifies views and menu items, finds titles, shows the session
// alert and shares the device id with web-view domains (as a cookie).
package com.ixmefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmefen.util.ControlType;

class DefaultIntegrationService extends AbstractIntegrationService {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public boolean isButton(View view) {
        return view instanceof Button || view instanceof ImageButton;
    }

    @Override
    public boolean isAndroidCoreClass(String className) {
        return className != null && (className.startsWith("android.") || className.startsWith("com.android."));
    }

    @Override
    public CharSequence getName(View view) {
        CharSequence d = view.getContentDescription();
        if (d != null && d.length() > 0) {
            return d;
        }
        return view instanceof TextView && !(view instanceof EditText) ? ((TextView) view).getText() : getIdentifier(view);
    }

    @Override
    public CharSequence getIdentifier(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    @Override
    public CharSequence getValue(View view) {
        if (view instanceof TextView) {
            return isPassword(view) ? null : ((TextView) view).getText();
        }
        return null;
    }

    @Override
    public ControlType getControlType(View view) {
        if (view instanceof RadioButton) {
            return ControlType.RADIO;
        }
        if (view instanceof CheckBox) {
            return ControlType.CHECKBOX;
        }
        if (isButton(view)) {
            return ControlType.BUTTON;
        }
        if (view instanceof EditText) {
            return ControlType.TEXT;
        }
        return null;
    }

    @Override
    void showSessionIdentificationAlert(Activity currentActivity, String title, String message) throws Throwable {
        new AlertDialog.Builder(currentActivity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public CharSequence getTitleForActivity(Activity currentActivity) {
        CharSequence title = currentActivity.getTitle();
        return title != null && title.length() > 0 ? title : currentActivity.getClass().getSimpleName();
    }

    @Override
    public CharSequence getTitleForFragment(Object fragment) {
        return fragment.getClass().getSimpleName();
    }

    @Override
    public boolean isSendNavigateAllowedForFragment(Object fragment) {
        return true;
    }

    @Override
    public CharSequence getFormName(View view) {
        return view.getContext() instanceof Activity ? view.getContext().getClass().getSimpleName() : null;
    }

    @Override
    public CharSequence getFormIdentifier(View view) {
        return getFormName(view);
    }

    @Override
    public void runOnMainLooper(Runnable run) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            MAIN.post(run);
        }
    }

    /** Sets the device id as a cookie on each domain, for the web pages' own capture. */
    @Override
    void shareDeviceIdWithWebViewDomains(String[] webViewDomains, String deviceId) throws Throwable {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String domain : webViewDomains) {
            cookieManager.setCookie(domain, "uvt=" + deviceId);
        }
    }

    @Override
    public String getValueForRecyclerView(Object parent, int position) {
        return String.valueOf(position);
    }

    @Override
    public CharSequence getName(MenuItem item) {
        return item.getTitle();
    }

    @Override
    public CharSequence getIdentifier(MenuItem item) {
        return String.valueOf(item.getItemId());
    }

    @Override
    public CharSequence getValue(MenuItem item) {
        return item.getTitle();
    }

    @Override
    public ControlType getControlType(MenuItem item) {
        return ControlType.BUTTON;
    }

    @Override
    public CharSequence getFormName(MenuItem item) {
        return null;
    }

    @Override
    public CharSequence getFormIdentifier(MenuItem item) {
        return null;
    }
}
