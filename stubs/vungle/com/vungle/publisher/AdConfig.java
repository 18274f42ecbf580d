// Stand-in for com.vungle.publisher.AdConfig (Vungle 5.x SDK, not served here): no options are read.
package com.vungle.publisher;

public class AdConfig {
}
