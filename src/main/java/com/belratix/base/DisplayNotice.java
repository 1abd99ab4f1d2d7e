/*
 * Carries a notice's display data and decides whether it may appear now, by matching the current
 * activity's class name and then checking the game's editing, fight and processing state.
 */
package com.belratix.base;

import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.GameActivityBase;

import java.util.ArrayList;

public class DisplayNotice extends ModelObject {
    public int priority;
    public int endTime;
    public int minLevel;
    public String title;
    public String icon;
    protected String requiredVC;
    
    public String        action;
    
    public int         boardVersion;        
    public boolean      showingNotice;

    
	/**
	 * The icon is the only image listed; a null or empty icon gives an empty list.
	 */
	public ArrayList<String> allImages() {
		ArrayList<String> images = new ArrayList<String>();
		if (null!= this.icon && !this.icon.isEmpty())
			images.add(this.icon);
		return images;
		
	}
	/**
	 * The activity check runs first. For example, with no requiredVC set, the notice shows only
	 * while the current activity's simple class name is GameActivity.
	 */
	public boolean readyToShow() {
		RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
		if (!appBase.currentActivity().getClass().getSimpleName().equals(this.requiredVC())) {
			return false;
		}
		// not while the player is moving/editing items or fighting, nor while a processing view is up
		GameActivityBase gameActivity = CallCenter.getGameActivity();
		if (!gameActivity.inMovingEditingMode() && !gameActivity.isFightInProgress()) {
			return !ViewUtil.isProcessingShowing();
		}
		return false;
	}
	
	/**
	 * A null or empty requiredVC falls back to GameActivity.
	 */
	public String requiredVC() {
		if (this.requiredVC != null && !this.requiredVC.isEmpty()) {
			return this.requiredVC;
		}		
		return "GameActivity";
	}
}
