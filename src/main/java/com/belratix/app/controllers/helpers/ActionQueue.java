package com.belratix.app.controllers.helpers;

import com.belratix.dolphin.controllers.helpers.ActionWrapper;

/**
 * Runs board actions one at a time through the restaurant selection manager (sound, then the
 * action); getCurrentWrapper() is the one running.
 */
public class ActionQueue {
    private static ActionQueue instance;
    private ActionWrapper currentWrapper;

    public static ActionQueue instance() {
        if (instance == null) {
            instance = new ActionQueue();
        }
        return instance;
    }

    public ActionWrapper getCurrentWrapper() {
        return currentWrapper;
    }

    public void addAction(ActionWrapper wrapper) {
        currentWrapper = wrapper;
        try {
            RestaurantSelectionManager.instance().playActionSound(wrapper);
            RestaurantSelectionManager.instance().performAction(wrapper);
        } finally {
            currentWrapper = null;
        }
    }
}
