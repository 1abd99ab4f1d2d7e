/*
 * Records user-setting changes as timestamped change events on the shared game context and applies
 * the same value to its user info, through one lazily created instance. Each setter queues the
 * event before updating the in-memory value. The tutorial setter also refreshes the tutorial UI.
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;

public class ClientApi {
    static ClientApi instance ;

    public static ClientApi instance(){
        if (instance == null) {
            instance = new ClientApi();
        }
        return instance;
    }

    public void setTutorialState(int state) {
        GameContextBase gameContext = GameContext.instance();
        // An unchanged state returns early, so no duplicate event is queued and the UI is not
        // redrawn.
        if (gameContext.userInfo.tutorialState != state) {
            ChangeEvent.UserInfo event = new ChangeEvent.UserInfo();
            event.time = gameContext.now();
            event.setting = "tutorialState";
            event.value = Integer.valueOf(state).toString();
            gameContext.addChangeEvent(event);

            gameContext.userInfo.tutorialState = state;

            TutorialParser.instance().updateTutorialUI();
        }
    }

    public void setUserInfo(boolean enable, String name) {
        ChangeEvent.UserInfo event = new ChangeEvent.UserInfo();
        event.time = GameContext.instance().now();
        event.setting = name;
        event.value = (enable ? "1" : "0");
        GameContext.instance().addChangeEvent(event);

        GameContext.instance().userInfo.setValue(name, enable);
    }
}
