package com.belratix.dolphin.controllers;

/**
 * Told when game data changed after a server reply.
 */
public interface PostGameDataUpdateDelegate {
    void gameDataDidUpdate(String notificationName);
}
