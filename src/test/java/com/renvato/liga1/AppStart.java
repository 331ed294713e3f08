/*
 * Drives the launched main screen once and prints what it shows. It waits for the standings, then
 * prints the stage button, matches and standings. It moves the pager to the scorers page, waits
 * again and prints that list. It then prints each drawer group with its children's texts, and
 * finally resets process-wide state.
 */
package com.renvato.liga1;

import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvato.liga1.activities.Liga1MainActivity;
import com.zz.football.league.bra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the app as its users do, with Robolectric as the host: the backend stand-in answers, the
 * host creates Liga1Application and launches the manifest's launcher activity, and what the main
 * screen shows is printed. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestHost.start();
        final Liga1MainActivity main = TestHost.launchMain();
        // await gives up after 15 s instead of failing, so with no backend the run still prints
        // whatever the screen holds.
        boolean loaded = TestHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return TestHost.rows(main.findViewById(R.id.rankingsList)).size() > 0;
            }
        });
        System.out.println(loaded ? "== league and season loaded" : "== league or season did not load (backend down?)");
        System.out.println("stage: " + ((TextView) main.findViewById(R.id.stage_button)).getText());
        System.out.println("-- matches");
        for (String row : TestHost.rows(main.findViewById(R.id.resultsList))) System.out.println(row);
        System.out.println("-- standings");
        for (String row : TestHost.rows(main.findViewById(R.id.rankingsList))) System.out.println(row);
        System.out.println("-- scorers");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // A second wait gives the scorers list time to fill after the page switch; a timeout is
        // ignored and the list prints as it is.
        TestHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return TestHost.rows(main.findViewById(R.id.scorersList)).size() > 0;
            }
        });
        for (String row : TestHost.rows(main.findViewById(R.id.scorersList))) System.out.println(row);
        System.out.println("-- drawer");
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
        // Group and child counts come from the drawer's adapter, so groups that are not expanded
        // are printed too.
        for (int g = 0; g < drawer.getExpandableListAdapter().getGroupCount(); g++) {
            System.out.print(drawer.getExpandableListAdapter().getGroup(g) + ":");
            for (int c = 0; c < drawer.getExpandableListAdapter().getChildrenCount(g); c++) {
                // Each child view is built fresh by the adapter, with no recycled view, and
                // reduced to its visible texts joined by " | ".
                System.out.print(" [" + TestHost.texts(drawer.getExpandableListAdapter().getChildView(g, c, false, null, drawer)) + "]");
            }
            System.out.println();
        }
        // Without this, singletons and the refresh timer would carry over into a later test in the
        // same JVM.
        TestHost.reset();
    }
}
