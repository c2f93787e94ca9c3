// Stand-in for Umeng feedback's NotificationType: how a developer's reply is shown.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog, NotificationBar
}
