package com.selteza.android.dlnaserver;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexDigest
{

    /**
     * Returns a string that is the hex representation of the SHA-1 hash of the
     * argument
     * 
     * @param input
     *            string to hash with SHA-1
     * @return hex representation of the SHA-1 hash of the input
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static String sha1Hex(String input) throws UnsupportedEncodingException,
    NoSuchAlgorithmException
    {

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes one byte per char, so input.length() equals the byte count; chars
        // outside that set are encoded as '?'.
        md.update(input.getBytes("iso-8859-1"), 0, input.length());
        byte[] sha1hash = md.digest();
        return toHex(sha1hash);
    }

    /**
     * Returns a string that is the hex representation
     * 
     * @param bytes
     *            array of bytes
     * @return string that is the hex representation
     */
    public static String toHex(byte[] bytes)
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++)
        {

            // Bytes are sign-extended to int before the shift, so the mask is needed: byte 0xAB
            // (-85) gives 0xA, printed as 'a'.
            int halfbyte = (bytes[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do
            {

                if ((0 <= halfbyte) && (halfbyte <= 9))
                {
                    buf.append((char) ('0' + halfbyte));
                }
                else
                {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = bytes[i] & 0x0F;
            } while(two_halfs++ < 1);

        }
        return buf.toString();
    }
}
