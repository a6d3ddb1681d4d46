/*
 * Turns a file on disk into an IHeapFile, possibly throwing IOException.
 */
package com.quavetor.dnt;

import java.io.File;
import java.io.IOException;

public interface IHeapFileParser
{
    public IHeapFile parse(File file) throws IOException;
}
