package com.lanvadex.fcs.client;

public class NetConnection {
   // Decodes a literal kept encoded: the character c at index i becomes (c - 1) ^ i
   public static String A_B_C_D(String encoded) {
      char[] chars = encoded.toCharArray();

      for(int index = 0; index < chars.length; ++index) {
         chars[index] = (char)((chars[index] - 1) ^ index);
      }

      return new String(chars);
   }
}
