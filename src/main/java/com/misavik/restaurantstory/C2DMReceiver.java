package com.misavik.restaurantstory;

import com.google.android.c2dm.a_2;

/**
 * Same empty subclass of a_2, declared in this app's own package.
 */
public class C2DMReceiver extends a_2 {
}
