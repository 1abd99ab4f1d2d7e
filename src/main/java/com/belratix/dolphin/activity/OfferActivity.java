/*
 * Shows an offers page in a web view sized to the screen. Links with http or https schemes stay in
 * the web view, and any other scheme opens through an external ACTION_VIEW intent. The frame,
 * bevel and web view widths are derived from the screen metrics, and a label shows the app name
 * with its version. The back key walks back through the web history before leaving for the game
 * page.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;

public class OfferActivity extends S8Activity {
	WebView offerView;
  	
	@Override
	protected void onCreate() {
	    super.onCreate();
	    
	    setContentView(ResourceHelper.getLayout("offer_activity"));
  	    offerView = (WebView)findViewById(ResourceHelper.getId("offer_view"));
  	    // Overview mode together with a wide viewport lays the page out at its own viewport width
  	    // and zooms it out to fit the view.
  	    offerView.getSettings().setLoadWithOverviewMode(true);
  	    offerView.getSettings().setUseWideViewPort(true);

  	    offerView.getSettings().setJavaScriptEnabled(true);
  	    offerView.getSettings().setUseWideViewPort(true);
  	    offerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
  	    offerView.loadUrl(GameContext.instance().offersHtml);
  	    offerView.setBackgroundColor(Color.TRANSPARENT);
  	    offerView.setWebViewClient(new WebViewClient() {
  	    	@Override
  	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
  	    		// http and https links stay inside the web view. Any other scheme is handed to an
  	    		// external ACTION_VIEW, and ignored when no app handles it. Returning true means the
  	    		// web view does not load the URL itself.
  	    		if (url.startsWith("http:") || url.startsWith("https:") ) {
  	    			view.loadUrl(url);
  	    		} else {
  	    			// Strips the first five characters, the tpbow prefix, before parsing. For
  	    			// example, "tpbowfoo:bar" becomes "foo:bar".
  	    			if (url.startsWith("tpbow")) {
  	    				url = url.substring(5);
  	    			}
  	    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  	    			startExternalActivity(intent);
  	    		}
  	    		return true;
  	    	}

		});

	  	RelativeLayout bgImage = (RelativeLayout)findViewById(ResourceHelper.getId("offer_frame"));

	    // The frame width is the oriented screen width minus 100 times scale, but never less than
	    // 480 times density. For example, a width of 1280 with scale 2 and density 2 gives 1080,
	    // which is above the minimum of 960.
	    float imageWidth = ScreenMetrics.orientedWidth() - 100*ScreenMetrics.scale();
	    int finalWidth = (int) Math.max(imageWidth, 480*ScreenMetrics.density);

	    bgImage.getLayoutParams().width = finalWidth;
	    ImageView bevelInside = (ImageView)findViewById(ResourceHelper.getId("bevel_inside"));
	    // The bevel and the web view read back the frame width just set and are narrower than it
	    // by 90 and 97 density units. With the widths above, they come to 900 and 886.
	    bevelInside.getLayoutParams().width = (int) (bgImage.getLayoutParams().width - 90*ScreenMetrics.density);
	    offerView.getLayoutParams().width = (int) (bgImage.getLayoutParams().width - 97*ScreenMetrics.density);

		TextView versionLabel = (TextView)findViewById(R.id.version_label);
		// The label shows the app name string, a space, then the version name.
		versionLabel.setText(this.getResources().getString(R.string.app_name) + " " + RootAppBase.getVersionName());
	}
	
	public void dismissed(View sender){
		AppBase.instance().playTapSound();
    	RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
	}
	
	@Override
  	public void refresh() {		
  	}
	
	@Override
	public void onBackPressed() {
    	// While the web view has history, the back key steps back through it. Only once the
    	// history is exhausted does it dismiss to the game.
    	if (offerView != null && offerView.canGoBack()) {
    		offerView.goBack();
    		return;
    	}    	
		dismissed(null);
	}

}
