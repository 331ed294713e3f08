/*
 * Checks how CachedJsonRequest turns a network response into a parsed result and a cache entry.
 * The parse helper gives each request a response with a chosen Cache-Control header. The test then
 * compares the entry's ttl and softTtl against the clock read before and after parsing.
 */
package com.renvato.liga1.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renvato.liga1.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CachedJsonRequestTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    private static Response<?> parse(int method, String cacheControl, byte[] body) {
        NetworkResponse response = new NetworkResponse(body, Collections.singletonMap("Cache-Control", cacheControl));
        // The last argument, 60, is the cache lifetime in seconds that the GET assertions expect:
        // ttl falls between before + 60000 and after + 60000 milliseconds.
        return new CachedJsonRequest(method, "http://v1.league.example/x", "{}", null, null, 60).parseNetworkResponse(response);
    }

    @Test
    public void getResponsesStayFreshForCacheSecondsOthersFollowTheirHeaders() {
        byte[] body = "{\"id\":37}".getBytes();
        // Reading the clock on both sides of the parses bounds any ttl computed from the current
        // time, so no fixed clock is needed.
        long before = System.currentTimeMillis();
        Response<?> noCache = parse(Request.Method.GET, "no-cache", body);
        Response<?> longer = parse(Request.Method.GET, "max-age=3600", body);
        long after = System.currentTimeMillis();
        assertEquals("{\"id\":37}", noCache.result);
        assertArrayEquals(body, noCache.cacheEntry.data);
        for (Response<?> response : new Response<?>[] { noCache, longer }) {
            assertTrue(response.cacheEntry.ttl >= before + 60000 && response.cacheEntry.ttl <= after + 60000);
            // For GET requests softTtl equals ttl, and a max-age of 3600 in the header still
            // yields the 60-second entry.
            assertEquals(response.cacheEntry.ttl, response.cacheEntry.softTtl);
        }

        // the app's own requests are POSTs: their entry follows the response headers
        Response<?> post = parse(Request.Method.POST, "max-age=3600", body);
        assertEquals("{\"id\":37}", post.result);
        assertTrue(post.cacheEntry.ttl >= before + 3600000);
        assertNull(parse(Request.Method.POST, "no-cache", body).cacheEntry);
    }
}
