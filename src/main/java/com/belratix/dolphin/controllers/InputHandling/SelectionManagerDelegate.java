package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.controllers.helpers.ActionWrapper;

/**
 * Carries out the board actions of a game and picks the tap handler for the current board.
 */
public interface SelectionManagerDelegate {
    void performAction(ActionWrapper wrapper);

    void playActionSound(ActionWrapper wrapper);

    /** The handler for taps on the current board; null when taps are ignored. */
    SelectionHandlerDelegate selectionHandler();
}
