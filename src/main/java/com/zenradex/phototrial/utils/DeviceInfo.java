/*
 * Snapshot of the device and the app. The constructor asks AppManager for every value except the
 * platform, which is always "Android". All the fields are read-only after that, so one object
 * gives the same values to every request it is sent with.
 */
package com.zenradex.phototrial.utils;

import android.content.Context;

import com.zenradex.phototrial.AppManager;

/**
 * The device object sent with AuthenticateDevice, RegisterDevice and Authenticate. Every value is
 * read once, when this object is built.
 */
public class DeviceInfo {
    private String uniqueID;
    private String platform;
    private String model;
    private String firmware;
    private String appVersion;

    /**
     * The context is used only for the unique id and the app version, and it is not kept.
     */
    public DeviceInfo(Context context) {
        uniqueID = AppManager.getUniqueId(context);
        platform = "Android";
        model = AppManager.getDeviceName();
        firmware = AppManager.getDeviceVersion();
        appVersion = AppManager.getAppVersion(context);
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public String getPlatform() {
        return platform;
    }

    public String getModel() {
        return model;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
