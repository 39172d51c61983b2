/*
 * Computes the MD5 of a file's bytes, read in 64 KiB chunks, as 32 lower-case hex digits; a read
 * error or a missing MD5 provider yields null rather than an exception.
 */
package com.zenlelix.frontend;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * Lower-case hex MD5 of the file, as the patch record's PatchHash holds it; null when the file cannot be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            // %032x keeps leading zeros: signum 1 reads the digest as unsigned, and a digest
            // starting with a zero byte would otherwise print fewer than 32 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
