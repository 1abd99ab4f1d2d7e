/*
 * Modal dialog that shows a MandatoryNotice in a WebView, with a button that can be hidden. init
 * picks what to load: the notice's html first, then its text, then its url. Links whose path is
 * "/delegate" are handled here instead of being loaded, which can open the Play Store games
 * category.
 */
package com.belratix.base.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class MandatoryDialogView extends DialogView {

	WebView webView;
	Button button;

	public MandatoryDialogView(Context context) {
		super(context);

		S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("mandatory_dialog_view"), this, true);

		webView = (WebView)this.findViewById(ResourceHelper.getId("web_view"));

		button = (Button)this.findViewById(ResourceHelper.getId("main_button"));
		// Goes through buttonPressed so subclasses can change what the button does.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MandatoryDialogView.this.buttonPressed();
			}
		});

		// Routes every navigation to the instance method, where "/delegate" links are caught.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return MandatoryDialogView.this.shouldOverrideUrlLoading(view, url);
			}
		});

	}

	public void buttonPressed() {
		this.dismiss();
	}

	public void init(MandatoryNotice notice) {
		if (!notice.hasButton) {
			// INVISIBLE keeps the button's layout space; isDismissable reads this visibility.
			button.setVisibility(View.INVISIBLE);
		} else {
			button.setVisibility(View.VISIBLE);
		}

		if (notice.html != null && notice.html.length() > 0) {
			// notice.url is the base URL, so relative links inside the html resolve against it.
			webView.loadDataWithBaseURL(notice.url, notice.html, null, "UTF-8", null);
		} else if (notice.text != null && notice.text.length() > 0) {
			// Wraps plain text in a full-size table so it is centred vertically; "%25" is the
			// escaped percent sign that loadData expects.
			String data = "<html><body style=\"font-family: Helvetica; background: none\"><table style=\"height: 100%25; width:100%25\"><tr><td style=\"vertical-align: middle\">";
			data += notice.text;
			data += "</td></tr></table></body></html>";
			webView.loadData(data, "text/html", "UTF-8");
		} else {
			webView.loadUrl(notice.url);
		}
	}

	public boolean isDismissable() {
		return (button.getVisibility() == View.VISIBLE);
	}

	/**
	 * Splits on "&" and then "=", keeping only pairs that have a value. Text after a second "=" is
	 * dropped, so "a=b=c" maps "a" to "b". Values are URL-encoded as they are stored.
	 */
	protected HashMap<String, String> parseQuery(String query) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		String[] parts = query.split("&");
		for (String part : parts) {
			String[] strings = part.split("=");
			if (strings.length >= 2) {
				try {
					parameters.put(strings[0], URLEncoder.encode(strings[1], "UTF-8"));
				} catch (UnsupportedEncodingException e) {}
			}
		}

		return parameters;
	}

	// handles "/delegate" links inside the dialog instead of letting the web view load them
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		URL parsed;
		try {
			parsed = new URL(url);
		} catch (MalformedURLException e) {
			// Returning false lets the WebView load unparseable URLs itself.
			return false;
		}

		if (parsed.getPath().equals("/delegate")) {
			// A link with no query string has no parameters.
			String query = parsed.getQuery() == null ? "" : parsed.getQuery();
			HashMap<String, String> parameters = this.parseQuery(query);
			String goToAppId = parameters.get("goToAppId");
			// A non-empty goToAppId opens the Play Store games category through the app object
			// from ConfigManager; failures are only logged.
			if (goToAppId != null && goToAppId.length() > 0) {
				try {
                    Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/category/GAME"));
                    RootAppBase app = (RootAppBase)ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
                    app.startActivity(intent);
				} catch (Exception e) {
					Log.e("Storm8", "loading URL=http://play.google.com/store/apps/category/GAME error", e);
				}
			}
			// Every "/delegate" link is consumed, so the WebView never navigates there, even when
			// nothing was launched.
			return true;
		}

		return false;
	}

}
