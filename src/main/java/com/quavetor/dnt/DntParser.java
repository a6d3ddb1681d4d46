/*
 * Adapts Dnt.parse to the generic IHeapFileParser interface for loading DNT image files.
 */
package com.quavetor.dnt;

import java.io.File;
import java.io.IOException;

public class DntParser implements IHeapFileParser
{
    @Override
    public IHeapFile parse(File file) throws IOException
    {
        return Dnt.parse(file);
    }
}
