/*
 * Builds a MAC-style authorization token. createToken signs a newline-joined string of the time, a
 * nonce and request details with HMAC-SHA1 keyed by the salt. random produces the nonce: it draws
 * code points from a range, keeps only accepted characters, and writes UTF-16 surrogate halves as
 * pairs.
 */
package com.xd.intl.common.net.rest;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignHelper {

    /**
     * Shared by every call; it supplies both nonce characters and the random surrogate halves in
     * random.
     */
    private static final Random random = new SecureRandom();

    /**
     * 创建 Token
     *
     * @param method HTTP.Method 类型，调用方传入
     * @param uri    HTTP.Uri 类型，调用方传入
     * @param host   服务器 IP
     * @param port   服务器端口号
     * @param appId  鉴权用的 appId
     * @param salt  鉴权用的 salt
     */
    public static String createToken(String method, String uri, String host, int port, String appId, String salt) {
        // Seconds since the epoch; the same value goes into the signed string and into the ts
        // field.
        long timestamp = System.currentTimeMillis() / 1000;
        // With 0/0 the range is 32 to 122, and the letters and numbers flags keep only A-Z, a-z
        // and 0-9, so the nonce is nine ASCII alphanumerics.
        String nonce = SignHelper.random(9, 0, 0, true, true, null, random);
        // Every field, including the last, ends in a newline, e.g. 100, abc123XYZ, GET, /api, host
        // and 443 give "100\nabc123XYZ\nGET\n/api\nhost\n443\n".
        String normalizedString = String.format(Locale.ENGLISH, "%d\n%s\n%s\n%s\n%s\n%d\n", timestamp, nonce, method, uri, host, port);

        byte[] bytes = normalizedString.getBytes(StandardCharsets.UTF_8);
        byte[] saltBytes = salt.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(saltBytes, "HmacSHA1");
        String mac = null;
        try {
            Mac instance = Mac.getInstance("HmacSHA1");
            instance.init(secretKeySpec);
            // NO_WRAP keeps the Base64 digest on one line so it can sit inside a header value.
            mac = new String(Base64.encode(instance.doFinal(bytes), Base64.NO_WRAP), StandardCharsets.UTF_8);
            mac = "MAC id=\"" + appId + "\"" +
                    ",ts=\"" + timestamp + "\"" +
                    ",nonce=\"" + nonce + "\"" +
                    ",mac=\"" + mac + "\"";
        } catch (Exception e) {
            // If the Mac cannot be created, initialised or run, mac is still null and null is
            // returned.
            e.printStackTrace();
        }

        return mac;
    }

    /**
     * Returns count characters drawn from start (inclusive) to end (exclusive); when chars is
     * non-null, the drawn number is an index into chars instead of a code point.
     */
    public static String random(final int count, final int start, final int end, final boolean letters, final boolean numbers,
                                final char[] chars, final Random random) {
        if (count == 0) {
            return "";
        } else if (count < 0) {
            throw new IllegalArgumentException("Requested random string length " + count + " is less than 0.");
        }
        int start1 = start;
        int end1 = end;
        // Start and end both 0 select the default range, space through 'z', or the whole int range
        // when neither letters nor numbers are requested.
        if (start1 == 0 && end1 == 0) {
            end1 = 'z' + 1;
            start1 = ' ';
            if (!letters && !numbers) {
                start1 = 0;
                end1 = Integer.MAX_VALUE;
            }
        }

        final char[] buffer = new char[count];
        // end must exceed start, since Random.nextInt rejects a bound of zero or less.
        final int gap = end1 - start1;

        // fill the buffer from the end; surrogate pairs take two slots
        int index = count;
        char ch;
        int rInt;
        // The loop pre-decrements index; every rejected pick does index++ so the same slot is
        // drawn again.
        while (index-- != 0) {

            rInt = random.nextInt(gap);
            rInt = rInt + start1;
            if (chars == null) {
                ch = (char) rInt;
            } else {
                ch = chars[rInt];
            }

            if (letters && Character.isLetter(ch) || numbers && Character.isDigit(ch) || !letters && !numbers) {
                // A low surrogate needs a high surrogate before it, so one is generated in the
                // preceding slot; at slot 0 there is no room, so the slot is retried.
                if (ch >= '\uDC00' && ch <= '\uDFFF') {
                    if (index == 0) {
                        index++;
                    } else {
                        buffer[index] = ch;
                        index--;
                        buffer[index] = (char) ('\uD800' + random.nextInt(128));
                    }
                } else if (ch >= '\uD800' && ch <= '\uDB7F') {
                    if (index == 0) {
                        index++;
                    } else {
                        buffer[index] = (char) ('\uDC00' + random.nextInt(128));
                        index--;
                        buffer[index] = ch;
                    }
                } else if (ch >= '\uDB80' && ch <= '\uDBFF') {
                    index++;
                } else {
                    buffer[index] = ch;
                }
            } else {
                index++;
            }
        }
        return new String(buffer);
    }

}
