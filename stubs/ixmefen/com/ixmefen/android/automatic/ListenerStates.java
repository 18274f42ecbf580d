// Stands in for the analytics SDK's automatic.ListenerStates, absent from the tree: the listener types already captured on the
// ancestors of a view while AutoInstrument walks the hierarchy. A child gets a wrapper of a type its ancestors
// capture only when the app set its own listener of that type on it.
package com.ixmefen.android.automatic;

import java.util.Arrays;
import java.util.EnumSet;

public class ListenerStates {
    public enum ListenerType { CLICK, LONG_CLICK, KEY, FOCUS, ITEM_SELECT, SEEK }

    private final EnumSet<ListenerType> wrappedAbove;

    public ListenerStates() {
        this(EnumSet.noneOf(ListenerType.class));
    }

    private ListenerStates(EnumSet<ListenerType> wrappedAbove) {
        this.wrappedAbove = wrappedAbove;
    }

    public boolean isWrapPermitted(ListenerType type, boolean hasUserSetListener) {
        return hasUserSetListener || !wrappedAbove.contains(type);
    }

    /** The states for the children: these plus the given types (only the given ones when reset). */
    public ListenerStates deriveAddListener(boolean reset, ListenerType... types) {
        EnumSet<ListenerType> set = reset ? EnumSet.noneOf(ListenerType.class) : EnumSet.copyOf(wrappedAbove);
        set.addAll(Arrays.asList(types));
        return new ListenerStates(set);
    }
}
