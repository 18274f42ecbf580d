/*
 * Turns UI interactions and app calls into analytics events and adds them to the event queue of
 * the AndroidCSA instance. View, menu-item, adapter, seek-bar, rating-bar and spinner overloads
 * pull name, identifier, value and form details through Utils and hand them to the CharSequence
 * overloads. Those overloads log the call through AndroidCSA's logger, fetch the instance, and
 * enqueue a typed event stamped with the current time, or otherwise report logNotInitialized.
 * AndroidCSA must be initialised before these calls or events are dropped, and the enqueueing
 * methods catch any Throwable and pass it to the logger instead of letting it reach UI code.
 */
package com.ixmefen.android;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.ixmefen.android.events.CheckBoxSelectEvent;
import com.ixmefen.android.events.ClickEvent;
import com.ixmefen.android.events.FormSubmitEvent;
import com.ixmefen.android.events.ItemSelectEvent;
import com.ixmefen.android.events.NavigateEvent;
import com.ixmefen.android.events.NonUserInputEvent;
import com.ixmefen.android.events.RadioSelectEvent;
import com.ixmefen.android.events.TextChangeEvent;
import com.ixmefen.commons.content.ContentCompatibilityVersion;
import com.ixmefen.util.ControlType;
import com.ixmefen.util.OrientationType;

/**
 * Methods that are private to the API and should not be called directly by customer code.
 */
public class PrivateApi {
    
    /**
     * Package-private so only code in this package creates the instance that exposes these
     * methods.
     */
    PrivateApi() {
    }
    
