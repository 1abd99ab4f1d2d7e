/*
 * Holds interface orientation and idiom constants with two helpers that test against them.
 */
package com.belratix.dolphin.drive;

public class UI {

	public static final int UIInterfaceOrientationPortrait = 1;
	public static final int UIInterfaceOrientationPortraitUpsideDown = 2;
	public static final int UIInterfaceOrientationLandscapeRight = 3;
	public static final int UIInterfaceOrientationLandscapeLeft = 4;
	public static final int UIUserInterfaceIdiomPad = 0;

	public static int UI_USER_INTERFACE_IDIOM() {
		// Always returns the pad idiom, whatever the device.
		return UIUserInterfaceIdiomPad;
	}

	public static boolean UIInterfaceOrientationIsPortrait(int orientation) {
		return orientation == UIInterfaceOrientationPortrait;
	}
}
