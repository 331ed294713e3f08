package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renvato.liga1.TestHost;
import com.zz.football.league.bra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HelpAndNewsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void helpOverlayFromFirstRunClosesOnTap() {
        Liga1MainActivity main = TestHost.launchMain();
        Intent overlay = shadowOf(main).getNextStartedActivity();
        while (!overlay.getComponent().getClassName().equals(HelpOverlayActivity.class.getName())) {
            overlay = shadowOf(main).getNextStartedActivity();
        }
        HelpOverlayActivity help = Robolectric.buildActivity(HelpOverlayActivity.class, overlay).setup().get();
        assertFalse(help.isFinishing());
        help.findViewById(R.id.helpOverlayLinearLayout).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpScreenOpensWithItsPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup().get();
        assertFalse(help.isFinishing());
        assertEquals(View.VISIBLE, help.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void newsScreenOpensWithEmptyListForItsEmptyFeedAddress() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)).setup().get();
        assertFalse(news.isFinishing());
        assertEquals(Collections.emptyList(), TestHost.rows(news.findViewById(R.id.newsList)));
    }
}
