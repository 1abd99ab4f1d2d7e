package com.belratix.base;

/** A view that frees its images and listeners when its screen drops it. */
public interface Deallocable {
    void dealloc();
}
