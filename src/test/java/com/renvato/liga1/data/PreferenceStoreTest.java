/*
 * Checks that PreferenceStore keeps objects and flags across instances. Objects come back from
 * string keys as new copies with the same values. A value that cannot be stored, or that has the
 * wrong type, reads back as null. Flags start from fixed defaults, and values written before
 * TestHost.reset are read by the fresh instance afterwards.
 */
package com.renvato.liga1.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.model.League;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void objectsRoundTripAndUnreadableValuesReadAsNull() throws Exception {
        PreferenceStore store = PreferenceStore.getInstance();
        League league = new League(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/league-37.json")), "UTF-8")));
        store.putObject("current_league", league);
        League back = (League) store.getObject("current_league");
        // getObject returns a League rebuilt from storage, not the instance that was put in, yet
        // its name and both seasons survive.
        assertNotSame(league, back);
        assertEquals("Liga 1", back.getName());
        assertEquals(2, back.getSeasons().size());
        assertEquals("Liga 1 2026/27", back.getSeasons().get(1).getLeagueName());

        // an object that cannot be serialized replaces the stored one with nothing
        store.putObject("current_league", new ArrayList<Object>(Collections.singletonList(new Object())));
        assertNull(store.getObject("current_league"));
        // A String under the rounds-changed key is not the list getRoundsChanged expects, so it
        // reads as null instead of failing.
        store.putObject("num_of_rounds_changed", "not a list");
        assertNull(store.getRoundsChanged());
    }

    @Test
    public void flagsHaveTheirDefaultsAndKeepStoredValues() throws Exception {
        PreferenceStore store = PreferenceStore.getInstance();
        // A fresh store has first-free and rating on, ads-free and notifications off, no favorite
        // team, and a last check time of 0.
        assertTrue(store.isFirstFree());
        assertTrue(store.isRatingEnabled());
        assertFalse(store.isAdsFree() || store.isNotificationsSet() || store.isFavoriteTeam(3));
        assertEquals(0, store.getLastCheckTime());

        store.setFirstFree(false);
        store.setAdsFree(true);
        store.setNotificationsSet(true);
        store.setFavoriteTeam(3, true);
        store.setLastCheckTime(1234L);
        // The instance obtained after reset can only see these values if they were written through
        // to storage.
        TestHost.reset();
        store = PreferenceStore.getInstance();
        assertFalse(store.isFirstFree());
        assertTrue(store.isAdsFree());
        assertTrue(store.isNotificationsSet());
        assertTrue(store.isFavoriteTeam(3));
        assertFalse(store.isFavoriteTeam(2));
        assertEquals(1234L, store.getLastCheckTime());
    }
}
