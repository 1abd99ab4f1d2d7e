package com.belratix.base.util;

import com.belratix.base.RootAppBase;

/** Short sound effects by name (a raw resource), muted with the game's sound setting. */
public class SoundEffect {

    public static void play(String name) {
        RootAppBase.instance().playSound(name);
    }
}
