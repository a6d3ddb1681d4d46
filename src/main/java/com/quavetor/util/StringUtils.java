/*
 * Static helpers that turn text and byte arrays into other text forms and back: removing decimal
 * escapes, writing bytes as hex or decimal, parsing hex, finding strings in arrays and naming the
 * set bits of a mask. The methods do not depend on each other, except that toHexString and
 * intFromHexString share the HEX_CHARS digit table, and bytesToHex and bytesFromHex wrap
 * toHexString and the library hex parser.
 */
package com.quavetor.util;

public class StringUtils
{
    /**
     * Convert decimal escapes (\nnn) back to the escaped characters
     */
	public static String stripEscapes(String str) {

        // index must point to a '\' character and there must be at least three characters after it, then convert these
        // three decimal digits to a char 
        int idx = str.indexOf('\\', 0);
        // The scan stops once fewer than three characters follow the backslash. For example,
        // "a\065b" has its backslash at 1 and digits 0, 6 and 5, which give 65, so the result is
        // "aAb".
        while (idx >= 0 && (idx + 3) < str.length()) {
            char c1 = str.charAt(idx + 1);
            char c2 = str.charAt(idx + 2);
            char c3 = str.charAt(idx + 3);
            if (Character.isDigit(c1) && Character.isDigit(c2) && Character.isDigit(c3)) {
                // num = {[(c1 - '0') * 10] + (c2 - '0')} * 10 + (c3 - '0')
                char c = (char)( ((((c1 - '0') * 10) + (c2 - '0')) * 10) + (c3 - '0') );
                str = str.substring(0, idx) + c + str.substring(idx + 4);
            }
            // Searching from idx + 1 skips the character just decoded, so a decoded backslash
            // (\092) never starts a new escape. A backslash not followed by three digits is left
            // as it is.
            idx = str.indexOf('\\', idx + 1);
        }
        return str;
    }
    public static final char HEX_CHARS[] = { '0', '1', '2', '3', '4', '5', '6', '7', 
                                             '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    public static final String HEX_STRING = new String(HEX_CHARS);
    public static String toHexString(byte[] bytes, String separator) {
        StringBuffer sb = new StringBuffer();
        int b1;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 maps signed bytes into 0..255, so -1 becomes 255 and is written as
            // "FF".
            b1 = ((int)bytes[i]) & 255;
            if (i > 0 && separator != null)
                sb.append(separator);
            sb.append(HEX_CHARS[b1 / 16]);
            sb.append(HEX_CHARS[b1 % 16]);
        }
        return sb.toString();
    }
    
    /**
     * Two uppercase hex digits per byte, no separator. Null gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        return bytes != null ? toHexString(bytes, null) : null;
    }

    /**
     * The inverse of bytesToHex, in either case. Null gives null; an odd length or a non-hex
     * character throws IllegalArgumentException.
     */
    public static byte[] bytesFromHex(String hex) {
        return hex != null ? java.util.HexFormat.of().parseHex(hex) : null;
    }
    
    /**
     * Digits are read from left to right in either case. For example, "1f" gives 1*16 + 15 = 31. A
     * null or empty string gives 0, and any non-hex character gives -1.
     */
    public static int intFromHexString(String hexString) {
        int number = 0;
        
        if (hexString == null) {
            return number;
        }
        
        for (int i = 0; i < hexString.length(); ++i) {
            char c = hexString.charAt(i);
            if (Character.isLowerCase(c)) {
                c = Character.toUpperCase(c);
            }
            int digit = HEX_STRING.indexOf(c);
            if (digit < 0) {
                number = -1;
                break;
            }
            number = (number * 16) + digit; 
        }
        
        return number;
    }

    public static String toDecString(byte[] bytes, String separator) {
        StringBuffer sb = new StringBuffer();
        int b1;
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are written unsigned, so -128 is written as "128".
            b1 = ((int)bytes[i]) & 255;
            if (i > 0 && separator != null)
                sb.append(separator);
            sb.append(b1);
        }
        return sb.toString();
    }

    /**
     * Returns the index of the first equal element, or -1 if there is none or the array is null. A
     * null item matches the first null element.
     */
    public static final int getArrayIndex(String[] strings, String item) {
    	int result = -1;
    	if (strings != null) {
	    	for (int i = 0; i < strings.length; ++i) {
	    		if (strings[i] == null && item == null) {
	    			result = i;
	    			break;
	    		}
	    		else if (strings[i] != null && item != null && strings[i].equals(item)) {
	    			result = i;
	    			break;
	    		}
			}
    	}
    	return result;
    }

    /**
     * Same as getArrayIndex, but compares with equalsIgnoreCase.
     */
    public static final int getArrayIndexIgnoreCase(String[] strings, String item) {
    	int result = -1;
    	if (strings != null) {
	    	for (int i = 0; i < strings.length; ++i) {
	    		if (strings[i] == null && item == null) {
	    			result = i;
	    			break;
	    		}
	    		else if (strings[i] != null && item != null && strings[i].equalsIgnoreCase(item)) {
	    			result = i;
	    			break;
	    		}
			}
    	}
    	return result;
    }

    public static final String printBitsetNames(int mask, String[] bitNames) {
    	if (bitNames == null) {
    	    throw new IllegalArgumentException();
    	}

    	if (mask == 0) {
    	    // if mask is 0, return an empty string regardless of bitNames.
    	    return "";
    	}

    	String writer = "";
    	int bit_mask = 1;
        // Walks bits 0 to 31 from low to high and joins their names with commas. A bit with no
        // name is written as its hex value, so mask 5 with names {"A"} gives "A,0x4".
        for (int bit = 0; bit < 32; ++bit,bit_mask <<= 1) {
        	if ((bit_mask & mask) != 0) {
        		if (writer.length() > 0) {
        			writer += ",";
        		}
                if (bit < bitNames.length) {
                	writer += bitNames[bit];
                }
                else {
                	writer += "0x" + Integer.toHexString(bit_mask);
                }
            }
        }

    	return writer;
    }
    
    /**
     * Has no null checks, so a null array or a null element throws NullPointerException.
     */
    public static boolean containsIgnoreCase(String[] strings, String item) {
    	for (int i = 0; i < strings.length; ++i) {
    		if (strings[i].equalsIgnoreCase(item)) {
    			return true;
    		}
    	}
    	return false;
    }
}
