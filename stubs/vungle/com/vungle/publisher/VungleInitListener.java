// Stand-in for com.vungle.publisher.VungleInitListener (Vungle 5.x SDK, not served here).
package com.vungle.publisher;

public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable e);
}
