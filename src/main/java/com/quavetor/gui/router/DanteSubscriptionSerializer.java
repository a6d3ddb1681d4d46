/*
 * Converts a DanteSubscription to text with toString and back with DanteSubscription.parse.
 */
package com.quavetor.gui.router;

import com.quavetor.router.DanteSubscription;

import java.text.ParseException;

public class DanteSubscriptionSerializer
{
    public static String serialize(DanteSubscription sub)
    {
        return sub.toString();
    }

    public static DanteSubscription deserialize(String text) throws ParseException
    {
        DanteSubscription sub = DanteSubscription.parse(text);
        if (sub != null)
        {
            return sub;
        }
        
        // A null parse result becomes a ParseException with error offset 0.
        throw new ParseException("Failed to parse DanteSubscription", 0);
    }
}
