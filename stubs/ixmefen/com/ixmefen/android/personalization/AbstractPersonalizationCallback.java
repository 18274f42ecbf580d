// Stands in for the analytics SDK's personalization.AbstractPersonalizationCallback, absent from the tree: the receiver of personalized
// content registered with AndroidCSA (WebViewPersonalizationCallback).
package com.ixmefen.android.personalization;

public abstract class AbstractPersonalizationCallback {
    public abstract void displayContent(ContentAction action);
}
