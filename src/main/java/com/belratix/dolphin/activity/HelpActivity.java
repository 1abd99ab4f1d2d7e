/*
 * Shows a help screen with the version name, and loads the user's help URL into a web view only
 * when an active network is connected. goBack flips back to the main menu through a CallCenter
 * intent, and dismissed slides to the game page. Both play the tap sound first. The back key first
 * lets ViewUtil.handleBackPressed consume the press, and otherwise behaves like goBack.
 */
package com.belratix.dolphin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

public class HelpActivity extends S8Activity {

	@Override
	protected void onCreate() {
	    super.onCreate();
		setContentView(R.layout.help_activity);
		
		final ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come first. Without a connected network the web view is never given a URL.
        if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
    		final WebView webView = (WebView)findViewById(R.id.web_view);
    		webView.getSettings().setJavaScriptEnabled(true);
    		webView.loadUrl(GameContext.instance().userInfo.helpUrl);
    		// A transparent background lets the layout behind the page show through.
    		webView.setBackgroundColor(Color.TRANSPARENT);
        }
        
        TextView versionLabel = (TextView)findViewById(R.id.version_label);
        versionLabel.setText(RootAppBase.getVersionName());
	}

	@Override
	public void refresh() {
	}

	/**
	 * The sender is never read, so onBackPressed can pass null. The intent is resolved by page
	 * name through CallCenter, and the flip animations and flip sound go to transitToActivity.
	 */
	public void goBack(View sender) {
		AppBase.instance().playTapSound();		
		Intent intent = CallCenter.getActivityIntent(this, "MainMenuActivity");
		transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);

	}

	/**
	 * An enter animation of 0 is passed, so only the exit slide-left animation is given for the
	 * jump to the game.
	 */
	public void dismissed(View sender) {
		AppBase.instance().playTapSound();
    	RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }
	
	@Override
	public void onBackPressed() {
        // When ViewUtil reports that it consumed the press, the activity stays where it is.
        if (ViewUtil.handleBackPressed()) {
        	return;
        }
		goBack(null);
	}
}
