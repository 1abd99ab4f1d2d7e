package com.belratix.dolphin.activity;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/** A screen that floats gain labels (e.g. "+20" cash) up from a world point. */
public interface AnimatedLabelInterface {
    void showAnimatedLabel(long cash, long favor, long experience, long karma, Vertex position);

    /** Pairs of amount and drawable id, one label each. */
    void showAnimatedLabel(List<Long> amountsAndDrawableIds, Vertex position);
}
