package com.belratix.base.view;

/** A view that redraws itself from the current game data. */
public interface Refreshable {
    void refresh();
}
