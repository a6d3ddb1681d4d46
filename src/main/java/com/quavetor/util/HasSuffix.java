/*
 * File-name filter that accepts names ending in the given suffix, matched case-sensitively; the
 * directory is ignored.
 */
package com.quavetor.util;

import java.io.File;
import java.io.FilenameFilter;

public class HasSuffix implements FilenameFilter {

    String mSuffix;
    
    public HasSuffix(String suffix) {
        mSuffix = suffix;
    }
    
    @Override
    public boolean accept(
            File dir,
            String name
    ) {
        return name.endsWith(mSuffix);
    }

}
