/*
 * Holds a notification's name, its optional sender object and its optional user-info map.
 * Instances are built only through the static factories.
 */
package com.belratix.base.util;

import com.belratix.base.StormHashMap;

public class NSNotification {
    private String name;
    private Object object;
    private StormHashMap userInfo;
    
    public static NSNotification notificationWithNameObject(String name, Object object) {
        return notificationWithNameObjectUserInfo(name, object, null);
    }

    public static NSNotification notificationWithNameObjectUserInfo(String name, Object object, StormHashMap userInfo) {
        // A null or empty name gives no notification at all, and the factory returns null.
        if (name == null || name.length() <= 0) {
            return null;
        }
        NSNotification notification = new NSNotification();
        notification.name = name;
        notification.object = object;
        notification.userInfo = userInfo;
        return notification;
    }

    public String name() {
        return name;
    }

    public Object object() {
        return object;
    }

    public StormHashMap userInfo() {
        return userInfo;
    }
    
    /**
     * Private, so the name check in the factory cannot be bypassed.
     */
    private NSNotification() {
    }
}