    /**
     * Enqueues a ClickEvent carrying every argument plus System.currentTimeMillis; when no
     * instance exists, nothing is queued and only logNotInitialized is recorded. The API-call
     * message is built before the instance check, so it is produced even for dropped events.
     */
    public void sendClickEvent(CharSequence controlName, CharSequence controlID, CharSequence value, CharSequence formName, CharSequence formID, ControlType controlType, DataCaptureType dataCaptureType) {
        try {
            AndroidCSA.getLogger().logApiCall(AndroidCSA.getApiCallMsg("sendClickEvent", "controlName", controlName, "controlID", controlID, "value", value, "formName", formName, "formID", formID, "controlType", controlType));
            final AndroidCSA instance = AndroidCSA.getInstance();
            if (instance != null) {
                final StringBuilder eventStringBuilder = EventEncodingUtils.prepareBasicEvent("C", controlName, controlID, value, formName, formID);
                if (controlType != null) {
                    EventEncodingUtils.appendAttribute(eventStringBuilder, "aT", controlType.getType());
                }
                instance.getEventQueue().addEventToQueue(new ClickEvent(System.currentTimeMillis(), controlName, controlID, value, formName, formID, controlType, dataCaptureType));
            } else {
                AndroidCSA.getLogger().logNotInitialized("sendClickEvent");
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    /**
     * Chooses the event kind from the runtime class of the view; the Utils extraction calls run
     * outside any try block, so their exceptions reach the caller, while each delegated send
     * method guards itself.
     */
    public void sendClickEvent(View v, DataCaptureType dataCaptureType) {
        final CharSequence controlName = Utils.getName(v);
        final CharSequence controlID = Utils.getIdentifier(v);
        final CharSequence value = Utils.getValue(v);
        final CharSequence formName = Utils.getFormName(v);
        final CharSequence formID = Utils.getFormIdentifier(v);
        // The extracted controlType reaches only the plain click path; buttons are sent as
        // ControlType.BUTTON and the radio, checkbox and spinner events take no control type.
        final ControlType controlType = Utils.getControlType(v);
        // RadioButton and CheckBox are Button subclasses in Android, so they must be tested before
        // Button; reordering would report them as button clicks and lose the checked state.
        if (v instanceof RadioButton) {
            // These actions have their own event
            final RadioButton radioButton = (RadioButton)v;
            sendRadioSelect(controlName, controlID, value, formName, formID, radioButton.isChecked(), dataCaptureType);
        } else if (v instanceof CheckBox) {
            // These actions have their own event
            final CheckBox checkbox = (CheckBox)v;
            sendCheckboxSelect(controlName, controlID, value, formName, formID, checkbox.isChecked(), dataCaptureType);
        } else if (v instanceof Button) {
            // These actions have their own event
            sendButtonClickEvent(controlName, controlID, value, formName, formID, dataCaptureType);
        } else if (v instanceof Spinner) {
            // These actions have their own event
            final Spinner spinner = (Spinner)v;
            // The spinner sends its selected position as the index, paired with the value Utils
            // derived from the whole view.
            final int spinnerSelectedIndex = spinner.getSelectedItemPosition();
            sendListItemSelect(controlName, controlID, value, formName, formID, spinnerSelectedIndex, dataCaptureType);
        } else {
            // Just a plain old click event...
            sendClickEvent(controlName, controlID, value, formName, formID, controlType, dataCaptureType);
        }
    }
    
    /**
     * Logs its own call and checks the instance, then delegates to sendClickEvent with
     * ControlType.BUTTON, which logs and checks again; a single button click therefore yields two
     * API-call log entries and no event type of its own.
     */
    public void sendButtonClickEvent(CharSequence controlName, CharSequence controlID, CharSequence value, CharSequence formName, CharSequence formID, DataCaptureType dataCaptureType) {
        try {
            AndroidCSA.getLogger().logApiCall(AndroidCSA.getApiCallMsg("sendButtonClickEvent", "controlName", controlName, "controlID", controlID, "value", value, "formName", formName, "formID", formID, "dataCaptureType", dataCaptureType));
            final AndroidCSA instance = AndroidCSA.getInstance();
            if (instance != null) {
                // Click buttons are sent as Click Events
                sendClickEvent(controlName, controlID, value, formName, formID, ControlType.BUTTON, dataCaptureType);
            } else {
                AndroidCSA.getLogger().logNotInitialized("sendButtonClickEvent");
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    /**
     * Gathers the same six details as the click path and forwards them unchanged, including the
     * Utils control type, to the CharSequence overload.
     */
    public void sendTextChangeEvent(View v, DataCaptureType dataCaptureType) {
        final CharSequence controlName = Utils.getName(v);
        final CharSequence controlID = Utils.getIdentifier(v);
        final CharSequence value = Utils.getValue(v);
        final CharSequence formName = Utils.getFormName(v);
        final CharSequence formID = Utils.getFormIdentifier(v);
        final ControlType controlType = Utils.getControlType(v);
        sendTextChangeEvent(controlName, controlID, value, formName, formID, controlType, dataCaptureType);
    }
    
    /**
     * Enqueues a TextChangeEvent stamped with the current time; the logged message omits
     * controlType and dataCaptureType although both go into the event.
     */
    public void sendTextChangeEvent(CharSequence controlName, CharSequence controlID, CharSequence value, CharSequence formName, CharSequence formID, ControlType controlType, DataCaptureType dataCaptureType) {
        try {
            AndroidCSA.getLogger().logApiCall(AndroidCSA.getApiCallMsg("sendTextChangeEvent", "controlName", controlName, "controlID", controlID, "value", value, "formName", formName, "formID", formID));
            final AndroidCSA instance = AndroidCSA.getInstance();
            if (instance != null) {
                instance.getEventQueue().addEventToQueue(new TextChangeEvent(System.currentTimeMillis(), controlName, controlID, value, formName, formID, controlType, dataCaptureType));
            } else {
                AndroidCSA.getLogger().logNotInitialized("sendTextChangeEvent");
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    /**
     * The reported index is the adapter position as passed in, while the value comes from
     * Utils.getValueForAdapterView, which also receives the selected view and totalRow; name,
     * identifier and form details are read from the adapter view, not the selected child.
     */
    public void sendListItemSelect(AdapterView<?> adapterView, View selectedView, int position, long totalRow, DataCaptureType dataCaptureType) {
        final CharSequence controlName = Utils.getName(adapterView);
        final CharSequence controlID = Utils.getIdentifier(adapterView);
        final CharSequence formName = Utils.getFormName(adapterView);
        final CharSequence formID = Utils.getFormIdentifier(adapterView);
        final CharSequence value = Utils.getValueForAdapterView(adapterView, selectedView, position, totalRow);
        sendListItemSelect(controlName, controlID, value, formName, formID, position, dataCaptureType);
    }
    
    public void sendListItemSelect(SeekBar seekBar, DataCaptureType dataCaptureType) {
        final CharSequence controlName = Utils.getName(seekBar);
        final CharSequence controlID = Utils.getIdentifier(seekBar);
        final CharSequence formName = Utils.getFormName(seekBar);
        final CharSequence formID = Utils.getFormIdentifier(seekBar);
        final CharSequence value = Utils.getValue(seekBar);
        // The progress value doubles as the selected index, so a bar at 42 reports index 42.
        final int selectedIndex = seekBar.getProgress();
        sendListItemSelect(controlName, controlID, value, formName, formID, selectedIndex, dataCaptureType);
    }
    
    public void sendListItemSelect(RatingBar ratingBar, DataCaptureType dataCaptureType) {
        final CharSequence controlName = Utils.getName(ratingBar);
        final CharSequence controlID = Utils.getIdentifier(ratingBar);
        final CharSequence formName = Utils.getFormName(ratingBar);
        final CharSequence formID = Utils.getFormIdentifier(ratingBar);
        final CharSequence value = Utils.getValue(ratingBar);
        // The float rating is rounded to an int index with Math.round, so 3.5 stars gives 4 and
        // 2.4 gives 2.
        final int selectedIndex = Math.round(ratingBar.getRating());
        sendListItemSelect(controlName, controlID, value, formName, formID, selectedIndex, dataCaptureType);
    }
    
    public void sendListItemSelect(Spinner spinner, DataCaptureType dataCaptureType) {
        final CharSequence controlName = Utils.getName(spinner);
        final CharSequence controlID = Utils.getIdentifier(spinner);
        final CharSequence formName = Utils.getFormName(spinner);
        final CharSequence formID = Utils.getFormIdentifier(spinner);
        // Unlike the View overload, the value here is the selected item's own toString text rather
        // than a Utils-derived value.
        final CharSequence value = spinner.getSelectedItem().toString();
        final int selectedIndex = spinner.getSelectedItemPosition();
        sendListItemSelect(controlName, controlID, value, formName, formID, selectedIndex, dataCaptureType);
    }
    
    public void sendListItemSelect(CharSequence controlName, CharSequence controlID, CharSequence value, CharSequence formName, CharSequence formID, int selectedIndex, DataCaptureType dataCaptureType) {
        // Wraps one value and index into a one-element SelectedItem array so single selections and
        // multi-selections share the same enqueue path.
        sendListItemSelect(controlName, controlID, formName, formID, new SelectedItem[] {new SelectedItem(value, selectedIndex)}, dataCaptureType);
    }
    
    /**
     * Enqueues one ItemSelectEvent holding all selectedItems; the instance is fetched before
     * logging, and the logging block sits inside the try, so a failure while formatting the
     * selection strings is caught and logged and the event is not queued.
     */
    public void sendListItemSelect(CharSequence controlName, CharSequence controlID, CharSequence formName, CharSequence formID, SelectedItem[] selectedItems, DataCaptureType dataCaptureType) {
        try {
            final AndroidCSA instance = AndroidCSA.getInstance();
            // Unlike the other send methods, the log text is built only when the logger reports
            // logging enabled, because it first renders the selected values and indices into
            // strings.
            if (AndroidCSA.getLogger().isLoggingEnabled()) {
                final String selectedValuesStr = ItemSelectEvent.getSelectedValuesStringNoObfuscation(selectedItems);
                final String selectedIndicesStr = ItemSelectEvent.getSelectedIndicesString(selectedItems);
                AndroidCSA.getLogger().logApiCall(AndroidCSA.getApiCallMsg("sendListItemSelect", "controlName", controlName, "controlID", controlID, "formName", formName, "formID", formID, "selectedValues", selectedValuesStr, "selectedIndices", selectedIndicesStr, "dataCaptureType", dataCaptureType));
            }
            if (instance != null) {
                instance.getEventQueue().addEventToQueue(new ItemSelectEvent(System.currentTimeMillis(), controlName, controlID, formName, formID, selectedItems, dataCaptureType));
            } else {
                AndroidCSA.getLogger().logNotInitialized("sendListItemSelect");
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    /**
     * Enqueues a CheckBoxSelectEvent stamped with the current time and carrying isChecked; the
     * logged call includes the checked flag and capture type.
     */
    public void sendCheckboxSelect(CharSequence controlName, CharSequence controlID, CharSequence value, CharSequence formName, CharSequence formID, boolean isChecked, DataCaptureType dataCaptureType) {
        try {
            AndroidCSA.getLogger().logApiCall(AndroidCSA.getApiCallMsg("sendCheckboxSelect", "controlName", controlName, "controlID", controlID, "value", value, "formName", formName, "formID", formID, "isChecked", isChecked, "dataCaptureType", dataCaptureType));
            final AndroidCSA instance = AndroidCSA.getInstance();
            if (instance != null) {
                instance.getEventQueue().addEventToQueue(new CheckBoxSelectEvent(System.currentTimeMillis(), controlName, controlID, value, formName, formID, isChecked, dataCaptureType));
            } else {
                AndroidCSA.getLogger().logNotInitialized("sendCheckboxSelect");
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    /**
     * Static and package-private, unlike its checkbox counterpart, so it is reachable here from
     * the instance method sendClickEvent and from other classes in this package; wasSelection is
     * logged under the key isChecked.
     */
    static void sendRadioSelect(CharSequence controlName, CharSequence controlID, CharSequence value, CharSequence formName, CharSequence formID, boolean wasSelection, DataCaptureType dataCaptureType) {
        try {
            AndroidCSA.getLogger().logApiCall(AndroidCSA.getApiCallMsg("sendRadioSelect", "controlName", controlName, "controlID", controlID, "value", value, "formName", formName, "formID", formID, "isChecked", wasSelection, "dataCaptureType", dataCaptureType));
            final AndroidCSA instance = AndroidCSA.getInstance();
            if (instance != null) {
                final RadioSelectEvent event = new RadioSelectEvent(System.currentTimeMillis(), controlName, controlID, value, formName, formID, wasSelection, dataCaptureType);
                instance.getEventQueue().addEventToQueue(event);
            } else {
                AndroidCSA.getLogger().logNotInitialized("sendRadioSelect");
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    /**
     * Returns an empty string when logging is disabled, otherwise appends formValues=[...] to the
     * getApiCallMsg text. Null entries are skipped and a null array gives formValues=[]; entries
     * are written back to back without separators, so values (a, 1, x) and (b, 2, y) yield
     * formValues=[[name=a, id=1, value=x][name=b, id=2, value=y]].
     */
    static String getApiCallFormValuesMsg(String methodName, FormValue[] formValueArray, Object... keyValuePairs) {
        // This is quite expensive with all the StringBuilder handling and extract invocation, so
        // lets see if we need to do it first...
        final Logger logger = AndroidCSA.getLogger();
        if (!logger.isLoggingEnabled()) {
            return "";
        }
        final StringBuilder formValuesMsgStr = new StringBuilder(AndroidCSA.getApiCallMsg(methodName, keyValuePairs));
        formValuesMsgStr.append("formValues=[");
        if (formValueArray != null) {
            for (FormValue formValue : formValueArray) {
                if (formValue == null) {
                    continue;
                }
                formValuesMsgStr.append("[");
                formValuesMsgStr.append("name=");
                formValuesMsgStr.append(formValue.getName());
                formValuesMsgStr.append(", id=");
                formValuesMsgStr.append(formValue.getID());
                formValuesMsgStr.append(", value=");
                formValuesMsgStr.append(formValue.getValue());
                formValuesMsgStr.append("]");
            }
        }
        formValuesMsgStr.append("]");
        return formValuesMsgStr.toString();
    }
    
    /**
     * Static entry point that queues one FormSubmitEvent with all formValues and the current time;
     * the log message comes from getApiCallFormValuesMsg, so it is skipped cheaply when logging is
     * off.
     */
    static void sendFormValues(CharSequence formName, CharSequence formID, DataCaptureType dataCaptureType, FormValue... formValues) {
        try {
            AndroidCSA.getLogger().logApiCall(getApiCallFormValuesMsg("sendFormValues", formValues, "formName", formName, "formID", formID));
            final AndroidCSA instance = AndroidCSA.getInstance();
            if (instance != null) {
                final FormSubmitEvent event = new FormSubmitEvent(System.currentTimeMillis(), formName, formID, dataCaptureType, formValues);
                instance.getEventQueue().addEventToQueue(event);
            } else {
                AndroidCSA.getLogger().logNotInitialized("sendFormValues");
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    /**
     * Records the section as the instance's last section name before queuing the NavigateEvent;
     * the event carries the section, CSA name and app name but no timestamp, and dataCaptureType
     * is only logged.
     */
    public void sendNavigate(CharSequence sectionName, DataCaptureType dataCaptureType) {
        try {
            // Log arguments are passed as preformatted key=value strings rather than the separate
            // key and value pairs other methods use.
            AndroidCSA.getLogger().logApiCall(AndroidCSA.getApiCallMsg("sendNavigate", "sectionName=" + sectionName, "dataCaptureType=" + dataCaptureType));
            final AndroidCSA instance = AndroidCSA.getInstance();
            if (instance != null) {
                instance.setLastSectionName(sectionName);
                instance.getEventQueue().addEventToQueue(new NavigateEvent(sectionName, instance.getCsaName(), instance.getServices().getAppName()));
            } else {
                AndroidCSA.getLogger().logNotInitialized("sendNavigate");
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    /**
     * Builds an encoded attribute string for the orientation and queues it as a NonUserInputEvent
     * with AUTOMATIC capture, whatever triggered it. Both orientations are sent in their
     * non-reversed form, and only the device orientation's reversed flag is sent; a null
     * orientation throws inside the try and is logged, so nothing is queued.
     */
    public void sendOrientation(OrientationType deviceOrientation, OrientationType appOrientation, int deviceWidth, int deviceHeight, int appWidth, int appHeight) {
        try {
            AndroidCSA.getLogger().logApiCall(AndroidCSA.getApiCallMsg("sendOrientation", "deviceOrientation=" + deviceOrientation, "appOrientation=" + appOrientation, "deviceWidth=" + deviceWidth, "deviceHeight=" + deviceHeight, "appWidth=" + appWidth, "appHeight=" + appHeight));
            final AndroidCSA instance = AndroidCSA.getInstance();
            if (instance != null) {
                final StringBuilder oriEvtStr = new StringBuilder();
                EventEncodingUtils.appendAttribute(oriEvtStr, "aE", "L");
                EventEncodingUtils.appendAttribute(oriEvtStr, "aD", System.currentTimeMillis());
                EventEncodingUtils.appendAttribute(oriEvtStr, "ap", "orientation");
                // we want to send the non-reversed version of the orientation - the reversed flag will give us the info we need
                EventEncodingUtils.appendAttribute(oriEvtStr, "wp", deviceOrientation.getNonReversedOrientation().getType());
                EventEncodingUtils.appendAttribute(oriEvtStr, "wr", appOrientation.getNonReversedOrientation().getType());
                EventEncodingUtils.appendAttribute(oriEvtStr, "cm", deviceWidth);
                EventEncodingUtils.appendAttribute(oriEvtStr, "cl", deviceHeight);
                EventEncodingUtils.appendAttribute(oriEvtStr, "wn", appWidth);
                EventEncodingUtils.appendAttribute(oriEvtStr, "wo", appHeight);
                EventEncodingUtils.appendAttribute(oriEvtStr, "wq", deviceOrientation.isReversed());
                EventEncodingUtils.appendAttribute(oriEvtStr, "au", instance.getServices().getAppName());
                EventEncodingUtils.appendAttribute(oriEvtStr, "sj", instance.getCsaName());
                EventEncodingUtils.appendAttribute(oriEvtStr, "cf", instance.getServices().getAppTitle());
                // The version name comes from ContentCompatibilityVersion.getLatest, not from the
                // session or protocol in use.
                EventEncodingUtils.appendAttribute(oriEvtStr, "&vb", ContentCompatibilityVersion.getLatest().getName());
                instance.getEventQueue().addEventToQueue(new NonUserInputEvent(oriEvtStr.toString(), DataCaptureType.AUTOMATIC, 274877906944L));
            } else {
                AndroidCSA.getLogger().logNotInitialized("sendOrientation");
            }
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    /**
     * Unlike the View overloads, the whole extraction sits inside the try, so a Utils failure is
     * logged rather than thrown; every menu item click becomes a plain click event with the
     * control type Utils reports.
     */
    public void sendMenuItemClick(MenuItem menuItem, DataCaptureType dataCaptureType) {
        try {
            final CharSequence controlName = Utils.getName(menuItem);
            final CharSequence controlID = Utils.getIdentifier(menuItem);
            final CharSequence value = Utils.getValue(menuItem);
            final CharSequence formName = Utils.getFormName(menuItem);
            final CharSequence formID = Utils.getFormIdentifier(menuItem);
            final ControlType controlType = Utils.getControlType(menuItem);
            sendClickEvent(controlName, controlID, value, formName, formID, controlType, dataCaptureType);
        } catch (Throwable e) {
            AndroidCSA.getLogger().logThrowable(e);
        }
    }
    
    
}
