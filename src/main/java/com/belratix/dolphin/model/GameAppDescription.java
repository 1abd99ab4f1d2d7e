/*
 * Describes another game app and checks whether this device can open it.
 */
package com.belratix.dolphin.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.belratix.base.activity.CallCenter;

public class GameAppDescription {
	public String name;
	public String appLaunchUrl;
	public String iconImagePath;
	public String appleId;
	
	public boolean installed;
	public int notification;
	
	/**
	 * True only when the intent built from appLaunchUrl carries ACTION_MAIN; any other action
	 * gives false.
	 */
	public boolean launchable ( Context context ) throws ActivityNotFoundException {
	    Intent game = CallCenter.getGameAppIntent(context, appLaunchUrl);
	    String action = game.getAction();
	    if (Intent.ACTION_MAIN.equals(action))
	    	return true;
	    return false;
	}
}
