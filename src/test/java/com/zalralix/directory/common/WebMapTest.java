/*
 * WebMap's URL-encoded map self-test: a key holding '&' and '=' survives encoding and parsing.
 */
package com.zalralix.directory.common;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class WebMapTest {

    @Test
    public void selfTestFindsTheEncodedKey() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            WebMap.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString(), buf.toString().contains("foo b&=ar : biz\nbaz"));
        assertTrue(buf.toString(), buf.toString().contains("new webData : name=file%3A%2F%2Flocalhost%2FNodeReader.test2%26%26&x=y"));
    }
}
