package com.raltenex.znyule.mainface;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.raltenex.znyule.R;
import com.raltenex.znyule.common.SourcePanel;

/**
 * Shows sp.webfilestr (an asset page or a web address) in the WebView of layout webview; links
 * open inside it and the page title goes into the header.
 */
public class Web_file {
	private WebView webview;

	public Web_file(Activity activity, View v, SourcePanel sp, final TextView title) {
		webview = (WebView) v.findViewById(R.id.webview_web);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pagetitle) {
				title.setText(pagetitle);
			}
		});
		webview.loadUrl(sp.webfilestr);
	}

	public boolean iscanback() {
		return webview.canGoBack();
	}

	public void handlergobaack() {
		webview.goBack();
	}
}
