/*
 * Authenticates DispatchManager requests between nodes with an HMAC-SHA256 signature over a
 * length-prefixed canonical string. The string covers the timestamp, nonce, request name and
 * commands. The sending side adds four headers with addAuthenticationHeaders. The receiving side
 * checks with authenticate that the headers are present and that the key id matches. It then
 * checks the timestamp window and nonce format, compares the signature, and records the nonce so
 * it cannot be used twice. Setting the mode property to "legacy" turns both sides off.
 */
package com.zalralix.Batch;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.FormPoster;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

final class DispatchManagerSecurity
{
    static final String MODE_PROPERTY = "cs.dispatchmanager.nodeAuth.mode";
    static final String KEY_ID_PROPERTY = "cs.dispatchmanager.nodeAuth.keyId";
    static final String SECRET_PROPERTY = "cs.dispatchmanager.nodeAuth.sharedSecret";
    private static final String MODE_LEGACY = "legacy";
    private static final String HEADER_KEY_ID = "X-DispatchManager-Key-Id";
    private static final String HEADER_TIMESTAMP = "X-DispatchManager-Timestamp";
    private static final String HEADER_NONCE = "X-DispatchManager-Nonce";
    private static final String HEADER_SIGNATURE = "X-DispatchManager-Signature";
    /**
     * Five minutes (300000 ms): both the allowed timestamp skew and how long a used nonce is kept.
     */
    private static final long MAX_AGE_MILLIS = 5L * 60L * 1000L;
    /**
     * Upper bound on remembered nonces, which keeps the table from growing without limit.
     */
    private static final int MAX_NONCES = 10000;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Nonces already accepted, mapped to when they were accepted; only the synchronized
     * rememberNonce touches this map.
     */
    private static final Map<String, Long> usedNonces = new HashMap<>();

    private DispatchManagerSecurity()
    {}

    /**
     * Checks are ordered from cheap to costly: header presence, key id, timestamp and nonce
     * format, then the HMAC, then nonce recording. Any failure returns false.
     */
    static boolean authenticate(HttpServletRequest request)
    {
        if (isLegacyMode())
            return true;

        String keyId = request.getHeader(HEADER_KEY_ID);
        String timestamp = request.getHeader(HEADER_TIMESTAMP);
        String nonce = request.getHeader(HEADER_NONCE);
        String signature = request.getHeader(HEADER_SIGNATURE);
        String configuredKeyId = property(KEY_ID_PROPERTY, null);
        String secret = property(SECRET_PROPERTY, null);
        if (isEmpty(keyId) || isEmpty(timestamp) || isEmpty(nonce) || isEmpty(signature))
            return false;
        // A missing key id or secret in configuration rejects every request rather than accepting
        // unsigned ones.
        if (isEmpty(configuredKeyId) || isEmpty(secret) || !configuredKeyId.equals(keyId))
            return false;
        if (!isFresh(timestamp) || !isValidNonce(nonce))
            return false;

        try
        {
            // The expected signature is rebuilt from the received parameters, so the request name
            // and commands must match exactly what the sender signed.
            byte[] expected = sign(secret, canonical(request.getParameter("RequestName"),
                    request.getParameterValues("RequestCommand"), timestamp, nonce));
            // Malformed Base64 throws here and ends in the catch below, which returns false.
            byte[] supplied = Base64.getDecoder().decode(signature);
            if (!MessageDigest.isEqual(expected, supplied))
                return false;
            // The nonce is recorded only after the signature matches. A repeated nonce therefore
            // fails on its second use even with a valid signature.
            return rememberNonce(nonce);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Sending side: signs the request name and commands and attaches the key id, timestamp, nonce
     * and signature as headers on the poster.
     */
    static void addAuthenticationHeaders(FormPoster poster, String requestName, String[] commands)
    {
        if (isLegacyMode())
            return;

        String keyId = property(KEY_ID_PROPERTY, null);
        String secret = property(SECRET_PROPERTY, null);
        // Throws rather than sending a request that the receiving side would reject.
        if (isEmpty(keyId) || isEmpty(secret))
            throw new IllegalStateException("DispatchManager node authentication is not configured");

        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = newNonce();
        try
        {
            String signature = Base64.getEncoder().encodeToString(
                    sign(secret, canonical(requestName, commands, timestamp, nonce)));
            FTValList headers = new FTValList();
            headers.setValString(HEADER_KEY_ID, keyId);
            headers.setValString(HEADER_TIMESTAMP, timestamp);
            headers.setValString(HEADER_NONCE, nonce);
            headers.setValString(HEADER_SIGNATURE, signature);
            poster.setHeaderInformation(headers);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Unable to sign DispatchManager request", e);
        }
    }

    private static boolean isLegacyMode()
    {
        // Any mode other than "legacy", compared without case, keeps signing on; a missing
        // property means "hmac".
        String mode = property(MODE_PROPERTY, "hmac");
        return MODE_LEGACY.equalsIgnoreCase(mode);
    }

    private static String property(String name, String defaultValue)
    {
        try
        {
            // Reads the property through a new ICS context each time; any failure returns the
            // default.
            ICS ics = Factory.newCS();
            String value = ics.GetProperty(name);
            return value == null ? defaultValue : value;
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Builds, for example, "DispatchManager\nGET\n4:1000\n4:abcd\n4:job7\n1\n6:Status\n" for
     * timestamp "1000", nonce "abcd", name "job7" and commands {"Status"}. The length prefixes
     * keep field boundaries unambiguous.
     */
    private static String canonical(String requestName, String[] commands,
            String timestamp, String nonce)
    {
        StringBuffer value = new StringBuffer();
        value.append("DispatchManager\nGET\n");
        append(value, timestamp);
        append(value, nonce);
        append(value, requestName);

        // The command count is signed too, so adding or dropping a command changes the signature;
        // a null array counts as 0.
        int count = commands == null ? 0 : commands.length;
        value.append(count).append('\n');
        for (int i = 0; i < count; i++)
            append(value, commands[i]);
        return value.toString();
    }

    private static void append(StringBuffer value, String input)
    {
        // Null is written as an empty field, so a null and an empty value sign the same way.
        String safe = input == null ? "" : input;
        value.append(safe.length()).append(':').append(safe).append('\n');
    }

    private static byte[] sign(String secret, String value) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA256"));
        return mac.doFinal(value.getBytes(UTF8));
    }

    private static boolean isFresh(String timestamp)
    {
        try
        {
            // The absolute difference accepts clocks that are ahead as well as behind: a timestamp
            // 4 minutes in the future passes, and one 6 minutes old fails.
            long age = Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp));
            return age <= MAX_AGE_MILLIS;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    private static boolean isValidNonce(String nonce)
    {
        // Requires 16 to 256 characters from the URL-safe Base64 alphabet; newNonce always yields
        // 32 such characters.
        return nonce.length() >= 16 && nonce.length() <= 256 && nonce.matches("[A-Za-z0-9_-]+$");
    }

    private static synchronized boolean rememberNonce(String nonce)
    {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> it = usedNonces.entrySet().iterator();
        while (it.hasNext())
        {
            // Entries older than the window are dropped first, because a stale nonce would already
            // fail the timestamp check.
            if (now - it.next().getValue().longValue() > MAX_AGE_MILLIS)
                it.remove();
        }
        // When the table is full of recent nonces, new requests are refused until entries age out.
        if (usedNonces.containsKey(nonce) || usedNonces.size() >= MAX_NONCES)
            return false;
        usedNonces.put(nonce, now);
        return true;
    }

    private static String newNonce()
    {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        // 24 random bytes encode to exactly 32 characters without padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }
}
