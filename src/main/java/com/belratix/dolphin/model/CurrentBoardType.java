package com.belratix.dolphin.model;

/** Which board is on screen: the player's own, a visited one, or a sibling variant's area. */
public enum CurrentBoardType {
    Home, Foreign, Rival, RpgArea, Arena
}
