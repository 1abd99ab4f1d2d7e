package com.misavik.bakerystory;

import com.google.android.c2dm.C2DMBaseReceiver;

/**
 * Receiver class in this app's package. It adds nothing, and all behavior comes from C2DMBaseReceiver.
 */
public class C2DMReceiver extends C2DMBaseReceiver {
}
