// Stand-in for the OneSignal SDK's com.onesignal.OSNotificationAction
package com.onesignal;

public class OSNotificationAction {
    public ActionType type;

    public enum ActionType {
        Opened, ActionTaken
    }
}
