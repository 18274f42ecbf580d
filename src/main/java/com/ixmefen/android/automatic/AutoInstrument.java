/*
 * Walks the view hierarchies of activities, dialogs, dialog fragments and menus, wrapping
 * listeners on every view that permits full instrumentation so that user interactions are
 * reported; deinstrument walks the same shapes and unwraps them. A ListenerStates value is passed
 * down each walk to carry the listener types already wrapped on ancestors, and each group derives
 * a new one for its children. Optional reflection-based instrumenters are collected once in the
 * static block, and each is applied either to view groups or to activities. A weakly held
 * last-edited EditText lets a text change be sent once, when the user moves on to another
 * component.
 */
package com.ixmefen.android.automatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.InstrumentationType;
import com.ixmefen.android.Utils;
import com.ixmefen.android.WebAppInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AutoInstrument {

    /**
     * Empty array passed to toArray only so the result is typed as ListenerType[]; toArray
     * allocates one of the right size.
     */
    private static final ListenerStates.ListenerType[] NULL_LISTENER_TYPES = new ListenerStates.ListenerType[0];
    /**
     * Held weakly so a discarded EditText can still be collected; only updateLastInteraction reads
     * or replaces it.
     */
    private static WeakReference<View> LAST_TEXT_CHANGE_COMPONENT = new WeakReference<>(null);
    /**
     * Filled in the static block and applied to every ordinary view group by the ViewGroup
     * overload of instrumentUsingReflectionBasedAutoinstrumentationOptions.
     */
    private static final ArrayList<ReflectedAutoinstrumentationImpl> reflectionBasedAutoinstrumentationOptionsList;
    /**
     * Filled in the static block and applied to activities by the Object overload of
     * instrumentUsingReflectionBasedAutoinstrumentationOptions.
     */
    private static final ArrayList<ReflectedAutoinstrumentationImpl> reflectionBasedFragmentLifecycleOptionsList;

    static {
        reflectionBasedAutoinstrumentationOptionsList = new ArrayList<>();
        reflectionBasedFragmentLifecycleOptionsList = new ArrayList<>();

        // Each lookup has its own try, so a failure or a failed cast in one is logged and the
        // others are still tried. A null result simply leaves that option out.
        try {

            Object tabAutoInstrumentationObj = AutoUtils.getSupportLibrary()
                    .getTabAutoInstrumentationObject();
            if (tabAutoInstrumentationObj != null) {

                reflectionBasedAutoinstrumentationOptionsList
                        .add((ReflectedAutoinstrumentationImpl) tabAutoInstrumentationObj);

            }

        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

        try {

            Object recyclerAutoInstrumentationObject = AutoUtils.getSupportLibrary()
                    .getRecyclerAutoInstrumentationObject();
            if (recyclerAutoInstrumentationObject != null) {

                reflectionBasedAutoinstrumentationOptionsList
                        .add((ReflectedAutoinstrumentationImpl) recyclerAutoInstrumentationObject);

            }

        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

        try {

            Object fragmentLifecycleAutoinstrumentationObject = AutoUtils.getSupportLibrary()
                    .getFragmentLifecycleAutoInstrumentationObject();
            if (fragmentLifecycleAutoinstrumentationObject != null) {

                reflectionBasedFragmentLifecycleOptionsList
                        .add((ReflectedAutoinstrumentationImpl) fragmentLifecycleAutoinstrumentationObject);

            }

        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

    }

    public static void instrument(Activity activity) {
        instrument(activity, false);
    }

    /**
     * A null activity is ignored, and any failure while walking is logged rather than thrown.
     */
    public static void instrument(Activity activity, boolean addJsBridge) {

        if (activity == null) {
            return;
        }

        try {

            // The JavaScript bridge is requested only on build version 17 or later.
            addJsBridge = addJsBridge && AutoUtils.getAndroidBuildVersion() >= 17;
            // Starts from the window's root view with empty listener states, so nothing is treated
            // as already wrapped above it.
            instrument(activity.getWindow().getDecorView().getRootView(), new ListenerStates(), addJsBridge);
            // Activity is not a ViewGroup, so this resolves to the Object overload and runs the
            // fragment lifecycle options.
            instrumentUsingReflectionBasedAutoinstrumentationOptions(activity);

        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

    }

    public static void instrument(DialogFragment dialogFragment) {
        // A null view is ignored by instrument. A null or non-alert dialog makes
        // instrumentDialogButtons do nothing, because instanceof is false for both.
        instrument(dialogFragment.getView(), new ListenerStates());
        instrumentDialogButtons(dialogFragment.getDialog());
    }

    /**
     * Each of the three buttons is wrapped only if it exists and permits full instrumentation.
     * Each gets fresh listener states and the dialog itself.
     */
    public static void instrumentDialogButtons(Dialog dialog) {

        if (dialog instanceof AlertDialog) {

            final AlertDialog alertDialog = (AlertDialog) dialog;
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null && Utils.getInstrumentationPermitted(positiveButton).equals(InstrumentationType.ALL)) {
                OnClickWrapper.wrap(positiveButton, new ListenerStates(), dialog);
            }

            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null && Utils.getInstrumentationPermitted(negativeButton).equals(InstrumentationType.ALL)) {
                OnClickWrapper.wrap(negativeButton, new ListenerStates(), dialog);
            }

            Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null && Utils.getInstrumentationPermitted(neutralButton).equals(InstrumentationType.ALL)) {
                OnClickWrapper.wrap(neutralButton, new ListenerStates(), dialog);
            }

        }

    }

    public static void instrument(Dialog dialog) {

        // Both picker types are AlertDialog subclasses, so without this return they would fall
        // into the AlertDialog branch below.
        if (dialog instanceof  DatePickerDialog || dialog instanceof TimePickerDialog) {
            // Date and time picker dialogs are skipped
            return;
        }

        if (dialog instanceof AlertDialog) {

            AlertDialog alertDialog = (AlertDialog) dialog;
            // A list dialog has its list instrumented. Otherwise the custom content view is used,
            // if there is one. Either way the buttons are wrapped afterwards.
            ListView listView = alertDialog.getListView();
            if (listView != null) {
                instrument(listView, new ListenerStates());
            } else {
                View view = dialog.findViewById(android.R.id.custom);
                if (view != null) {
                    instrument(view, new ListenerStates());
                }
            }
            instrumentDialogButtons(dialog);

        }

    }

    /**
     * Depth-first: each item is wrapped, and then its submenu is walked before the next item.
     */
    public static void instrument(final Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            OnMenuItemClickWrapper.wrap(menuItem);
            if (menuItem.hasSubMenu()) {
                instrument(menuItem.getSubMenu());
            }
        }
    }

    /**
     * Rebuilds the states a view would have inherited by climbing from the view to its root,
     * adding at each level the listener types whose app listeners are present there. For example,
     * a button with a click listener inside a layout with a focus listener yields CLICK at the
     * first step and FOCUS at the next. The recursion stops only when the view equals its root, so
     * every parent on the way must be a View.
     */
    static ListenerStates getListenerStateForHierarchy(View view, ListenerStates listenerStates) {

        final View rootView = view.getRootView();

        final ArrayList<ListenerStates.ListenerType> newWrappedListeners = new ArrayList<>();
        if (OnClickWrapper.isOriginalListenerPresent(view)) {
            newWrappedListeners.add(ListenerStates.ListenerType.CLICK);
        }
        if (CelebrusTextWatcher.isOriginalListenerPresent(view)) {
            newWrappedListeners.add(ListenerStates.ListenerType.KEY);
        }
        if (OnFocusChangeWrapper.isOriginalListenerPresent(view)) {
            newWrappedListeners.add(ListenerStates.ListenerType.FOCUS);
        }
        if (OnRatingBarChangeWrapper.isOriginalListenerPresent(view)) {
            newWrappedListeners.add(ListenerStates.ListenerType.ITEM_SELECT);
        }
        if (OnSeekBarChangeWrapper.isOriginalListenerPresent(view)) {
            newWrappedListeners.add(ListenerStates.ListenerType.SEEK);
        }
        if (OnLongClickWrapper.isOriginalListenerPresent(view)) {
            newWrappedListeners.add(ListenerStates.ListenerType.LONG_CLICK);
        }

        ListenerStates deriveddListenerStates = listenerStates.deriveAddListener(false, newWrappedListeners.toArray(NULL_LISTENER_TYPES));
        if (view.equals(rootView)) {
            return deriveddListenerStates;
        }

        return getListenerStateForHierarchy((View) view.getParent(), deriveddListenerStates);

    }

    /**
     * A click listener takes precedence: the view gets click and long-click wrappers. A view with
     * only a touch listener gets just a touch wrapper. A view with neither gets click and
     * long-click wrappers.
     */
    static void addClickOrTouchWrappers(View view, ListenerStates listenerStates) {
        try {

            View.OnClickListener currentClickListener = AutoUtils.getOnClickListener(view);
            View.OnTouchListener currentTouchListener = AutoUtils.getOnTouchListener(view);

            if (currentClickListener != null) {

                OnClickWrapper.wrap(view, listenerStates);
                OnLongClickWrapper.wrap(view, listenerStates);

            } else if (currentTouchListener != null) {

                OnTouchWrapper.wrap(view, listenerStates);

            } else {

                OnClickWrapper.wrap(view, listenerStates);
                OnLongClickWrapper.wrap(view, listenerStates);

            }

        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

    }

    static void instrument(View view, ListenerStates listenerStates) {
        instrument(view, listenerStates, false);
    }

    /**
     * Groups are delegated to instrumentGroup. A leaf is logged and then wrapped only when it
     * permits full instrumentation. Errors are logged, not rethrown, so one bad view does not stop
     * the caller.
     */
    static void instrument(View view, ListenerStates listenerStates, boolean addJsBridge) {

        if (view == null) {
            return;
        }

        try {

            if (view instanceof ViewGroup) {

                instrumentGroup((ViewGroup)view, listenerStates, addJsBridge);

            } else {

                AndroidCSA.getLogger().logInstrumenting(view);

                if (Utils.getInstrumentationPermitted(view).equals(InstrumentationType.ALL)) {
                    addClickOrTouchWrappers(view, listenerStates);
                    CelebrusTextWatcher.wrap(view, listenerStates);
                    OnFocusChangeWrapper.wrap(view, listenerStates);
                    OnRatingBarChangeWrapper.wrap(view, listenerStates);
                    OnSeekBarChangeWrapper.wrap(view, listenerStates);
                }

            }

        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

    }

    static void deinstrument(View view) {
        deinstrument(view, false);
    }

    /**
     * Leaves have every wrapper type unwrapped, whichever ones were actually added. Unlike
     * instrument, no permission check is made.
     */
    static void deinstrument(View view, boolean removeBridge) {

        if (view == null) {
            return;
        }

        try {

            if (view instanceof ViewGroup) {

                deinstrumentGroup((ViewGroup)view, removeBridge);

            } else {

                OnClickWrapper.unwrap(view);
                OnTouchWrapper.unwrap(view);
                CelebrusTextWatcher.unwrap(view);
                OnFocusChangeWrapper.unwrap(view);
                OnRatingBarChangeWrapper.unwrap(view);
                OnSeekBarChangeWrapper.unwrap(view);
                OnLongClickWrapper.unwrap(view);

            }

        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }

    }

    static void instrumentUsingReflectionBasedAutoinstrumentationOptions(ViewGroup viewGroup) {

        for (ReflectedAutoinstrumentationImpl option : reflectionBasedAutoinstrumentationOptionsList) {
            option.instrument(viewGroup);
        }

    }

    static void instrumentUsingReflectionBasedAutoinstrumentationOptions(Object subject) {

        for (ReflectedAutoinstrumentationImpl option : reflectionBasedFragmentLifecycleOptionsList) {
            option.instrument(subject);
        }

    }

    /**
     * The order of the checks matters: Spinner is itself an AdapterView, so it must be tested
     * first to get the item-selected wrapper. Spinners, other adapter views, WebViews and menus
     * are not descended into; only other groups have their children walked.
     */
    static void instrumentGroup(ViewGroup viewGroup, ListenerStates listenerStates, boolean addJsBridge) {

        AndroidCSA.getLogger().logInstrumenting(viewGroup);

        if (Utils.getInstrumentationPermitted(viewGroup).equals(InstrumentationType.ALL)) {

            if (viewGroup instanceof Spinner) {

                SpinnerOnItemSelectedWrapper.wrap((Spinner)viewGroup);

            } else if (viewGroup instanceof AdapterView) {

                AdapterViewOnItemClickWrapper.wrap((AdapterView)viewGroup);

            } else if (viewGroup instanceof WebView) {

                if (addJsBridge) {
                    final WebView wv = (WebView)viewGroup;
                    // The bridge name is the current CSA name plus a fixed suffix.
                    // deinstrumentGroup removes it by the same expression, so the two must stay
                    // identical.
                    wv.addJavascriptInterface(new WebAppInterface(wv), AndroidCSA.getCurrentCSAName() + "AppBridgeV2");
                }

            } else if (viewGroup instanceof Menu) {

                //do not instrument
                return;

            } else {

                // Reflection options and the hierarchy-change wrapper are added before the group's
                // own listeners and its children.
                instrumentUsingReflectionBasedAutoinstrumentationOptions(viewGroup);

                HierarchyTreeChangeWrapper.wrap(viewGroup, addJsBridge);

                final ArrayList<ListenerStates.ListenerType> newWrappedListeners = new ArrayList<>();
                // Each wrap result that is true records that listener type as newly wrapped on
                // this group.
                if (OnClickWrapper.wrap(viewGroup, listenerStates)) {
                    newWrappedListeners.add(ListenerStates.ListenerType.CLICK);
                }
                if (CelebrusTextWatcher.wrap(viewGroup, listenerStates)) {
                    newWrappedListeners.add(ListenerStates.ListenerType.KEY);
                }
                if (OnFocusChangeWrapper.wrap(viewGroup, listenerStates)) {
                    newWrappedListeners.add(ListenerStates.ListenerType.FOCUS);
                }
                if (OnRatingBarChangeWrapper.wrap(viewGroup, listenerStates)) {
                    newWrappedListeners.add(ListenerStates.ListenerType.ITEM_SELECT);
                }
                if (OnSeekBarChangeWrapper.wrap(viewGroup, listenerStates)) {
                    newWrappedListeners.add(ListenerStates.ListenerType.SEEK);
                }
                if (OnLongClickWrapper.wrap(viewGroup, listenerStates)) {
                    newWrappedListeners.add(ListenerStates.ListenerType.LONG_CLICK);
                }

                //the listener types wrapped on this viewgroup are passed down to the children
                //through listener states derived from the existing ones

                ListenerStates deriveddListenerStates = listenerStates.deriveAddListener(false, newWrappedListeners.toArray(NULL_LISTENER_TYPES));

                // Children are visited from the last index down to zero, and all of them receive
                // the same derived states.
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    instrument(viewGroup.getChildAt(i), deriveddListenerStates, addJsBridge);
                }

            }


        }

    }

    /**
     * Mirrors the branching in instrumentGroup without its permission check. Only ordinary groups
     * are unwrapped and walked into.
     */
    static void deinstrumentGroup(ViewGroup viewGroup, boolean removeJsBridge) {

        if (viewGroup instanceof Spinner) {

            SpinnerOnItemSelectedWrapper.unwrap(viewGroup);

        } else if (viewGroup instanceof AdapterView) {

            AdapterViewOnItemClickWrapper.unwrap(viewGroup);

        } else if (viewGroup instanceof WebView) {

            if (removeJsBridge) {
                WebView webView = (WebView)viewGroup;
                // Removes the interface under the name built in instrumentGroup, so the bridge is
                // found only if the CSA name has not changed since then.
                webView.removeJavascriptInterface(AndroidCSA.getCurrentCSAName() + "AppBridgeV2");
            }

        } else {

            HierarchyTreeChangeWrapper.unwrap(viewGroup);
            OnClickWrapper.unwrap(viewGroup);
            CelebrusTextWatcher.unwrap(viewGroup);
            OnFocusChangeWrapper.unwrap(viewGroup);
            OnRatingBarChangeWrapper.unwrap(viewGroup);
            OnSeekBarChangeWrapper.unwrap(viewGroup);
            OnLongClickWrapper.unwrap(viewGroup);

            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                deinstrument(viewGroup.getChildAt(i), removeJsBridge);
            }

        }

    }

    /**
     * Tracks the most recently edited EditText and sends its text change only once the user moves
     * to something else. For example, typing in A stores A; then typing in B sends A and stores B;
     * then a click on anything sends B and clears the reference. A text interaction on the same
     * EditText that is already stored sends nothing.
     */
    static void updateLastInteraction(View view, boolean isTextInteraction) {
        try {

            View lastEditText = LAST_TEXT_CHANGE_COMPONENT.get();
            if (isTextInteraction) {
                if (view instanceof EditText) {
                    LAST_TEXT_CHANGE_COMPONENT = new WeakReference<View>(view);
                } else {
                    // A text interaction on a non-EditText clears the reference, and the previous
                    // component is still flushed below.
                    LAST_TEXT_CHANGE_COMPONENT = new WeakReference<View>(null);
                }
                // Uses the value read before the reference was replaced, so the earlier
                // component's change is the one sent.
                if (lastEditText != null && lastEditText != view) {
                    AutoUtils.getApi().sendTextChangeEvent(lastEditText, DataCaptureType.AUTOMATIC);
                }
            } else {
                if (lastEditText != null) {
                    AutoUtils.getApi().sendTextChangeEvent(lastEditText, DataCaptureType.AUTOMATIC);
                    LAST_TEXT_CHANGE_COMPONENT = new WeakReference<View>(null);
                }
            }

        } catch (Throwable t) {
            AndroidCSA.getLogger().logThrowable(t);
        }
    }

    /**
     * Only static members exist, so no instances are created.
     */
    private AutoInstrument(){}

}
