package com.ixmefen.android.automatic;

import com.google.android.material.tabs.TabLayout;
import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wrapper for TabLayout.OnTabSelectedListeners to send tab select events to the server.
 */
public class OnTabSelectedWrapper implements TabLayout.OnTabSelectedListener, WrappedListener {

    /**
     * Needed because each tab callback gets only the tab, while the reported name, identifiers and
     * form are read from the layout.
     */
    private final TabLayout tabLayout;
    private final TabLayout.OnTabSelectedListener originalListener;

    /**
     * Wraps the TabLayout so the server can collect information about tabSelected events of the TabLayout.
     * @param tabLayout the TabLayout to wrap
     */
    public static void wrap(TabLayout tabLayout) {
        try {
            TabLayout.OnTabSelectedListener tabSelectedListener = getTabLayoutOnTabSelectedListener(tabLayout);

            // An existing wrapper is kept, so selections are never reported twice by nested
            // wrappers.
            if (tabSelectedListener instanceof WrappedListener) {
                return; //already wrapped so just return
            }

            // tabSelectedListener may be null here when the layout had no listener.
            tabSelectedListener = new OnTabSelectedWrapper(tabLayout, tabSelectedListener);

            // Nothing is set when TabLayout has no declared setOnTabSelectedListener.
            invokeOnTabSelectedListenerMethodApiLevel28(tabLayout, tabSelectedListener);
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
    }

    /**
     * Unwraps the onTabSelectedListener from the given view (via calling the set onTabSelected with the wrapped original onTabSelectedListener).
     * @param tabLayout The View.
     */
    public static void unwrap(TabLayout tabLayout) {
        try {
            final TabLayout.OnTabSelectedListener tabSelectedListener = getTabLayoutOnTabSelectedListener(tabLayout);

            if (tabSelectedListener == null) {
                return;
            }

            // Only OnTabSelectedWrapper is unwrapped; an OnTabSelectedAndroidXWrapper in the field
            // is left untouched.
            if (tabSelectedListener instanceof OnTabSelectedWrapper) {
                removeOnTabSelectedListenerMethodApiLevel28(tabLayout, ((OnTabSelectedWrapper)tabSelectedListener).originalListener);
            }
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
    }

    /**
     * Checks three candidate field names in order and returns the first non-null value. Returns
     * null if every field is empty or a lookup throws, and the throwable is logged.
     */
    static TabLayout.OnTabSelectedListener getTabLayoutOnTabSelectedListener(TabLayout tabLayout) throws Throwable {
        try {
            //try each known private field name that may hold the listener
            TabLayout.OnTabSelectedListener tabSelectedListener = (TabLayout.OnTabSelectedListener) AutoUtils.getListenerApiLevel1(TabLayout.class, tabLayout, "mOnTabSelectedListener");
            if (tabSelectedListener != null) {
                return tabSelectedListener;
            }

            tabSelectedListener = (TabLayout.OnTabSelectedListener) AutoUtils.getListenerApiLevel1(TabLayout.class, tabLayout, "mSelectedListener");
            if (tabSelectedListener != null) {
                return tabSelectedListener;
            }

            // Returned unchecked, so null means no field held a listener.
            tabSelectedListener = (TabLayout.OnTabSelectedListener) AutoUtils.getListenerApiLevel1(TabLayout.class, tabLayout, "selectedListener");
            return tabSelectedListener;
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }

        return null;
    }

    /**
     * Creates a new instance of the OnTabSelectedWrapper class.
     * @param tabLayout The TabLayout.
     * @param originalOnTabSelectedListener The original onTabSelectedListener for the tabLayout.
     */
    public OnTabSelectedWrapper(TabLayout tabLayout, TabLayout.OnTabSelectedListener originalOnTabSelectedListener) {
        this.tabLayout = tabLayout;

        this.originalListener = originalOnTabSelectedListener; //may be null if there was no original listener
    }

    /**
     * Calls through to any original onTabSelectedListener that the object has if there is one.
     * @param tab The tab selected.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        if(originalListener != null) {
            originalListener.onTabReselected(tab);
        }
    }

    /**
     * Sends a list item select event for the selected tab of the TabLayout.
     * @param tab The tab selected.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            // A null view is passed because the event is tied to the tab, not a single view.
            AutoInstrument.updateLastInteraction(null, false);

            final CharSequence content = tab.getText();
            // Missing tab text is reported as null.
            final String contentString = (content != null ? String.valueOf(content) : null);	
            final String name = Utils.getName(tabLayout);
            final String id = Utils.getIdentifier(tabLayout);
            final String formName = Utils.getFormName(tabLayout);
            final String formId = Utils.getFormIdentifier(tabLayout);

            // Position is read from the layout at callback time.
            AutoUtils.getApi().sendListItemSelect(name, id, contentString, formName, formId, tabLayout.getSelectedTabPosition(), DataCaptureType.AUTOMATIC);

        } catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        } finally {
            //call through regardless
            if(originalListener != null) {
                originalListener.onTabSelected(tab);
            }
        }
    }

    /**
     * Calls through to any original onTabSelectedListener that the object has if there is one.
     * @param tab The tab unselected.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        //call through
        if(originalListener != null) {
            originalListener.onTabUnselected(tab);
        }
    }

    //cached reflective lookup of TabLayout.setOnTabSelectedListener
    private final static AtomicReference<ReflectedMethod> reflectedOnTabSelectedListenerMethodApiLevel28 = new AtomicReference<ReflectedMethod>();

    private static void invokeOnTabSelectedListenerMethodApiLevel28(final TabLayout tabLayout, final TabLayout.OnTabSelectedListener onTabSelectedListener) {
        try {
            ReflectedMethod reflected = reflectedOnTabSelectedListenerMethodApiLevel28.get();

            if (reflected == null) {
                try {
                    Class onTabSelectedListenerClass = getOnTabSelectedListenerClass();
                    // Only methods declared directly on TabLayout are found; inherited ones are
                    // not.
                    final Method method = TabLayout.class.getDeclaredMethod("setOnTabSelectedListener", onTabSelectedListenerClass);
                    method.setAccessible(true); //ensure the method can be accessed.
                    reflected = new ReflectedMethod(true, method);
                } catch (NoSuchMethodException e) {
                    //Method doesn't exist so set that it is filled, and that no method can be called
                    reflected = new ReflectedMethod(false, null);
                }
                reflectedOnTabSelectedListenerMethodApiLevel28.set(reflected);
            }

            if (!reflected.isValid) {
                return; //we can't call an invalid method so just return
            }

            try {
                // Exceptions from the setter and access failures are swallowed silently; anything
                // else is logged below.
                reflected.method.invoke(tabLayout, onTabSelectedListener);
            } catch (InvocationTargetException ite) {
                //Ignore invocation on exception
            } catch (IllegalAccessException iae) {
                //Ignore invocation on exception
            }
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
    }

    /**
     * Uses the same setter with the original listener, so passing null clears the layout's
     * listener.
     */
    private static void removeOnTabSelectedListenerMethodApiLevel28(final TabLayout tabLayout, final TabLayout.OnTabSelectedListener onTabSelectedListener) {
        try {
            invokeOnTabSelectedListenerMethodApiLevel28(tabLayout, onTabSelectedListener);
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
    }

    /**
     * Returns the parameter type for the setter, preferring BaseOnTabSelectedListener over
     * OnTabSelectedListener. Returns null when TabLayout declares neither.
     */
    private static Class getOnTabSelectedListenerClass() {
        try {

            final Class[] declaredClasses = TabLayout.class.getDeclaredClasses();
            //try getting the BaseOnTabSelectedListener
            try {
                //Note: the NoClassDefFoundError catch is used because the Base class may be missing from the TabLayout library,
                //so this just will try to do this, but if it fails try OnTabSelectedListener
                for (Class c : declaredClasses) {
                    // NoClassDefFoundError surfaces when this class literal is resolved and the
                    // base interface cannot be loaded.
                    if (c.equals(TabLayout.BaseOnTabSelectedListener.class)) {
                        return c;
                    }
                }
            }
            //the Base class is not defined
            catch (NoClassDefFoundError ignoredThrowable) { }

            //If not it has to be the other interface
            for (Class c : declaredClasses) {
                if (c.equals(TabLayout.OnTabSelectedListener.class)) {
                    return c;
                }
            }
        } catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }

        return null;
    }
}
