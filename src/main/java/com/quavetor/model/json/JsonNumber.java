/*
 * Wraps a JSON number as a double, with narrowing conversions, a copy constructor that clone uses,
 * and output that rounds to at most two decimals and drops trailing zeros.
 */
package com.quavetor.model.json;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class JsonNumber extends JsonElement
{

    public JsonNumber(double value)
    {
        mValue = value;
    }
    public JsonNumber(JsonNumber value)
    {
        mValue = value.getValue();
    }
    public double getValue()
    {
        return mValue;
    }
    /**
     * Narrowing follows Java's double-to-int rule of truncating toward zero, so 3.9 gives 3 and
     * -3.9 gives -3.
     */
    public int asInteger()
    {
        return ((Double)mValue).intValue();
    }
    public byte asByte()
    {
        return ((Double)mValue).byteValue();
    }
    public short asShort()
    {
        return ((Double)mValue).shortValue();
    }
    public long asLong()
    {
        return ((Double)mValue).longValue();
    }
    public float asFloat()
    {
        return ((Double)mValue).floatValue();
    }
    public double asDouble()
    {
        return mValue;
    }
    @Override
    public void toString(StringBuilder sb)
    {
        // Example: 2.5 formats as 2.50 and becomes 2.5; 10 formats as 10.00, then 10., then 10;
        // 3.14159 becomes 3.14.
        NumberFormat formatter = new DecimalFormat("#0.00", ROOT_SYMBOLS);
        sb.append(formatter.format(mValue).replaceAll("[0]*$", "").replaceAll("\\.$",""));
    }
    @Override
    public JsonNumber clone()
    {
        return new JsonNumber(this);
    }
    
    
    // Shared safely: DecimalFormat works on its own clone of the symbols it is given.
    private static final DecimalFormatSymbols ROOT_SYMBOLS = new DecimalFormatSymbols(Locale.ROOT);
    private double mValue;
}
