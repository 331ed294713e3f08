// Stand-in for the OneSignal SDK's com.onesignal.OSNotification
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
