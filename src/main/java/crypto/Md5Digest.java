/*
 * Computes MD5 digests and renders them as lower-case hex, with a helper that prepends a salt to a
 * string's bytes. update fills a 64-byte buffer and runs transform on each full block.
 * finishPadding appends the 0x80 marker, zero fill and the 64-bit bit count, runs the last
 * transforms and writes the four state words little-endian, and reset restores the initial
 * chaining values. Buffer, block, word array, state and counters are instance fields that all
 * these steps share, so one digest must run reset, update and finish in that order on one thread.
 * computeDigest performs that sequence under the instance lock.
 */
package crypto;

import app.ui.BufferedPanel;
import app.ui.TextCodec;

public final class Md5Digest {
   public static final int WORD_COUNT = 16;
   public static final int BLOCK_SIZE = 64;
   int[] words = new int[16];
   int[] state = new int[4];
   byte[] block = new byte[64];
   static final int BUFFER_LIMIT = 88;
   byte[] tail;
   byte[] buffer = new byte[64];
   /**
    * Counts the bytes waiting in buffer, always below 64 between calls, because a full block is
    * transformed at once.
    */
   int bufferLength;
   /**
    * Total input length in bits; finishPadding stores it as the last two words of the final block.
    */
   long bitCount;

   static int ruleI(int x, int y, int z) {
      return y ^ (x | ~z);
   }

   /**
    * Restores the standard MD5 initial chaining values and clears the counts, making the instance
    * ready for a new message.
    */
   void reset() {
      this.bitCount = 0L;
      this.bufferLength = 0;
      this.state[0] = 1732584193;
      this.state[1] = -271733879;
      this.state[2] = -1732584194;
      this.state[3] = 271733878;
   }

   static int ruleG(int x, int y, int z) {
      return y ^ z & (x ^ y);
   }

   public Md5Digest() {
      this.reset();
   }

   /**
    * Writes two hex digits per byte, high nibble first. For (byte)0xA5, which is -91, sign
    * extension gives 0xFFFFFFA5; >>> 4 then & 15 yields 10 and & 15 yields 5, so the output is
    * "a5".
    */
   public final String toHex(byte[] bytes) {
      int flag = StringCodec.controlFlag;
      StringBuffer result = new StringBuffer();
      int index = 0;
      int length = bytes.length;
      int step;
      if (flag != 0) {
         step = 0;
      } else {
         step = 1;
      }

      while(true) {
         if (step != 0) {
            if (index < length) {
               step = 0;
               continue;
            }

            if (flag == 0) {
               return result.toString();
            }
         } else {
            result.append(hexDigit(bytes[index] >>> 4 & 15)).append(hexDigit(bytes[index] & 15));
         }

         ++index;
         step = 1;
      }
   }

   /**
    * Treats the 64 buffered bytes as 16 little-endian words and mixes them into the state.
    */
   void processBlock() {
      bytesToWords(this.words, 0, this.buffer, 0, 16);
      this.transform(this.words);
   }

