/*
 * Computes MD5 digests as 32-char lower-case hex, either of a string's bytes in the platform
 * default charset or of a file's whole content read in 8 KB chunks. Both methods log through
 * Logger and return null when the digest can't be made. The file version also returns null when
 * reading fails.
 */
package com.prirerix.dict.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{
    public static String md5(String plainText)
    {
        try
        {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // plainText must not be null. getBytes uses the platform default charset, so non-ASCII
            // text can hash differently on platforms with different charsets.
            instance.update(plainText.getBytes());
            byte[] digest = instance.digest();

            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < digest.length; i++)
            {
                // Java bytes are signed, so adding 256 maps -1 to 255, for example, before the hex
                // conversion.
                int c = digest[i];

                if (c < 0)
                {
                    c += 256;
                }

                // toHexString drops leading zeros, so values below 16 get one in front. For
                // example, 10 becomes "0a", which keeps two digits per byte.
                if (c < 16)
                {
                    sb.append("0");
                }

                String hexString = Integer.toHexString(c);

                sb.append(hexString);
            }

            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.logError("MD5Utils", "getMd5 error", e);
        }

        return null;
    }

    /**
     * MD5 of a file's content in lower-case hex, or null when it can't be read.
     */
    public static String fileMd5(File file)
    {
        try (InputStream in = new FileInputStream(file))
        {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buffer)) > 0)
            {
                instance.update(buffer, 0, len);
            }

            StringBuilder sb = new StringBuilder();
            for (byte b : instance.digest())
            {
                // Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it to two
                // digits, matching md5's format.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (IOException | NoSuchAlgorithmException e)
        {
            Logger.logError("MD5Utils", "fileMd5 error", e);
        }

        return null;
    }
}
