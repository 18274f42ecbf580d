// Stands in for the analytics SDK's events.SessionInformationRequest, absent from the tree: a web page's request for the app's session
// information, answered by the EventQueue through WebAppInterface.receiveSessionInformationFromEventQueue.
package com.ixmefen.android.events;

import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.WebAppInterface;

public class SessionInformationRequest {
    private final DataCaptureType dataCaptureType;
    private final String windowId;
    private final WebAppInterface webAppInterface;
    private final boolean isInitialRequest;

    public SessionInformationRequest(DataCaptureType dataCaptureType, String windowId, WebAppInterface webAppInterface,
                                     boolean isInitialRequest) {
        this.dataCaptureType = dataCaptureType;
        this.windowId = windowId;
        this.webAppInterface = webAppInterface;
        this.isInitialRequest = isInitialRequest;
    }

    public String getWindowId() {
        return windowId;
    }

    public WebAppInterface getWebAppInterface() {
        return webAppInterface;
    }

    public boolean isInitialRequest() {
        return isInitialRequest;
    }
}
