// Stand-in for the OneSignal SDK's com.onesignal.OSNotificationOpenResult
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
