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
public class OnTabSelectedAndroidXWrapper implements TabLayout.OnTabSelectedListener, WrappedListener {

    /**
     * Kept because the tab callbacks pass only the tab; the name, identifiers and form come from
     * the layout.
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

            // A layout already holding a wrapper is skipped, so one selection is never reported
            // twice.
            if (tabSelectedListener instanceof WrappedListener) {
                return; //already wrapped so just return
            }

            // The found listener may be null; the wrapper then only reports selections.
            tabSelectedListener = new OnTabSelectedAndroidXWrapper(tabLayout, tabSelectedListener);

            // If TabLayout declares no setOnTabSelectedListener, this does nothing and the layout
            // stays unwrapped.
            invokeOnTabSelectedListenerMethodApiLevel28(tabLayout, tabSelectedListener);
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
    }

    /**
     * Unwraps the onTabSelectedListener from the given view.
     * @param tabLayout The View.
     */
    public static void unwrap(TabLayout tabLayout) {
        try {
            final TabLayout.OnTabSelectedListener tabSelectedListener = getTabLayoutOnTabSelectedListener(tabLayout);
            
            if (tabSelectedListener == null) {
                return;
            }

            // Only this wrapper class is undone here; an OnTabSelectedWrapper in the field is left
            // in place.
            if (tabSelectedListener instanceof OnTabSelectedAndroidXWrapper) {
                removeOnTabSelectedListenerMethodApiLevel28(tabLayout, ((OnTabSelectedAndroidXWrapper)tabSelectedListener).originalListener);
            }
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
    }

    /**
     * Tries three field names in turn and returns the first non-null listener. Returns null when
     * none holds one or a lookup fails, and the failure is logged.
     */
    static TabLayout.OnTabSelectedListener getTabLayoutOnTabSelectedListener(TabLayout tabLayout) throws Throwable {
        try {
            //try each known private field name that may hold the listener
            TabLayout.OnTabSelectedListener tabSelectedListener = (TabLayout.OnTabSelectedListener)AutoUtils.getListenerApiLevel1(TabLayout.class, tabLayout, "mOnTabSelectedListener");
            if(tabSelectedListener != null) {
                return tabSelectedListener;
            }

            tabSelectedListener = (TabLayout.OnTabSelectedListener)AutoUtils.getListenerApiLevel1(TabLayout.class, tabLayout, "mSelectedListener");
            if(tabSelectedListener != null) {
                return tabSelectedListener;
            }

            tabSelectedListener = (TabLayout.OnTabSelectedListener)AutoUtils.getListenerApiLevel1(TabLayout.class, tabLayout, "selectedListener");
            // The last candidate is returned as found, so null here means no listener was found.
            return tabSelectedListener;
        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }

        return null;
    }

    /**
     * Creates a new instance of the OnTabSelectedAndroidXWrapper class.
     * @param tabLayout The TabLayout.
     * @param originalOnTabSelectedListener The original onTabSelectedListener for the tabLayout.
     */
    public OnTabSelectedAndroidXWrapper(TabLayout tabLayout, TabLayout.OnTabSelectedListener originalOnTabSelectedListener) {
        this.tabLayout = tabLayout;
        this.originalListener = originalOnTabSelectedListener;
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
            // No view is passed here, unlike the seek bar and touch wrappers.
            AutoInstrument.updateLastInteraction(null, false);

            final CharSequence content = tab.getText();
            // Null tab text is sent as null rather than as a string.
            final String contentString = (content != null ? String.valueOf(content) : null);	
            final String name = Utils.getName(tabLayout);
            final String id = Utils.getIdentifier(tabLayout);
            final String formName = Utils.getFormName(tabLayout);
            final String formId = Utils.getFormIdentifier(tabLayout);

            // The reported position is the layout's selected position at the time of the callback.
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

            if(reflected == null) {
                try {
                    Class onTabSelectedListenerClass = getOnTabSelectedListenerClass();
                    // getDeclaredMethod finds only methods declared on TabLayout itself, not
                    // inherited ones.
                    final Method method = TabLayout.class.getDeclaredMethod("setOnTabSelectedListener", onTabSelectedListenerClass);
                    method.setAccessible(true); //ensure the method can be accessed.
                    reflected = new ReflectedMethod(true, method);
                }
                catch (NoSuchMethodException e) {
                    //Method doesn't exist so set that it is filled, and that no method can be called
                    reflected = new ReflectedMethod(false, null);
                }
                reflectedOnTabSelectedListenerMethodApiLevel28.set(reflected);
            }

            if(!reflected.isValid) {
                return; //we can't call an invalid method so just return
            }

            try {
                // Exceptions from the setter or from access are dropped without logging; other
                // failures reach the outer catch.
                reflected.method.invoke(tabLayout, onTabSelectedListener);
            }
            catch (InvocationTargetException ite) {
                //Ignore invocation on exception
            }
            catch (IllegalAccessException iae) {
                //Ignore invocation on exception
            }

        }
        catch (Throwable th) {
            AndroidCSA.getLogger().logThrowable(th);
        }
    }

    /**
     * Removal goes through the same setter with the original listener, so a null original clears
     * the listener.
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
     * Prefers BaseOnTabSelectedListener as the setter's parameter type and falls back to
     * OnTabSelectedListener. Returns null if TabLayout declares neither.
     */
    private static Class getOnTabSelectedListenerClass() {
        try {
            
            final Class[] declaredClasses = TabLayout.class.getDeclaredClasses();
            //try getting the BaseOnTabSelectedListener
            try {
                //Note: the NoClassDefFoundError catch is used because the Base class may be missing from the TabLayout library,
                //so this just will try to do this, but if it fails try OnTabSelectedListener
                for (Class c : declaredClasses) {
                    // Referring to the class literal is where NoClassDefFoundError is raised when
                    // the base interface cannot be loaded.
                    if (c.equals(TabLayout.BaseOnTabSelectedListener.class)) {
                        return c;
                    }
                }
            }
            //the Base class is not defined
            catch (NoClassDefFoundError ignoredThrowable) {   }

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
