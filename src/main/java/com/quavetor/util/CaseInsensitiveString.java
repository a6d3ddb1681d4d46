/*
 * Holds a string whose equality, hash and ordering ignore case, while toString still returns the
 * text as given.
 */
package com.quavetor.util;

public class CaseInsensitiveString {
    private String mString;
    /**
     * Lower-cased once in the constructor; comparisons and the hash all use it, so "Abc" and "ABC"
     * are equal and hash alike.
     */
    private String mLowerCaseString;
    
    public CaseInsensitiveString(
            String string) {
        if (string == null) {
            assert false;
            throw new IllegalArgumentException();
        }
        mString = string;
        mLowerCaseString = mString.toLowerCase();
    }
    
    @Override
    public int hashCode() {
        return mLowerCaseString.hashCode();
    }
    
    /**
     * Orders by the lower-cased text and returns -1 for any other type.
     */
    public int compareTo(
            Object object) {
        if (object instanceof CaseInsensitiveString) {
            return mLowerCaseString.compareTo(((CaseInsensitiveString)object).mLowerCaseString);
        }
        else {
            assert false;
            return -1;
        }
    }
    
    @Override
    public boolean equals(
            Object object)
    {
        // Anything that is not a CaseInsensitiveString, including a plain String, is unequal.
        if (object instanceof CaseInsensitiveString) {
            return mLowerCaseString.equals(((CaseInsensitiveString)object).mLowerCaseString);
        }
        else {
            assert false;
            return false;
        }
    }
    
    @Override
    public String toString() {
        return mString;
    }
}