   /**
    * Works on the separate block array so that buffer stays untouched. Example: with 3 bytes
    * buffered, 0x80 goes at index 3, indexes 4–55 are zeroed, and words 14 and 15 carry 24 and 0.
    * With 60 bytes buffered, the marker ends at 61 and exceeds 56, so the block is zero-filled to
    * 64 and transformed, and a second block of zeros plus the length follows.
    */
   byte[] finishPadding() {
      int flag = StringCodec.controlFlag;
      int length = this.bufferLength;
      if (length != 0) {
         System.arraycopy(this.buffer, 0, this.block, 0, length);
      }

      this.block[length++] = -128;
      if (length > 56) {
         while(true) {
            if (length >= 64) {
               bytesToWords(this.words, 0, this.block, 0, 16);
               if (flag == 0) {
                  this.transform(this.words);
                  length = 0;
                  break;
               }
            }

            this.block[length++] = 0;
         }
      }

      int step;
      if (flag != 0) {
         step = 0;
      } else {
         step = 1;
      }

      while(true) {
         byte[] target;
         if (step != 0) {
            if (length < 56) {
               step = 0;
               continue;
            }

            // Only 14 words come from the block, because words 14 and 15 are reserved for the low
            // and high halves of the bit count.
            bytesToWords(this.words, 0, this.block, 0, 14);
            this.words[14] = (int)this.bitCount;
            this.words[15] = (int)(this.bitCount >>> 32);
            this.transform(this.words);
            target = new byte[16];
            if (flag == 0) {
               int offset = 0;
               int index = 0;

               while(true) {
                  // Each state word is emitted least significant byte first, giving the 16 digest
                  // bytes in the order a, b, c, d.
                  int word = this.state[index];
                  target[offset++] = (byte)word;
                  target[offset++] = (byte)(word >>> 8);
                  target[offset++] = (byte)(word >>> 16);

                  while(true) {
                     target[offset++] = (byte)(word >>> 24);
                     if (++index < 4) {
                        break;
                     }

                     if (flag == 0) {
                        return target;
                     }
                  }
               }
            }
         } else {
            target = this.block;
         }

         target[length++] = 0;
         step = 1;
      }
   }

   /**
    * The bit count is added before any copying, so bytes still buffered are already counted when
    * finishPadding runs.
    */
   void update(byte[] input, int offset, int length) {
      int flag = StringCodec.controlFlag;
      this.bitCount += length << 3;
      int step;
      if (flag != 0) {
         step = 0;
      } else {
         step = 1;
      }

      while(true) {
         int next;
         if (step != 0) {
            // Input that reaches or exceeds the free space left in buffer completes a block.
            // Example: with 10 bytes buffered and 100 new bytes, 54 are copied and transformed,
            // and the remaining 46 are buffered.
            if (length >= BLOCK_SIZE - this.bufferLength) {
               step = 0;
               continue;
            }

            next = length;
            if (flag == 0) {
               if (next > 0) {
                  System.arraycopy(input, offset, this.buffer, this.bufferLength, length);
                  this.bufferLength += length;
               }

               return;
            }
         } else {
            System.arraycopy(input, offset, this.buffer, this.bufferLength, BLOCK_SIZE - this.bufferLength);
            this.processBlock();
            // These uses of bufferLength must come before it is cleared below, because they
            // subtract the free space that the copy just filled.
            length -= BLOCK_SIZE - this.bufferLength;
            next = offset + (BLOCK_SIZE - this.bufferLength);
         }

         offset = next;
         this.bufferLength = 0;
         step = 1;
      }
   }

   static int ruleF(int x, int y, int z) {
      return z ^ x & (y ^ z);
   }

   static int stepFF(int a, int b, int c, int d, int x, int s, int t) {
      a += x + t + ruleF(b, c, d);
      // Rotates left by s: Java masks shift counts to 5 bits, so a >>> -s equals a >>> (32 - s),
      // and the rotated value is then added to b.
      return (a << s | a >>> -s) + b;
   }

   static int stepGG(int a, int b, int c, int d, int x, int s, int t) {
      a += x + t + ruleG(b, c, d);
      return (a << s | a >>> -s) + b;
   }

   static int stepHH(int a, int b, int c, int d, int x, int s, int t) {
      a += x + t + ruleH(b, c, d);
      return (a << s | a >>> -s) + b;
   }

   public final String digestHex(byte[] input) {
      return this.toHex(this.computeDigest(input));
   }

   // Salted hash: hex digest of the salt followed by the Latin-1 bytes of the text.
   public final String encode(byte[] salt, String text) {
      byte[] textBytes = TextCodec.toBytes(text);
      byte[] input = new byte[salt.length + textBytes.length];
      System.arraycopy(salt, 0, input, 0, salt.length);
      System.arraycopy(textBytes, 0, input, salt.length, textBytes.length);
      return this.digestHex(input);
   }

