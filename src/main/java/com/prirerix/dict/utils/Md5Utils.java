package com.prirerix.dict.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{
    public static String md5(String plainText)
    {
        try
        {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(plainText.getBytes());
            byte[] digest = instance.digest();

            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < digest.length; i++)
            {
                int c = digest[i];

                if (c < 0)
                {
                    c += 256;
                }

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
}
