/*
 * Acts as the main menu hub. Most show handlers resolve a page name through CallCenter and open it
 * with the flip animations and flip sound. Some handlers first store values under the target
 * page's name with CallCenter.set, for that page to read, such as where to return and which
 * animations to use on return. dismissed and the back key go to the game page, after any held
 * dialog is closed. Two handlers call a no-argument method by name on the current game activity.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

import java.util.HashMap;

public class MainMenuActivity 
	extends S8Activity 
{

	/**
	 * dismissed closes this dialog only when it is non-null.
	 */
	private DialogView dialog;

	/**
	 * These public static maps are process-wide and visible to every class. Their entries stay
	 * reachable until removed.
	 */
	public static HashMap<FarmDriveStar, String> currentDriveStars = new HashMap<FarmDriveStar, String>();
	public static HashMap<BillboardPrimitive, String> currentBillboards = new HashMap<BillboardPrimitive, String>();

	public static HashMap<S8Activity, String> createdActivities = new HashMap<S8Activity, String>();
	public static void printCurrentMemoryInfo() {
	}

	public void onCreate() {
	    super.onCreate();
		setContentView(R.layout.menu_activity);
	}

	public void showInvite(View sender) {
        Intent intent = CallCenter.getActivityIntent(this, "InviteActivity");
		transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }
	public void showSocial(View sender) {
        Intent intent = CallCenter.getActivityIntent(this, "SocialActivity");
		transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

    public void showHelp(View sender) {
        Intent intent = CallCenter.getActivityIntent(this, "HelpActivity");
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }
    public void showSettings(View sender) {
        Intent intent = CallCenter.getActivityIntent(this, "SettingsActivity");
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showFightView(View sender) {
        Intent intent = CallCenter.getActivityIntent(this, "FightActivity");
		transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showMasterySetView(View sender) {
        Intent intent = CallCenter.getActivityIntent(this, "MasterySetActivity");
		transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    /**
     * Stores the flip animations under keys named like the onBackEnterAnimation and
     * onBackExitAnimation fields of MessageCenterActivityBase. That class uses those fields for
     * its return jump and to decide whether its back button is shown.
     */
    public void showMessageCenter(View sender) {
    	printCurrentMemoryInfo();
    	
    	int enterAnimation = R.anim.flip_show;
    	CallCenter.set("MessageCenterActivity", "onBackEnterAnimation", enterAnimation);
    	int exitAnimation = R.anim.flip_hide;
    	CallCenter.set("MessageCenterActivity", "onBackExitAnimation", exitAnimation );
        Intent intent = CallCenter.getActivityIntent(this, "MessageCenterActivity");
		transitToActivity(intent, enterAnimation, exitAnimation, AppBase.menuFlipOverSound);
    }
    
	public void showProfile(View sender) {
		// Set before the intent is built so the profile page can read it.
		CallCenter.set("ProfileActivity", "profileId", "me");
        Intent intent = CallCenter.getActivityIntent(this, "ProfileActivity");
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }
    
    public void showStorage(View sender) {
    	// Records this menu as the page the storage screen should return to.
    	CallCenter.set("StorageActivity", "onBackPageName", "MainMenuActivity");
        Intent intent = CallCenter.getActivityIntent(this, "StorageActivity");
		transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}
    
    /**
     * Differs from showStorage in two ways. It also stores the back animations and a slide-left
     * close exit animation for the storage page, and it navigates with jumpToPage instead of an
     * intent.
     */
    public void showStorageViewZoo2(View sender) {
        CallCenter.set("StorageActivity", "onBackPageName", "MainMenuActivity");
        
        int enterAnimation = R.anim.flip_show;
        CallCenter.set("StorageActivity", "onBackEnterAnimation", enterAnimation);
        int exitAnimation = R.anim.flip_hide;
        CallCenter.set("StorageActivity", "onBackExitAnimation", exitAnimation);
        
        CallCenter.set("StorageActivity", "onCloseExitAnimation", R.anim.slide_left);
        RootAppBase.jumpToPage("StorageActivity", enterAnimation, exitAnimation, AppBase.menuFlipOverSound);

    }

	/**
	 * The null check allows this to be called when no dialog is held, for example from
	 * onBackPressed.
	 */
	public void dismissed(View sender) {
		if (dialog != null) {
			dialog.dismiss();
		}
    	RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }
	
	public void showEnsemble(View sender) {
		Intent intent = CallCenter.getActivityIntent(this, "EnsembleActivity");
		transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);		
	}
	
	/**
	 * getMethod finds only a public method with no parameters, declared on the concrete game
	 * activity class or inherited by it. It throws if the method is missing, if invoke fails, or
	 * with a NullPointerException if getGameActivity returns null. Any of these is logged, and the
	 * menu stays open.
	 */
	public void showBankAccountDialog(View sender) {
		try {
			GameActivity activity = CallCenter.getGameActivity();
			activity.getClass().getMethod("showBankAccountDialog").invoke(activity);
		}catch (Exception ex) {
			Log.e("Storm8", "call MainMenuActivity.showBankAccountDialog(View) failed", ex);
		}
		
	}
	
	public void showHospitalDialog(View sender) {
		try {
			GameActivity activity = CallCenter.getGameActivity();
			activity.getClass().getMethod("showHospitalDialog").invoke(activity);
		}catch (Exception ex) {
			Log.e("Storm8", "call MainMenuActivity.showHospitalDialog(View) failed", ex);
		}
		
	}
	
	/**
	 * Unlike the other menu entries, this passes 0 for both animations and for the sound argument.
	 */
	public void cameraButtonPressed(View sender) {
		
        Intent intent = CallCenter.getActivityIntent(this, "ScreenShotActivity");
		transitToActivity(intent, 0, 0, 0);		
	}
	
	@Override
	public void onBackPressed() {
        // A press consumed by ViewUtil keeps the menu open. Otherwise the menu is dismissed to the
        // game.
        if (ViewUtil.handleBackPressed()) {
        	return;
        }
		dismissed(null);
	}
}
