package com.quavetor;

public class Util
{
	private static boolean gSuppressed = false;
    private static boolean gLoaded = false;
    
    /**
	 * Tells DanteUtil to not load its library.
	 * Default is for library to load when {@link #loadLibrary()} is called.
	 */
	public static void suppressLibrary() {
        // Suppression is one-way because nothing resets gSuppressed, and it must happen before
        // loadLibrary.
        if (gLoaded)
            throw new IllegalStateException("Cannot suppress library once it has been loaded");
        if (gSuppressed)
            return;
        
        gSuppressed = true;
    }
    
    
	/**
	 * Loads the library.  Generally this should be called once by the client.
	 */
	public static void loadLibrary()
	{
        // Returns without loading once suppressLibrary has run, including when DanteDapi ran it.
        if (gSuppressed)
            return;
		try
		{
			System.loadLibrary("DanteUtil");
            
            gLoaded = true;
        }
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(0);
		}
	}
}
