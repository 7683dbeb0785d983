/*
 * Parses and builds URL query strings such as "a=1&b=2". The result is a HashMap from each decoded
 * key to a List of decoded values, so a repeated key keeps all its values in order.
 * put(String,String) replaces a key's values with a single value, and toString encodes every pair
 * again. main runs a round trip on keys and values that contain reserved characters.
 */
package com.zalralix.directory.common;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class WebMap extends HashMap implements Map {
    
    private WebMap() {

    }

    public WebMap(String data) {
        // StringTokenizer skips empty tokens, so "a=1&&b=2" yields just two pairs.
        StringTokenizer pair_tokenizer = new StringTokenizer(data, "&");
        while (pair_tokenizer.hasMoreTokens()) {
            String pair = pair_tokenizer.nextToken();
            // Only the first two '='-separated tokens are used, and leading '=' characters are
            // skipped. For example, "=x" gives key "x" with an empty value.
            StringTokenizer keyval_tokenizer = new StringTokenizer(pair, "=");
            String key;
            if (keyval_tokenizer.hasMoreTokens()) {
                key = URLDecode(keyval_tokenizer.nextToken());
            } else {
                key = new String("");
            }
            String value;
            if (keyval_tokenizer.hasMoreTokens()) {
                value = URLDecode(keyval_tokenizer.nextToken());
            } else {
                value = new String("");
            }
            // Repeated keys accumulate: "k=1&k=2" maps k to [1, 2].
            if (!containsKey(key)) {
                List newSet = new ArrayList(1);
                newSet.add(value);
                put(key, newSet);
            } else {
                List set = (List)get(key);
                set.add(value);
            }

        }        
    }
    
    static public String URLDecode(String encodedString) {
        try {
            // Uses the single-argument decoder, which relies on the platform default encoding. Any
            // failure, such as malformed "%zz", keeps the text as given.
            return URLDecoder.decode(encodedString);
        } catch (Exception err) {
            return encodedString;
        }
    }

    static public String URLEncode(String string) {
        return URLEncoder.encode(string);
    }

    /**
     * Replaces any existing list for the key with a one-element list rather than appending as the
     * constructor does. It returns the previous List, or null.
     */
    public Object put(String key, String value) {
        List listValue = new ArrayList(1);
        listValue.add(value);
        return put(key, listValue);
    }
        
    /**
     * Every pair is followed by "&", so {a=[1,2]} gives "a=1&a=2&". Pairs follow HashMap iteration
     * order, and an empty map gives "".
     */
    public String toString() {
        String returnString = "";

        Iterator iter = this.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();

            List values = (List)this.get(key);
            for (int i=0;i<values.size();i++) {
                returnString += URLEncode(key) + "=" + URLEncode((String)values.get(i)) + "&";
            }
        }
        
        return returnString;
    }

    public static void main(String args[]) {
        String key1 = new String("name");
        String val1 = new String("file://localhost/NodeReader.test2&&");
        // A key containing '&' and '=' checks that encoding keeps it inside one pair, so get("foo
        // b&=ar") finds it after parsing.
        String key2 = new String("foo b&=ar");
        String val2 = new String("biz\nbaz");

        String newStr;

        newStr = (URLEncode(key1) +
                  "=" +
                  URLEncode(val1) +
                  "&" +
                  URLEncode(key2) +
                  "=" +
                  URLEncode(val2));

        System.out.println("Encoded test string : " + newStr);

        System.out.println("");

        WebMap data = new WebMap(newStr);

        System.out.println("WebMap to string : " + data.toString());

        System.out.println("");
        
        data.put("x","y");

        System.out.println("new webData : " + data.toString());

        List names = (List)data.get("foo b&=ar");

        System.out.println("foo b&=ar : " + names.get(0));
    }
}
