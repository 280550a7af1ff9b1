/*
 * Turns a string into the lowercase 32-character hex form of its MD5 digest; null input or a
 * digest failure gives an empty string.
 */
package com.dortaro.volley;

import java.security.MessageDigest;

public final class Md5Util {

  public static String md5(String str) {
    if (str == null) {
      return "";
    }
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(str.getBytes());
      byte[] digest = md5.digest();
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        // b & 255 maps the signed byte to 0..255; byte 10 gives "a", which the loop pads to "0a".
        String hex = Integer.toHexString(b & 255);
        while (hex.length() < 2) {
          hex = "0" + hex;
        }
        sb.append(hex);
      }
      return sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }
}
