// Stands in for the analytics SDK's DataPrivacy (com.ixmefen.android), absent from the tree: the privacy class of a JSON or
// commerce event.
package com.ixmefen.android;

public enum DataPrivacy {
    MAY_CONTAIN_PERSONAL_DATA
}