   /**
    * Applies the four MD5 rounds of 16 steps each, with their fixed per-step shifts and constants
    * and their own orders of reading the words. It then adds the results to the state, so the
    * state carries forward from one block to the next.
    */
   void transform(int[] x) {
      int flag = StringCodec.controlFlag;
      int a = this.state[0];
      int b = this.state[1];
      int c = this.state[2];
      int d = this.state[3];
      a = stepFF(a, b, c, d, x[0], 7, -680876936);
      d = stepFF(d, a, b, c, x[1], 12, -389564586);
      c = stepFF(c, d, a, b, x[2], 17, 606105819);
      b = stepFF(b, c, d, a, x[3], 22, -1044525330);
      a = stepFF(a, b, c, d, x[4], 7, -176418897);
      d = stepFF(d, a, b, c, x[5], 12, 1200080426);
      c = stepFF(c, d, a, b, x[6], 17, -1473231341);
      b = stepFF(b, c, d, a, x[7], 22, -45705983);
      a = stepFF(a, b, c, d, x[8], 7, 1770035416);
      d = stepFF(d, a, b, c, x[9], 12, -1958414417);
      c = stepFF(c, d, a, b, x[10], 17, -42063);
      b = stepFF(b, c, d, a, x[11], 22, -1990404162);
      a = stepFF(a, b, c, d, x[12], 7, 1804603682);
      d = stepFF(d, a, b, c, x[13], 12, -40341101);
      c = stepFF(c, d, a, b, x[14], 17, -1502002290);
      b = stepFF(b, c, d, a, x[15], 22, 1236535329);
      a = stepGG(a, b, c, d, x[1], 5, -165796510);
      d = stepGG(d, a, b, c, x[6], 9, -1069501632);
      c = stepGG(c, d, a, b, x[11], 14, 643717713);
      b = stepGG(b, c, d, a, x[0], 20, -373897302);
      a = stepGG(a, b, c, d, x[5], 5, -701558691);
      d = stepGG(d, a, b, c, x[10], 9, 38016083);
      c = stepGG(c, d, a, b, x[15], 14, -660478335);
      b = stepGG(b, c, d, a, x[4], 20, -405537848);
      a = stepGG(a, b, c, d, x[9], 5, 568446438);
      d = stepGG(d, a, b, c, x[14], 9, -1019803690);
      c = stepGG(c, d, a, b, x[3], 14, -187363961);
      b = stepGG(b, c, d, a, x[8], 20, 1163531501);
      a = stepGG(a, b, c, d, x[13], 5, -1444681467);
      d = stepGG(d, a, b, c, x[2], 9, -51403784);
      c = stepGG(c, d, a, b, x[7], 14, 1735328473);
      b = stepGG(b, c, d, a, x[12], 20, -1926607734);
      a = stepHH(a, b, c, d, x[5], 4, -378558);
      d = stepHH(d, a, b, c, x[8], 11, -2022574463);
      c = stepHH(c, d, a, b, x[11], 16, 1839030562);
      b = stepHH(b, c, d, a, x[14], 23, -35309556);
      a = stepHH(a, b, c, d, x[1], 4, -1530992060);
      d = stepHH(d, a, b, c, x[4], 11, 1272893353);
      c = stepHH(c, d, a, b, x[7], 16, -155497632);
      b = stepHH(b, c, d, a, x[10], 23, -1094730640);
      a = stepHH(a, b, c, d, x[13], 4, 681279174);
      d = stepHH(d, a, b, c, x[0], 11, -358537222);
      c = stepHH(c, d, a, b, x[3], 16, -722521979);
      b = stepHH(b, c, d, a, x[6], 23, 76029189);
      a = stepHH(a, b, c, d, x[9], 4, -640364487);
      d = stepHH(d, a, b, c, x[12], 11, -421815835);
      c = stepHH(c, d, a, b, x[15], 16, 530742520);
      b = stepHH(b, c, d, a, x[2], 23, -995338651);
      a = stepII(a, b, c, d, x[0], 6, -198630844);
      d = stepII(d, a, b, c, x[7], 10, 1126891415);
      c = stepII(c, d, a, b, x[14], 15, -1416354905);
      b = stepII(b, c, d, a, x[5], 21, -57434055);
      a = stepII(a, b, c, d, x[12], 6, 1700485571);
      d = stepII(d, a, b, c, x[3], 10, -1894986606);
      c = stepII(c, d, a, b, x[10], 15, -1051523);
      b = stepII(b, c, d, a, x[1], 21, -2054922799);
      a = stepII(a, b, c, d, x[8], 6, 1873313359);
      d = stepII(d, a, b, c, x[15], 10, -30611744);
      c = stepII(c, d, a, b, x[6], 15, -1560198380);
      b = stepII(b, c, d, a, x[13], 21, 1309151649);
      a = stepII(a, b, c, d, x[4], 6, -145523070);
      d = stepII(d, a, b, c, x[11], 10, -1120210379);
      c = stepII(c, d, a, b, x[2], 15, 718787259);
      b = stepII(b, c, d, a, x[9], 21, -343485551);
      this.state[0] += a;
      this.state[1] += b;
      this.state[2] += c;
      this.state[3] += d;
      if (BufferedPanel.panelGuard != 0) {
         StringCodec.controlFlag = flag + 1;
      }

   }

