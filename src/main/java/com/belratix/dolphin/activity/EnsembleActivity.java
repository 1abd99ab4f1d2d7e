/*
 * Hosts a single EnsembleListView inside the xib_container view group and passes refresh requests
 * on to it. onCreate must set the layout before looking up the container, and the container must
 * exist before the list is loaded. Dismissing jumps to GameActivity, and going back moves to
 * MainMenuActivity.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.EnsembleListView;

public class EnsembleActivity extends S8Activity {
	
	protected ViewGroup xibContainer;
	protected Refreshable currentView;

	public void dismissed(View sender) {
		playTapSound(sender);
		
		RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
	}

	public int getLayout() {
		return ResourceHelper.getLayout("ensemble_activity");
	}

	public void goBack(View sender) {
		playTapSound(sender);
		transitToActivity(CallCenter.getActivityIntent(this, "MainMenuActivity"), R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}
	
	/**
	 * Clearing the container first means a repeated call replaces the list rather than stacking a
	 * second one. The new view is stored in currentView so refresh can reach it.
	 */
	protected void loadEnsembleListView() {
		EnsembleListView view = new EnsembleListView(this);
		
		//load the list view
        this.xibContainer.removeAllViews();
        this.xibContainer.addView(view);
        this.currentView = view;
        view.refresh();
	}
	
	//callbacks
	@Override
	public void onCreate() {
		super.onCreate();
		
	    setContentView(getLayout());
	       
	    this.xibContainer = (ViewGroup)findViewById(R.id.xib_container);
	    
	    loadEnsembleListView();
	}

	public void playTapSound(View sender) {
		AppBase.instance().playTapSound();
	}

	@Override
	public void refresh() {
		// currentView stays null until loadEnsembleListView runs, so a refresh before onCreate
		// does nothing.
		if (this.currentView != null) 
			this.currentView.refresh();

	}

}
