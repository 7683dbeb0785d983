/*
 * Stand-in for the Content Server host's CSRF token helper, written for this project: a plain
 * stand-in that turns a ticket into the text sent as the X-CSRF-Token header (Base64 of its UTF-8
 * bytes; the host's own encryption is not rebuilt).
 */
package com.fatwire.security.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CSRFUtility
{
    public static String encrypt(String ticket)
    {
        return Base64.getEncoder().encodeToString(ticket.getBytes(StandardCharsets.UTF_8));
    }
}
