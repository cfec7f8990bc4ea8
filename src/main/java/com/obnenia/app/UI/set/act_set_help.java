/*
 * Shows a help page in a WebView loaded from a fixed address, with a back text that closes the
 * screen using a slide animation.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvavel.app.R;

/**
 * 帮助页面
 */
public class act_set_help extends Activity {
	private TextView mTextView_back;
	private WebView mWebView;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the act_register_treaty layout, which supplies webView1 and open_back.
		this.setContentView(R.layout.act_register_treaty);
		mUrl = "http://devices.provider.example:8080/v1/doc/help";
		mWebView = (WebView) super.findViewById(R.id.webView1);
		mWebView.loadUrl(mUrl);
		mTextView_back = (TextView) super.findViewById(R.id.open_back);
		mTextView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act_set_help.this.finish();
				// Called right after finish so the exit uses these slide animations instead of the
				// default ones.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}
}
