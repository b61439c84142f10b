/*
 * Hashes a string with MD5 and returns the digest as 32 uppercase hex characters, or an empty
 * string if hashing fails.
 */
package com.syridor.tools;

import java.security.MessageDigest;

public class MD5 {
    /** 
     * 生成md5 
     */  
    public static final String MD5(final String s) {  
       final char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};  
     
        try {  
            // Uses the platform default charset, so the hash depends on how non-ASCII text is
            // encoded.
            byte[] strBis = s.getBytes();  
     
            MessageDigest mdInst = MessageDigest.getInstance("MD5");  
     
            // 获得密文  
            mdInst.update(strBis);  
     
            // 把密文转换成十六进制的字符串形式  
     
            byte[] md = mdInst.digest();  
     
            int j = md.length;  
     
            char[] str = new char[j * 2];  
     
            int k = 0;  
     
            for (int i = 0; i < j; i++) {  
          
                byte byte0 = md[i];  
     
                // Each byte gives two hex digits, high nibble first; byte 0xAB (-85) sign-extends
                // to 0xFFFFFFAB, >>> 4 & 0xf yields 0xA ('A'), and & 0xf yields 0xB ('B').
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
     
                str[k++] = hexDigits[byte0 & 0xf];  
            }  
            return new String(str);  
        } catch (Exception e) {  
       	 
            e.printStackTrace();   
            // Callers get "" on failure, not an exception.
            return "";
        }  
    }  
}
