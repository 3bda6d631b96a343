/*
 * Builds a SearchResult directly from a JSON search reply and checks the fields it fills. A second
 * case checks that a null reply keeps only the error code.
 */
package com.qihoo.video.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    @Test
    public void parsesTvAndClipItemsFromTheSearchReply() throws Exception {
        // The second argument is the error code; with a real reply it is 0 here.
        SearchResult result = new SearchResult(new JSONObject("{\"kw\":\"sea\",\"total\":2,\"data\":["
                + "{\"render\":1,\"id\":\"m1\",\"title\":\"Deep &amp; Sea\",\"cat\":1,\"uri\":\"qhvideo://a b\"},"
                + "{\"render\":0,\"title\":\"clip\",\"cat\":300}]}"), 0);
        assertEquals("sea", result.keyWord);
        assertEquals(2, result.total);
        // The raw title holds "&amp;", so this assertion pins HTML-entity unescaping of titles.
        assertEquals("Deep & Sea", result.detail[0].title);
        assertEquals("m1", result.detail[0].videoId);
        assertEquals("qhvideo://ab", result.detail[0].uri);
        // The expected value is (byte) 300, which is 44 (300 - 256), so a cat above 127 wraps
        // rather than being kept as 300.
        assertEquals((byte) 300, result.detail[1].catlog);
    }

    @Test
    public void keepsTheErrorCodeWithoutAReply() {
        // With no reply, detail stays null rather than an empty array, so callers must check for
        // null before indexing it.
        SearchResult result = new SearchResult(null, 3);
        assertEquals(3, result.errorCode);
        assertNull(result.detail);
    }
}