   static int ruleH(int x, int y, int z) {
      return x ^ y ^ z;
   }

   /**
    * Returns the finished digest and resets the state, so the same instance can start a new
    * message at once.
    */
   public final byte[] getDigestAndReset() {
      byte[] digest = this.finishPadding();
      this.reset();
      return digest;
   }

   static int stepII(int a, int b, int c, int d, int x, int s, int t) {
      a += x + t + ruleI(b, c, d);
      return (a << s | a >>> -s) + b;
   }

   /**
    * Synchronized because every step works on shared instance fields; callers that drive update
    * and getDigestAndReset themselves get no such protection.
    */
   public final synchronized byte[] computeDigest(byte[] input) {
      this.reset();
      this.update(input, 0, input.length);
      return this.getDigestAndReset();
   }

   /**
    * Maps 0–9 to '0'–'9' and 10–15 to 'a'–'f'; toHex only ever passes 4-bit values, so the Error
    * branch needs a caller outside that range.
    */
   static char hexDigit(int value) {
      if (value >= 10 && value <= 15) {
         return (char)(97 + (value - 10));
      } else if (value >= 0 && value <= 9) {
         return (char)(48 + value);
      } else {
         throw new Error(unscramble(""));
      }
   }

   /**
    * Packs count groups of four bytes into little-endian ints. The masks undo Java's sign
    * extension of bytes, so 0x01 0x02 0x03 0x04 gives 0x04030201, and the top byte needs no mask
    * because shifting by 24 drops the extended bits.
    */
   public static final void bytesToWords(int[] target, int targetOffset, byte[] source, int sourceOffset, int count) {
      while(count-- > 0) {
         target[targetOffset++] = source[sourceOffset++] & 255 | source[sourceOffset++] << 8 & '\uff00' | source[sourceOffset++] << 16 & 16711680 | source[sourceOffset++] << 24;
      }
   }

   /**
    * Applies the same five-key position XOR scheme as ServerLink, but with its own set of keys.
    */
   private static String unscramble(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int index = 0; index < length; ++index) {
         char current = chars[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 45;
            break;
         case 1:
            key = 108;
            break;
         case 2:
            key = 7;
            break;
         case 3:
            key = 99;
            break;
         default:
            key = 43;
         }

         chars[index] = (char)(current ^ key);
      }

      return new String(chars);
   }
}
