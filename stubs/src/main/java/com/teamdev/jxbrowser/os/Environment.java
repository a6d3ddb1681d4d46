package com.teamdev.jxbrowser.os;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the browser engine's view of the machine. The stand-in needs no renderer
 * binaries, so nothing is ever written to the directory named here.
 */
public final class Environment
{
    private Environment()
    {
    }

    public static Path defaultChromiumDir()
    {
        return Paths.get(System.getProperty("java.io.tmpdir"), "browser-engine");
    }
}
