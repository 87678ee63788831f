package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

public final class TextCodec {
	public static boolean osFlagA = false, osFlagB = false, osFlagC = false;
	public static boolean enabledFlag = false;
	public static boolean debugFlag = false;
	public static String encodedFour = toHex(4);
	public static final Color[] palette = { Color.black,
			new Color(0x0099ff), new Color(0x000099),
			Color.magenta, new Color(0x666666), new Color(0x00cc33),
			new Color(0x009933), new Color(0xff9900), new Color(0xff6600),
			new Color(0x990000), Color.blue, Color.red };
	public static final String[] wordList = { unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask("") };
	public static final short[] codeMap = { 0, 0, 1, 2, 3, 3, 4, 5, 6, 6, 7, 7, 8, 8,
			9, 9, 10, 10, 11, 11, 12, 12, 13, 14, 14, 15, 15, 16, 17, 18 };

	public static final String[] labelTable = { unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""), unmask("") 
	};
	
	public static final String[] stringTable = { unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""), unmask("") ,unmask(""),
			unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask("")};
	public static final short[] fontSizes = { 11, 12, 14, 16 };
	public static final String[] fontNames = { unmask(""), unmask(""), unmask(""),
			unmask(""), unmask(""), unmask(""), unmask("") , unmask("")};
	private static final short[] fontStyles = { Font.PLAIN, Font.BOLD, Font.ITALIC,
			Font.BOLD + Font.ITALIC };

	public static Font[][][] fontCache = new Font[fontNames.length][fontStyles.length]
			[fontSizes.length];

	final static char[][] charPairs = {};

	static Hashtable lowerMap, foldMap, latinMap;

	public static boolean[] toBits(String str) {
		boolean[] result = null;
			int numberOfBits = str.length() * 8;
			int int32 = packInt(str);
			result = new boolean[numberOfBits];
			for (int i = 0; i < numberOfBits; i++)
				result[i] = ((int32 >> (numberOfBits - 1 - i)) & 0x1) == 1;
		return result;
	}

	public TextCodec() {
		if (fontCache == null)
			fontCache = new Font[fontNames.length][fontStyles.length]
					[fontSizes.length];
		
		try {
			String v1 = System.getProperty(unmask(""));
			if (v1 != null)
				osFlagA = v1.equals(unmask(""));
			String v2 = System.getProperty(unmask(""));
			if (v2 != null)
				osFlagB = v2.startsWith(unmask(""));
			String v3 = System.getProperty(unmask(""));
			if (v3 != null)
				osFlagC = v3.startsWith(unmask(""))
						|| v3.startsWith(unmask(""));
		} catch (Exception e) {
		}
		
		if (lowerMap == null) {
			lowerMap = new Hashtable();
			for (short i = 0; i < charPairs.length; i++)
				lowerMap.put(new Character(charPairs[i][1]), new Character(charPairs[i][0]));
		}
		
		if (foldMap == null) {
			foldMap = new Hashtable();
			for (short i = 0; i < charPairs.length; i++) {
				Character ch1 = new Character(charPairs[i][1]);
				for (short j = 2; j < charPairs[i].length; j++)
					foldMap.put(new Character(charPairs[i][j]), ch1);
			}
		}
		
		if (latinMap == null) {
			latinMap = new Hashtable();
			for (short i = 0; i < charPairs.length; i++)
				latinMap.put(new Character(charPairs[i][1]), new Character(charPairs[i][2]));
		}
	}

	public static String fixDiacritics(String input) {
		for (int i = 0; i < input.length() - 1; i++) {
			if ((byte) input.charAt(i) == (byte) 197) {
				if ((byte) input.charAt(i + 1) == (byte) 130)
					input = input.substring(0, i) + '\u0142' + input.substring(i + 2);
				else if ((byte) input.charAt(i + 1) == (byte) 155)
					input = input.substring(0, i) + '\u015b' + input.substring(i + 2);
				else if ((byte) input.charAt(i + 1) == (byte) 132)
					input = input.substring(0, i) + '\u0144' + input.substring(i + 2);
			}
			if ((byte) input.charAt(i) == (byte) 196) {
				if ((byte) input.charAt(i + 1) == (byte) 135)
					input = input.substring(0, i) + '\u0107' + input.substring(i + 2);
			}
			if ((byte) input.charAt(i) == (byte) 195) {
				if ((byte) input.charAt(i + 1) == (byte) 179)
					input = input.substring(0, i) + '\u00f3' + input.substring(i + 2);
			}
		}
		return input;
	}

	public static void printPair(String key, String value) {
		System.out.print(key + unmask(""));
		if (value != null) {
			int i = 0;
			while (i < value.length() && i < 30) {
				int value0 = (byte) value.charAt(i);
				System.out.print(value0 +  unmask(""));
				++i;
			}
		}
		System.out.println("");
	}

	public static String decodeHex(String input) {
		StringBuffer resultBuffer = new StringBuffer(input.length() / 2);
		try {
			for (int i = 0; i < input.length(); i += 2)
				resultBuffer.append((char) (Integer.parseInt(input.substring(i, i + 2), 16) ^ 
						0xff));
		} catch (Exception exception1) {
		}
		return resultBuffer.toString();
	}

	// Drops the colour, style, font and link codes (each with its argument) and '\b'; image names stay.
	public static String stripCodes(String input) {
		StringBuffer resultBuffer = new StringBuffer(input.length());
		int i = 0;
		while (i < input.length()) {
			char ch = input.charAt(i);
			if (ch == '\u0001' || ch == '\u0002' || ch == '\u0003' || ch == '\u0006') {
				i += 2;
			} else {
				if (ch != '\b')
					resultBuffer.append(ch);
				++i;
			}
		}
		return resultBuffer.toString();
	}

	public static byte[] toBytes(String src) {
		byte[] resultBytes = new byte[src.length()];
		int i = 0;
		while (i < resultBytes.length) {
			resultBytes[i] = (byte) src.charAt(i);
			++i;
		}
		return resultBytes;
	}
	
	public static void writeAt(String data, byte[] buffer, int offset) {
		int i = 0;
		while (i < data.length()) {
			buffer[i + offset] = (byte) data.charAt(i);
			++i;
		}
	}

	public static String[] split(String input, char delimiter) {
		
		int i = 0;
		int startIdx = 0;
		int endIdx = -1;
		
		final int delimiterCount = countChar(input, delimiter);
		String[] retValue = new String[1+delimiterCount];

		while (i < retValue.length) {
			startIdx = endIdx + 1;
			endIdx = input.indexOf(delimiter, startIdx);
			if (endIdx < 0)
				endIdx = input.length();
			retValue[i] = input.substring(startIdx, endIdx);
			++i;
		}
		
		return retValue;
	}

	// Draws a two-pixel 3D border; the flag swaps the light and dark edges.
	public static void drawBevel(Graphics g, int x, int y, int w, int h, boolean raised) {
		
		if (raised) {
			g.setColor(Color.white);
		} else {
			g.setColor(Color.black);
		}
		g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
		g.drawLine(x + 1, y, x + 1, y + h - 1);

		if (raised) {
			g.setColor(Color.gray);
		} else {
			g.setColor(Color.lightGray);
		}
		g.drawLine(x + 1, y + h - 2, x + w - 1, y + h - 2);
		g.drawLine(x + w - 2, y, x + w - 2, y + h - 1);

		if (raised) {
			g.setColor(Color.black);
		} else {
			g.setColor(Color.white);
		}
		g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);

		if (raised) {
			g.setColor(Color.lightGray);
		} else {
			g.setColor(Color.gray);
		}
		g.drawLine(x, y, x, y + h - 2);
		g.drawLine(x, y, x + w - 2, y);
	}

	public static int indexOfChar(char[] src, char ch, int start, int end) {
		int index = start;
		while ((index < end) && (src[index] != ch)) ++index;
		return (index < end) ? index : -1;
	}

	public static Font getFont(int fontIdx, int style, int sizeIdx) {
		if (fontCache[fontIdx][style][sizeIdx] == null) {
			fontCache[fontIdx][style][sizeIdx] = new Font(fontNames[fontIdx], fontStyles[style], 
					fontSizes[sizeIdx]);
		}
		return fontCache[fontIdx][style][sizeIdx];
	}

	public static int countChar(String src, char ch) {
		int n = 0;
		int i = 0;
		while (i < src.length()) {
			if (src.charAt(i) == ch)
				++n;
			++i;
		}
		return n;
	}

	public static String fromBytes(byte[] buffer) {
		return bytesToString(buffer, 0, buffer.length);
	}

	public static String bytesToString(byte[] buffer, int start, int length) {
		StringBuffer resultBuffer = new StringBuffer(length);
		int i = start;
		while (i < start + length) {
			if (buffer[i] < 0) {
				resultBuffer.append((char) (256 + buffer[i]));
			} else {
				resultBuffer.append((char) buffer[i]);
			}
			++i;
		}
		return resultBuffer.toString();
	}

	public static char toLowerMapped(char ch) {
		char retCharacter = ch;
		Character mappedChar;
			if ((ch > '@') && (ch < '[')) {
				retCharacter = (char) (ch + 32);
			} else {
				mappedChar = (Character) lowerMap.get(new Character(ch));
				if (mappedChar != null)
					retCharacter = mappedChar.charValue();
				if ((retCharacter > '@') && (retCharacter < '['))
					retCharacter = (char) (retCharacter + 32);
			}
		return retCharacter;
	}

	public static int measureWidth(FontMetrics fontMetrics, char[] buffer, int start, int end) {
		int totalWidth = 0;
		int i = start;
		while (i < end) {
			totalWidth += fontMetrics.charWidth(buffer[i]);
			++i;
		}
		return totalWidth;
	}

	static char mapLatin(char ch) {
		if (ch < 0x0104) return ch;

		final Character mappedChar = (Character) latinMap.get(new Character(ch));

		return (mappedChar != null) ? mappedChar.charValue() : ch;
	}

	public static String toLatinText(final String input) {
		final StringBuffer outputBuffer = new StringBuffer(input);
		int i = 0;
		while (i < input.length()) {
			char currentChar = input.charAt(i);
			if (currentChar >= 0x0104) {
				currentChar = mapLatin(input.charAt(i));
				outputBuffer.setCharAt(i, currentChar);
			}
			++i;
		}
		return outputBuffer.toString();
	}

	public static byte[] decodeBlock(String input) {

		final int[] blockPattern = {};
		final byte[] inputBlock = toBytes(input);
		final byte[] outputBlock = new byte[8];

		if (inputBlock.length != 16)
			return outputBlock;

		int i = 0;
		while (true) {
			outputBlock[i] = (byte) (inputBlock[blockPattern[i++]] ^ 68);
												
			if (i < 8)
				continue;
			
			break;
		}
		
		return outputBlock;
	}

	public static int lastIndexOfChar(char[] src, char ch, int start) {
		int i = start;
		while ((i >= 0) && (src[i] != ch))
			--i;
		return i;
	}

	public static String toHex(int value) {
		return toHexBytes(value, 2);
	}

	public static String toHexBytes(int value, int numberOfBytes) {
		StringBuffer resultBuffer = new StringBuffer(numberOfBytes);
		int i = 0;
		while (i < numberOfBytes) {
			resultBuffer.append((char) (byte) ((value >> (8 * i)) & 0xff));
			++i;
		}
		return resultBuffer.toString();
	}

	public static int packInt(String str) {
		return packBytes(str, 0, str.length());
	}

	public static int packBytes(String str, int start, int length) {
		int result = 0;
		if (length > 4) {
			length = 4;
		}
		int i = 0;
		while (i < length) {
			result |= ((int) str.charAt(i + start) & 0xff) << (8 * i);
			++i;
		}
		return result;
	}

	public static void printAscii(String input) {
		int i = 0;
		while (i < input.length()) {
			if (input.charAt(i) < ' ' || input.charAt(i) > '~') {
				System.out.print(""
						+ (int) input.charAt(i) + "");
			} else {
				System.out.print("" + input.charAt(i));
			}
			++i;
		}
		System.out.println("");
	}

	static int charCode(int code) {

		int retCode = 2 * code;

		if (code > '@' && code < '[')
			retCode = 2 * (code + 32);
		else if (code < 0x104) {
			retCode = 2 * code;
		} else {
			Character mappedChar = (Character) lowerMap.get(new Character((char) code));
			if (mappedChar != null) {
				retCode = 2 * mappedChar.charValue() + 1;
			}
		}

		return retCode;
	}

	static char mapUpper(char ch) {
		if (ch < 0x008c) return ch;

		final Character mappedCharacter = (Character) foldMap.get(new Character(ch));

		return (mappedCharacter != null) ? mappedCharacter.charValue() : ch;
	}

	public static String mapChars(final String input) {
		final StringBuffer outputBuffer = new StringBuffer(input);
		int i = 0;
		while (i < input.length()) {
			if (!(((input.charAt(i) >= 'a') && (input.charAt(i) <= 'z'))
					|| ((input.charAt(i) >= 'A') && (input.charAt(i) <= 'Z'))))
				outputBuffer.setCharAt(i, mapUpper(input.charAt(i)));
			++i;
		}
		return outputBuffer.toString();
	}

	public static char xorChars(char ch1, char ch2) {
		int result = (byte) (ch1) ^ (byte) (ch2 ^ 0x58);
		if (result < 0)
			return (char) (256 + (byte) result);
		return (char) (byte) result;
	}

	public static String xorWithKey(String input, String key) {
		if (key == null || key.length() == 0)
			return input;

		int index = 0;
		int mask = 88;
		byte[] keyBytes = toBytes(key);
		byte[] dataBytes = toBytes(input);
		int i = 0;

		while (i < keyBytes.length) {
			keyBytes[i] = (byte) (keyBytes[i] ^ mask);
			++i;
		}

		i = 0;
		while (i < dataBytes.length) {
			dataBytes[i] = (byte) (dataBytes[i] ^ keyBytes[index++]);
			if (index == keyBytes.length)
				index = 0;
			++i;
		}

		return fromBytes(dataBytes);
	}

	public static int compareKeys(String key1, String key2) {

		int compareResult;
		int charCodeKey1 = 0;
		int charCodeKey2 = 0;
		boolean key1NotLonger = key1.length() > key2.length() ? false : true;
		int minKeyLength, i;

		minKeyLength = key1NotLonger ? key1.length() : key2.length();

		i = 0;
		while (i < minKeyLength) {
			charCodeKey1 = charCode((int) key1.charAt(i));
			charCodeKey2 = charCode((int) key2.charAt(i));
			if (charCodeKey1 < charCodeKey2)
				return 1;
			if (charCodeKey1 > charCodeKey2)
				return -1;
			++i;
		}

		if (key1.length() == key2.length())
			compareResult = 0;
		else if (key1NotLonger)
			compareResult = 1;
		else
			compareResult = -1;
		return compareResult;
	}
	
	// Reverses the per-character XOR masking of embedded string literals.
	private static String unmask(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int slot = i % 5;
			int key = slot == 0 ? 43 : slot == 1 ? 32 : slot == 2 ? 93 : slot == 3 ? 51 : 35;
			chars[i] ^= key;
		}
		return new String(chars);
	}
}
