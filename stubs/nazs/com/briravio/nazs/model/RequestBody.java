// Stands in for the ad-id sync SDK's request model (com.briravio.nazs.model.RequestBody), absent from the tree:
// the body that Nazs.sendId posts as JSON.
package com.briravio.nazs.model;

public class RequestBody {
    public int appType;
    public String hashedId;
    public String adId;
    public String dateTime;

    public RequestBody(int appType, String hashedId, String adId, String dateTime) {
        this.appType = appType;
        this.hashedId = hashedId;
        this.adId = adId;
        this.dateTime = dateTime;
    }
}
