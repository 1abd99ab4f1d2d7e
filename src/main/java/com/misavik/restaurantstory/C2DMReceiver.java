package com.misavik.restaurantstory;

import com.google.android.c2dm.C2DMBaseReceiver;

/**
 * Same empty subclass of C2DMBaseReceiver, declared in this app's own package.
 */
public class C2DMReceiver extends C2DMBaseReceiver {
}
