package com.lanretix.remotellmodule.services;

public final class RLLExtDevCtrlConsts {
    public static final int DEVICE_GPS = 0x1001;
    public static final int DEVICE_NFC = 0x2001;

    /**
     * Status codes sent to and read back from the external control device; UNSUPPORTED matches
     * neither.
     */
    public static final int STATUS_UNSUPPORTED = -1;
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_ENABLED = 1;
}
