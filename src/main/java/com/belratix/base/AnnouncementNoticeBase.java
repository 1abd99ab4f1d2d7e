/*
 * Holds the layout, colour, close and tap settings of an announcement notice. It adds its
 * background and close-button image URLs to the images the parent reports.
 */
package com.belratix.base;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementNoticeBase extends DisplayNotice {
	public String text;
	public float closeDelay;
	public int width;
	public int height;
	public String backgroundImageUrl;
	public int textX;
	public int textY;
	public int textW;
	public int textH;
	public int textR;
	public int textG;
	public int textB;
	public int textA;
	public int textFontSize;
	public int buttonX;
	public int buttonY;
	public int buttonW;
	public int buttonH;
	public String closeButtonImageUrl;
	public int closeX;
	public int closeY;
	public int closeW;
	public int closeH;
	public boolean closeButtonVisible;
	public List<String> items;
	public boolean isScreenTappable;

	@Override
	public ArrayList<String> allImages() {
		// The parent's list is extended in place and returned. A null or empty URL is left out, so
		// a notice without those images adds nothing.
		ArrayList<String> allImages = super.allImages();

		if (backgroundImageUrl != null && backgroundImageUrl.length() > 0) {
			allImages.add(backgroundImageUrl);
		}
		if (closeButtonImageUrl != null && closeButtonImageUrl.length() > 0) {
			allImages.add(closeButtonImageUrl);
		}
		return allImages;
	}

}
