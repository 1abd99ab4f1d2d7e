package com.belratix.base;

/** Callback of a game-server call: the reply, or null when the call failed. */
public interface StormApiRequestDelegate {
    void apiCalledWithResult(StormHashMap result);
}
