package com.misavik.bakerystory;

import com.google.android.c2dm.a_2;

/**
 * Receiver class in this app's package. It adds nothing, and all behavior comes from a_2.
 */
public class C2DMReceiver extends a_2 {
}
