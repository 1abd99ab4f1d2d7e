package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Handles a tap on the board at a world point (grid units on the ground).
 */
public interface SelectionHandlerDelegate {
    /** True when the tap was used. */
    boolean tappedAtPoint(Vertex point);
}
