/*
 * Static helpers that compare two values when either may be null. Each one settles the null cases
 * first, so equals, equalsIgnoreCase, compareTo or the case-insensitive comparator runs only when
 * both values are present.
 */
package com.quavetor.util;

/**
 * Null-safe equality and ordering. Two nulls are equal; exactly one null is unequal and sorts
 * first.
 */
public final class SafeEquals
{
    private SafeEquals()
    {
    }

    public static boolean safeEquals(Object o1, Object o2)
    {
        // When both are set, o1's equals decides the result, so an asymmetric equals gives the
        // same answer as calling it directly.
        return o1 == null ? o2 == null : (o2 != null && o1.equals(o2));
    }

    public static boolean safeEqualsIgnoreCase(String s1, String s2)
    {
        return s1 == null ? s2 == null : (s2 != null && s1.equalsIgnoreCase(s2));
    }

    public static <T extends Comparable<? super T>> int safeCompare(T o1, T o2)
    {
        // safeCompare(null, "a") gives -1 and safeCompare("a", null) gives 1, without calling
        // compareTo.
        if (o1 == null)
            return o2 == null ? 0 : -1;
        if (o2 == null)
            return 1;
        return o1.compareTo(o2);
    }

    public static int safeCompareIgnoreCase(String s1, String s2)
    {
        if (s1 == null)
            return s2 == null ? 0 : -1;
        if (s2 == null)
            return 1;
        // Both are non-null here, so "ABC" and "abc" compare as 0.
        return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
    }
}
