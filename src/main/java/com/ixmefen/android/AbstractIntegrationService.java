/*
 * Declares the hooks a platform integration must supply for describing views and menu items
 * (names, identifiers, values, control types, form data and titles), along with main-thread
 * execution and alert display. It also gives shared defaults for password detection, adapter item
 * values and instrumentation permission. Subclasses implement the abstract hooks, and the concrete
 * methods here rely only on standard widget data.
 */
package com.ixmefen.android;

import android.app.Activity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixmefen.util.ControlType;

public abstract class AbstractIntegrationService {

    /**
     * Only a TextView carries an input type, so any other view, including null, is reported as not
     * a password field.
     */
    public boolean isPassword(View v) {
        boolean result = false;
        if (!(v instanceof TextView)) {
            result = false;
        } else {
            result = isPasswordInputType(((TextView) v).getInputType());
        }
        return result;
    }

    /**
     * Splits the input type into its class bits and variation bits. The number-password variation
     * has the same value (0x10) as the text URI variation, so it counts only when the class is
     * number: 0x12 (number, password) matches, while 0x11 (text, URI) does not. The three text
     * password variations are matched on the variation alone.
     */
    protected boolean isPasswordInputType(int inputType) {
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || (inputClass == InputType.TYPE_CLASS_NUMBER
                        && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public String getValueForAdapterView(AdapterView parent, View view, int position, long id) {
        // The item's toString() is the reported value, and a null item gives an empty string
        // rather than null.
        Object item = parent.getItemAtPosition(position);
        return item == null ? "" : item.toString();
    }

    public abstract boolean isButton(View view);

    /**
     * By default, instrumentation is permitted for every view. A subclass can override this to
     * restrict it per view.
     */
    public InstrumentationType getInstrumentationPermitted(View pickedView) {
        return InstrumentationType.ALL;
    }

    public abstract boolean isAndroidCoreClass(String className);

    public abstract CharSequence getName(View view);

    public abstract CharSequence getIdentifier(View view);

    public abstract CharSequence getValue(View view);

    public abstract ControlType getControlType(View view);

    abstract void showSessionIdentificationAlert(Activity currentActivity,
                                                 String      title,
                                                 String      message)
            throws Throwable;

    public abstract CharSequence getTitleForActivity(Activity currentActivity);

    public abstract CharSequence getTitleForFragment(Object fragment);

    public abstract boolean isSendNavigateAllowedForFragment(Object fragment);

    public abstract CharSequence getFormName(View view);

    public abstract CharSequence getFormIdentifier(View view);

    public abstract void runOnMainLooper(Runnable run);

    abstract void shareDeviceIdWithWebViewDomains(String[] webViewDomains, String deviceId)
            throws Throwable;

    public abstract String getValueForRecyclerView(Object parent, int position);

    public abstract CharSequence getName(MenuItem item);

    public abstract CharSequence getIdentifier(MenuItem item);

    public abstract CharSequence getValue(MenuItem item);

    public abstract ControlType getControlType(MenuItem item);

    public abstract CharSequence getFormName(MenuItem item);

    public abstract CharSequence getFormIdentifier(MenuItem item);
}
