package crypto;

import app.ui.TextCodec;

// Reversible text encoding: every char becomes two hex digits of (char ^ 0xff).
public final class StringCodec {
   // Nonzero selects the alternate control paths in Md5Digest.
   static int controlFlag;

   public static String encode(String text) {
      StringBuffer result = new StringBuffer(text.length() * 2);
      for(int i = 0; i < text.length(); ++i) {
         int value = (text.charAt(i) ^ 255) & 255;
         result.append(Md5Digest.hexDigit(value >>> 4)).append(Md5Digest.hexDigit(value & 15));
      }

      return result.toString();
   }

   public static String decode(String text) {
      return TextCodec.decodeHex(text);
   }
}
