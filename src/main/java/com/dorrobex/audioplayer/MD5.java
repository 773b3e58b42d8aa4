/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. Null or empty
 * input, and any failure, return the input unchanged.
 */
package com.dorrobex.audioplayer;

import java.security.MessageDigest;

public class MD5 {

    public static String Md5(String plainText) {
        if (plainText == null || plainText.equals("")) {
            return plainText;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            char[] table = {   //定义0-15的hex解码表
                    '0', '1', '2', '3', '4',
                    '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e',
                    'f'               };

            byte[] buffer = md.digest(plainText.getBytes("UTF8")); //使用utf-8编码
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < buffer.length; i++) {   //对每个字节进行转换
                // High nibble first, then low: for example the byte 0xAB is 171, giving table[10]
                // 'a' and table[11] 'b'.
                sb.append(table[(buffer[i] & 0xFF) / 0x10]);
                sb.append(table[(buffer[i] & 0xFF) % 0x10]);
            }
            return sb.toString();
        } catch (Exception e) {
            return plainText;
        }
    }
}
