package com.belratix.base.view;

/** A reusable item view that is filled from one data object. */
public interface Setupable {
    void setup(Object item);
}
