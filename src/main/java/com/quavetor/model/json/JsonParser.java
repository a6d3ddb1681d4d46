/*
 * Recursive-descent JSON parser that builds trees of JsonObject, JsonArray, JsonString,
 * JsonNumber, JsonBoolean and JsonNull. One ParseInfo window over the input acts as the shared
 * cursor: each parse method reads at index 0 and advances the window past what it consumed.
 * parseElement skips whitespace around each value, so the caller finds the next structural
 * character at index 0. Running past the end of input raises a ParseException from codePointAt,
 * and parse rejects any input left after the top-level value.
 */
package com.quavetor.model.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonParser
{
    /**
     * CharSequence view of str from mOffset up to the absolute index mLength; offsetBy moves the
     * start, so length, charAt and subSequence all count from the unread remainder.
     */
    private static class ParseInfo implements CharSequence
    {
        public ParseInfo(String str) { this(str, 0, str.length()); }
        /**
         * mLength holds an absolute end index, not a length: offset 2 and length 5 over a
         * 10-character string give mLength 7, and length() then returns 5.
         */
        public ParseInfo(String str, int offset, int length) {
            if(offset > str.length() || length > (str.length() - offset) )
                throw new StringIndexOutOfBoundsException();
            
            mStr = str;
            mOffset = offset;
            mLength = mOffset + length;
        }
        /**
         * A read at or past the end throws ParseException rather than an index exception, which is
         * how truncated input such as {"a": is reported; the error offset here is relative to the
         * window.
         */
        public int codePointAt(int offset) throws ParseException
        {
            if(mOffset + offset < mLength)
            {
                return mStr.codePointAt(mOffset + offset);
            }
            else
            {
                throw new ParseException("Parsing not complete",offset);
            }
        }

        @Override
        public int length() { return mLength - mOffset; }

        /** True when the unread input starts with keyword; shorter input does not match. */
        public boolean startsWith(String keyword)
        {
            return length() >= keyword.length() && mStr.startsWith(keyword, mOffset);
        }

        @Override
        public char charAt(int index) { return mStr.charAt(mOffset + index); }

        @Override
        public CharSequence subSequence(int start, int end)
        {
            start += mOffset;
            end += mOffset;
            return new ParseInfo(mStr,start,end - start);
        }
        
        /**
         * There is no bounds check; every caller advances only by a count it has just read or
         * checked.
         */
        public void offsetBy(int offset)
        {
            mOffset += offset;
        }
        
        @Override
        public String toString()
        {
            return mStr.substring(mOffset,mLength);
        }

        private String mStr;
        private int mOffset;
        private int mLength;
    }
    
    
    /**
     * Example: "1 2" parses 1, skips the space, finds 2 left over and throws at offset 2. Empty or
     * all-whitespace input fails at the first read in parseElementInner.
     */
    public static JsonElement parse(String str) throws ParseException
    {
        if(str == null)
            throw new NullPointerException("String to parse was null");
        
        ParseInfo parseInfo = new ParseInfo(str);
        JsonElement json = parseElement(parseInfo);
        if(parseInfo.length() > 0)
            throw new ParseException("Invalid token at offset", parseInfo.mOffset);
        return json;
    }
    /**
     * Line terminators are dropped rather than replaced by spaces, and bytes are decoded with the
     * platform default charset; closing the reader in finally also closes the stream.
     */
    public static JsonElement parse(InputStream issuesFile) throws IOException, ParseException
    {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(issuesFile));
        String        line = null;
        StringBuilder out  = new StringBuilder();

        try
        {
            while ((line = reader.readLine()) != null)
               out.append(line);
        }
        finally
        {
            reader.close();
        }
        return parse(out.toString());
    }
    
    
    private static JsonElement parseElement(ParseInfo parseInfo) throws ParseException
    {
        skipWhitespace(parseInfo);
        JsonElement value = parseElementInner(parseInfo);
        skipWhitespace(parseInfo);
        return value;
    }
    /**
     * Skips JSON's four whitespace characters. break only leaves the switch, so setting length to
     * offset is what ends the loop, and length then holds the count to skip. Example: "  x" stops
     * with offset 2 and length 2, while "   " ends with offset and length both 3.
     */
    private static void skipWhitespace(ParseInfo parseInfo) throws ParseException
    {
        int length = parseInfo.length();
        int offset = 0;
        while(offset < length)
        {
            int codepoint = parseInfo.codePointAt(offset);
            switch(codepoint)
            {
                case 0x09:
                case 0x0a:
                case 0x0d:
                case 0x20:
                    offset += Character.charCount(codepoint);
                    continue;
                default:
                    length = offset;
                    break;
            }
        }
        parseInfo.offsetBy(length);
    }
    private static JsonElement parseElementInner(ParseInfo parseInfo) throws ParseException
    {
        // Dispatch looks at the first character only. A keyword must match in full, so "tru"
        // throws, and anything after a keyword is left for the caller to reject.
        int codepoint = parseInfo.codePointAt(0);
        switch(codepoint)
        {
            case '{':
                return parseObject(parseInfo);
            case '[':
                return parseArray(parseInfo);
            case '"':
                return new JsonString(parseString(parseInfo));
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '-':
                return new JsonNumber(parseNumber(parseInfo));
            case 't':
                if(parseInfo.startsWith(KEYWORD_TRUE))
                {
                    parseInfo.offsetBy(KEYWORD_TRUE.length());
                    return new JsonBoolean(true);
                }
                else
                {
                    throw new ParseException("Invalid token at offset", parseInfo.mOffset);
                }
            case 'f':
                if(parseInfo.startsWith(KEYWORD_FALSE))
                {
                    parseInfo.offsetBy(KEYWORD_FALSE.length());
                    return new JsonBoolean(false);
                }
                else
                {
                    throw new ParseException("Invalid token at offset", parseInfo.mOffset);
                }
            case 'n':
                if(parseInfo.startsWith(KEYWORD_NULL))
                {
                    parseInfo.offsetBy(KEYWORD_NULL.length());
                    return JsonNull.VALUE;
                }
                else
                {
                    throw new ParseException("Invalid token at offset", parseInfo.mOffset);
                }
                
            default:
                throw new ParseException("Invalid token at offset", parseInfo.mOffset);
        }
    }
    /**
     * Example: {"a":1,"a":2} yields a = 2 because the later put replaces the earlier value; a
     * trailing comma, as in {"a":1,}, fails when parseString meets '}'.
     */
    private static JsonElement parseObject(ParseInfo parseInfo) throws ParseException
    {
        int codePoint = parseInfo.codePointAt(0);
        if(codePoint != '{')
            throw new ParseException("Failed to parse object at offset", parseInfo.mOffset);
        parseInfo.offsetBy(Character.charCount(codePoint));
        skipWhitespace(parseInfo);
        
        JsonObject object = new JsonObject();
        
        boolean hasMore = parseInfo.codePointAt(0) != '}';
        while(hasMore)
        {
            hasMore = false;
            skipWhitespace(parseInfo);
            String key = parseString(parseInfo);
            skipWhitespace(parseInfo);
            codePoint = parseInfo.codePointAt(0);
            if(codePoint != ':')
                throw new ParseException("Failed to parse object at offset", parseInfo.mOffset);
            parseInfo.offsetBy(Character.charCount(codePoint));
            object.put(key, parseElement(parseInfo));
            codePoint = parseInfo.codePointAt(0);
            // Any character other than a comma ends the loop, and the check below then requires
            // '}'.
            if(codePoint == ',')
            {
                hasMore = true;
                parseInfo.offsetBy(Character.charCount(codePoint));
            }
        }
        codePoint = parseInfo.codePointAt(0);
        if(codePoint != '}')
            throw new ParseException("Failed to parse object at offset", parseInfo.mOffset);
        parseInfo.offsetBy(Character.charCount(codePoint));
        return object;
    }
    /**
     * Follows the same steps as parseObject without keys: [] gives an empty array, and [1,] fails
     * when parseElement meets ']'.
     */
    private static JsonElement parseArray(ParseInfo parseInfo) throws ParseException
    {
        int codePoint = parseInfo.codePointAt(0);
        if(codePoint != '[')
            throw new ParseException("Failed to parse array at offset", parseInfo.mOffset);
        parseInfo.offsetBy(Character.charCount(codePoint));
        skipWhitespace(parseInfo);
        JsonArray array = new JsonArray();
        
        boolean hasMore = parseInfo.codePointAt(0) != ']';
        while(hasMore)
        {
            hasMore = false;
            array.add(parseElement(parseInfo));
            codePoint = parseInfo.codePointAt(0);
            if(codePoint == ',')
            {
                hasMore = true;
                parseInfo.offsetBy(Character.charCount(codePoint));
            }
        }
        codePoint = parseInfo.codePointAt(0);
        if(codePoint != ']')
            throw new ParseException("Failed to parse array at offset", parseInfo.mOffset);
        parseInfo.offsetBy(Character.charCount(codePoint));
        return array;
    }
    /**
     * Reads from the opening quote to the first unescaped quote and returns the decoded text; raw
     * characters below 0x20 are rejected because JSON requires them to be escaped.
     */
    private static String parseString(ParseInfo parseInfo) throws ParseException
    {
        int codePoint = parseInfo.codePointAt(0);
        if(codePoint != '\"')
            throw new ParseException("Failed to parse string at offset", parseInfo.mOffset);
        parseInfo.offsetBy(Character.charCount(codePoint));
        StringBuffer sb = new StringBuffer();
        
        boolean complete = false;
        while(!complete)
        {
            codePoint = parseInfo.codePointAt(0);
            if(codePoint < 0x20 || codePoint > 0x10FFFF)
            {
                throw new ParseException("Failed to parse string at offset", parseInfo.mOffset);
            }
            parseInfo.offsetBy(Character.charCount(codePoint));
            // Every branch of the escape switch either continues the outer loop or throws, so
            // control never falls through into the outer default and appends the escape letter.
            switch(codePoint)
            {
                case '\"':
                    complete = true;
                    continue;
                case '\\':
                    codePoint = parseInfo.codePointAt(0);
                    parseInfo.offsetBy(Character.charCount(codePoint));
                    switch(codePoint)
                    {
                        case '\"':
                        case '\\':
                        case '/':
                            sb.appendCodePoint(codePoint);
                            continue;
                        case 't':
                            sb.appendCodePoint('\t');
                            continue;
                        case 'r':
                            sb.appendCodePoint('\r');
                            continue;
                        case 'n':
                            sb.appendCodePoint('\n');
                            continue;
                        case 'f':
                            sb.appendCodePoint('\f');
                            continue;
                        case 'b':
                            sb.appendCodePoint('\b');
                            continue;
                        case 'u':
                            // The length check comes first because subSequence past the end would
                            // throw StringIndexOutOfBoundsException instead of ParseException.
                            if(parseInfo.length() < 4)
                                throw new ParseException("Failed to parse string at offset", parseInfo.mOffset);
                            CharSequence subsequence = parseInfo.subSequence(0, 4);
                            try
                            {
                                sb.appendCodePoint(Integer.parseInt(subsequence, 0, subsequence.length(), 16));
                            }
                            catch(IllegalArgumentException e)
                            {
                                throw new ParseException("Failed to parse string at offset", parseInfo.mOffset);
                            }
                            parseInfo.offsetBy(subsequence.length());
                            continue;
                        default:
                            throw new ParseException("Failed to parse string at offset", parseInfo.mOffset);
                    }
                default:
                    sb.appendCodePoint(codePoint);
                    break;
            }
        }
        return sb.toString();
    }
    /**
     * Optional minus, then a single digit or a multi-digit run that does not start with 0, then an
     * optional fraction and an optional exponent; ^ anchors the match at the start of the window.
     * Example: -12.5e3 matches in full, while 012 matches only 0 and 1. matches only 1, leaving
     * the rest for the caller to reject.
     */
    private static final Pattern NUMBER_REGEX = Pattern.compile("^-?(?:([1-9][0-9]+)|([0-9]))(?:\\.[0-9]+)?(?:[Ee][+-]?[0-9]+)?");
    private static double parseNumber(ParseInfo parseInfo) throws ParseException
    {
        Matcher match = NUMBER_REGEX.matcher(parseInfo);
        if(match.find())
        {
            MatchResult matchResult = match.toMatchResult();
            String subsequence = parseInfo.subSequence(0, matchResult.end()).toString();
            // Values beyond the double range become infinity; 1e999, for example, parses to
            // positive infinity.
            double value = Double.parseDouble(subsequence);
            parseInfo.offsetBy(subsequence.length());
            return value;
        }
        else
        {
            throw new ParseException("Failed to parse number at offset", parseInfo.mOffset);
        }
    }
    
    private static final String KEYWORD_FALSE = "false";
    private static final String KEYWORD_TRUE = "true";
    private static final String KEYWORD_NULL = "null";
}
