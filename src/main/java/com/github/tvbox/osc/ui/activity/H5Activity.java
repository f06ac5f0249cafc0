/*
 * Displays a web page in a full-screen WebView created in code, loading the string passed in the
 * intent's "URL" extra.
 */
package com.github.tvbox.osc.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.github.tvbox.osc.base.BaseActivity;

/** Shows the page at the intent extra "URL". */
public class H5Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
