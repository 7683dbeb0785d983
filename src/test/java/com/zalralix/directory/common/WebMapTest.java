/*
 * WebMap's URL-encoded map self-test: a key holding '&' and '=' survives encoding and parsing.
 */
package com.zalralix.directory.common;

import static org.junit.Assert.*;

import com.zalralix.commerceengine.CommerceEngineJobsTest;

import org.junit.Test;

public class WebMapTest {

    @Test
    public void selfTestFindsTheEncodedKey() throws Exception {
        String out = CommerceEngineJobsTest.output(() -> WebMap.main(new String[0]));
        // The decoded key "foo b&=ar" keeps its '&' and '=', so encoding and parsing round-trip
        // them.
        assertTrue(out, out.contains("foo b&=ar : biz\nbaz"));
        assertTrue(out, out.contains("new webData : name=file%3A%2F%2Flocalhost%2FNodeReader.test2%26%26&x=y"));
    }

    @Test
    public void malformedEscapeKeepsItsText() {
        // "100%" has a '%' with no two hex digits after it. Parsing keeps it as literal text, and
        // toString encodes it again as %25.
        WebMap map = new WebMap("discount=100%&a=1");
        assertEquals("[100%]", map.get("discount").toString());
        assertTrue(map.toString(), map.toString().contains("discount=100%25&"));
    }
}
