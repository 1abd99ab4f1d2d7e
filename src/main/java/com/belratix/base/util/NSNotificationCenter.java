/*
 * Delivers named notifications to registered observers by calling their methods through
 * reflection. A registration made without a sender goes into observersForAnySender, a map from
 * name to observer to method. A registration for one sender goes into observersForSpecificSender,
 * which adds that sender as an outer key. When a notification is posted, observers stored under
 * the empty name and under the notification's own name are called: first the any-sender ones, then
 * those registered for the notification's sender. Registration and single removal lock both maps
 * in the same order, while posting iterates the concurrent maps without locking.
 */
package com.belratix.base.util;

import com.belratix.base.StormHashMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NSNotificationCenter {
    /**
     * The key "" holds observers registered with a null name. They receive every notification that
     * reaches this map.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> observersForAnySender = new ConcurrentHashMap<>();
    /**
     * Sender keys are matched by equals and hashCode, like any hash map key.
     */
    private ConcurrentHashMap<Object, ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>>> observersForSpecificSender = new ConcurrentHashMap<>();
    private static NSNotificationCenter instance;
    
    /**
     * Creates the shared center on the first call and returns that same object on every later
     * call.
     */
    public static NSNotificationCenter defaultCenter() {
        if (instance == null) {
            NSNotificationCenter.instance = new NSNotificationCenter();
        }

        return NSNotificationCenter.instance;
    }

    protected NSNotificationCenter() {

    }

    public final void addObserver(Object observer, String methodName, String name) {
        addObserverSelectorNameObject(observer, methodName, name, null);
    }

    public final void addObserverSelectorName(Object observer, String methodName, String name) {
        addObserverSelectorNameObject(observer, methodName, name, null);
    }

    public final void addObserverSelectorNameObject(Object observer,
                                                    String methodName, String name, Object sender) {
        // A null observer or an empty method name is ignored without any message.
        if (observer == null || methodName == null || methodName.length() <= 0) {
            return;
        }

        if (name == null) {
            name = "";
        }
        // Both locks are taken in the same order as in removeObserverNameObject.
        synchronized (observersForAnySender) {
            synchronized (observersForSpecificSender) {
                ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> nameMap;
                if (sender == null) {
                    nameMap = observersForAnySender;
                } else {
                    nameMap = observersForSpecificSender.get(sender);
                    if (nameMap == null) {
                        nameMap = new ConcurrentHashMap<>();
                        observersForSpecificSender.put(sender, nameMap);
                    }
                }

                ConcurrentHashMap<Object, MethodInfo> observerMap = nameMap.get(name);
                if (observerMap == null) {
                    observerMap = new ConcurrentHashMap<>();
                    nameMap.put(name, observerMap);
                }

                // If the method cannot be found, the failure is logged and the new name map stays
                // empty. Each observer holds one method per name and sender, so registering again
                // replaces the earlier method.
                MethodInfo methodInfo = MethodInfo.lookupMethod(observer, methodName);
                if (methodInfo != null) {
                    observerMap.put(observer, methodInfo);
                }
            }
        }

    }

    public final void postNotification(NSNotification notification) {
        Object sender = notification.object();
        String name = notification.name();

        if (observersForAnySender != null) {
            dispatchNotificationForName(observersForAnySender, name, notification);
        }
        // Sender-specific observers are reached only when the notification carries a sender
        // object.
        if (sender != null) {
            ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> nameMap = observersForSpecificSender.get(sender);
            if (nameMap != null) {
                dispatchNotificationForName(nameMap, name, notification);
            }
        }
    }

    private void dispatchNotificationForName(ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> nameMap,
                                             String name, NSNotification notification) {
        if (name == null) {
            name = "";
        }

        // Wildcard observers run first, then exact-name ones. For example, posting "X" calls the
        // observers under "", then those under "X"; an observer registered under both is called
        // twice. A notification with an empty name reaches only the wildcard map, and only once.
        ConcurrentHashMap<Object, MethodInfo> observerMap = nameMap.get("");
        if (observerMap != null) {
            dispatchNotification(notification, observerMap);
        }
        if (name.length() > 0) {
            observerMap = nameMap.get(name);
            if (observerMap != null) {
                dispatchNotification(notification, observerMap);
            }
        }
    }

    private void dispatchNotification(NSNotification notification, Map<Object, MethodInfo> observerMap) {
        for (Map.Entry<Object, MethodInfo> entry : observerMap.entrySet()) {
            Object observer = entry.getKey();
            MethodInfo methodInfo = entry.getValue();
            String message;
            try {
                // numArgs 1 means the method was registered with a trailing ':' and receives the
                // notification as its argument.
                if (methodInfo.numArgs > 0) {
                    methodInfo.method.invoke(observer, notification);
                } else {
                    methodInfo.method.invoke(observer);
                }
            } catch (IllegalAccessException e) {
                message = "Can't call method - " + observer.getClass() + "." +
                        methodInfo.method.toString() + ":" +
                        LogPal.getStackTraceString(e);
                LogPal.e(message);
            } catch (IllegalArgumentException e) {
                message = "Can't call method - " + observer.getClass() + "." +
                        methodInfo.method.toString() + ":" +
                        LogPal.getStackTraceString(e);
                LogPal.e(message);
            } catch (InvocationTargetException e) {
                e.getCause();
                message = "Unable to call method for notification: %s.%s %s - %s";
                LogPal.e(message,
                        observer.getClass(),
                        methodInfo.method.toString(),
                        e.toString(),
                        LogPal.getStackTraceString(e));
            }
        }
    }

    public final void postNotification(String name) {
        postNotificationNameObject(name, null);
    }

    public final void postNotificationNameObject(String name, Object object) {
        NSNotification notification = NSNotification.notificationWithNameObject(name, object);
        postNotification(notification);
    }

    public final void postNotificationNameObjectUserInfo(String name, Object object, StormHashMap hashMap) {
        NSNotification notification = NSNotification.notificationWithNameObjectUserInfo(name, object, hashMap);
        postNotification(notification);
    }

    /**
     * Removes the observer from every name and sender. Unlike removeObserverNameObject, it leaves
     * empty maps in place.
     */
    public final void removeObserver(Object observer) {
        synchronized (observersForAnySender) {
            for (Map.Entry<String, ConcurrentHashMap<Object, MethodInfo>> entry :
                    observersForAnySender.entrySet()) {
                Map<Object, MethodInfo> observerMap = entry.getValue();
                if (observerMap.containsKey(observer)) {
                    observerMap.remove(observer);
                }
            }
        }
        synchronized (observersForSpecificSender) {
            for (Map.Entry<Object, ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>>> senderEntry :
                    observersForSpecificSender.entrySet()) {
                ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> nameMap = senderEntry.getValue();
                for (Map.Entry<String, ConcurrentHashMap<Object, MethodInfo>> entry :
                        nameMap.entrySet()) {
                    ConcurrentHashMap<Object, MethodInfo> observerMap = entry.getValue();
                    if (observerMap.containsKey(observer)) {
                        observerMap.remove(observer);
                    }
                }
            }
        }
    }

    /**
     * Removes one registration only. Maps that become empty are pruned: the name entry first, then
     * the sender entry. For example, removing the last observer of "X" for sender S deletes "X",
     * and then S if S has no other names.
     */
    public final void removeObserverNameObject(Object observer, String name, Object sender) {
        synchronized (observersForAnySender) {
            synchronized (observersForSpecificSender) {
                ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> nameMap;
                if (sender != null) {
                    nameMap = observersForSpecificSender.get(sender);
                } else {
                    nameMap = observersForAnySender;
                }
                if (nameMap == null) {
                    return;
                }

                if (name == null) {
                    name = "";
                }
                ConcurrentHashMap<Object, MethodInfo> observerMap = nameMap.get(name);
                if (observerMap != null && observerMap.containsKey(observer)) {
                    observerMap.remove(observer);
                    if (observerMap.isEmpty()) {
                        nameMap.remove(name);
                        if (nameMap.isEmpty()) {
                            if (sender != null) {
                                observersForSpecificSender.remove(sender);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Pairs a resolved method with the number of arguments it takes, 0 or 1.
     */
    static class MethodInfo {
        public Method method;
        public int numArgs;

        public MethodInfo(Method method, int numArgs) {
            this.method = method;
            this.numArgs = numArgs;
        }

        public static MethodInfo lookupMethod(Object observer, String methodName) {
            Class klass = observer.getClass();
            MethodInfo methodInfo = null;
            Method method;
            try {
                int len = methodName.length();
                // A name ending in ':' resolves to a public method with that name minus the colon
                // and one NSNotification parameter. For example, "onFoo:" finds
                // onFoo(NSNotification), while "onFoo" finds a public onFoo() with no parameters.
                // getMethod also searches inherited public methods.
                if (methodName.charAt(len - 1) == ':') {
                    Class args[] = { NSNotification.class };
                    method = klass.getMethod(methodName.substring(0, len - 1), args);
                    if (method != null) {
                        methodInfo = new MethodInfo(method, 1);
                    }
                } else {
                    method = klass.getMethod(methodName);
                    if (method != null) {
                        methodInfo = new MethodInfo(method, 0);
                    }
                }
                if (method == null) {
                    throw new NoSuchMethodException("Class " + klass.getSimpleName()
                            + " does not contain the given method, '" + methodName + "'");
                }
            } catch (NoSuchMethodException e) {
                String message = "Can't find method - " + klass + "." + methodName + 
                        ":" + LogPal.getStackTraceString(e);
                LogPal.e(message);
            }
            return methodInfo;
        }
    }
}
