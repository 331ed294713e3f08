/*
 * Shows a help overlay from help_overlay_layout. The root LinearLayout takes a click listener, so
 * a tap anywhere on it closes the overlay and returns the user to the screen underneath.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zz.football.league.bra.R;

public class HelpOverlayActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_overlay_layout);
        LinearLayout touchableRoot = (LinearLayout) findViewById(R.id.helpOverlayLinearLayout);
        touchableRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
