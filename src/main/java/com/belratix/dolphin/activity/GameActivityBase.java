package com.belratix.dolphin.activity;

/**
 * Base of the game screen: what it shows (the player's own board or a visited one).
 */
public class GameActivityBase extends S8Activity {
    public enum GameDisplayState { Home, Foreign }

    protected GameDisplayState displayState = GameDisplayState.Home;

    public void setDisplayState(GameDisplayState state) {
        displayState = state;
    }

    public GameDisplayState displayState() {
        return displayState;
    }

    /** True while an item is being moved or the board edited. */
    public boolean inMovingEditingMode() {
        return false;
    }

    /** This game has no fights. */
    public boolean isFightInProgress() {
        return false;
    }
}
