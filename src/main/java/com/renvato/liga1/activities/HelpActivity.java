/*
 * Shows the help screen from the activity_help layout and looks up the WebView that the layout
 * contains.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zz.football.league.bra.R;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        WebView webview = (WebView) findViewById(R.id.webView);

    }
}
