// Stand-in for the OneSignal SDK's com.onesignal.OSNotificationPayload
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
