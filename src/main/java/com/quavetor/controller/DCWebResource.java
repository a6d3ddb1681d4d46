package com.quavetor.controller;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.app.JavaEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 
 * A web page resource, resolved from a URL to a file in the web page folder.
 *
 */
class DCWebResource
{
    /**
     * Construct DCWebResource by parsing a URL
     * @param url a URI to resolve
     */
    DCWebResource(URI url)
    {

        // If the property is unset or empty, mUrlPath stays null and isValid returns false.
        String webpagePath = System.getProperty(PROP_WEBPAGE_PATH);
        
        if (webpagePath != null && !"".equals(webpagePath))
        {
            // Needs to be a resolved absolute path for consistency
            String basePath = resolvePath(JavaEnvironment.getInstance(), webpagePath);
            // The URL path is appended as is, so ".." segments can climb out of the folder. For
            // example, base /srv/web with path /../x gives /srv/x, which the check below rejects,
            // leaving mUrlPath null.
            File candidate = new File(basePath + url.getPath());
            if (isInsideFolder(basePath, candidate))
            {
                mUrlPath = candidate;
            }
        }
    }

    /**
     * 
     * @return True if the resource exists
     */
    public boolean isValid()
    {
        return (mUrlPath != null && mUrlPath.exists());
    }

    /**
     * @return Name of the resource
     */
    public String name()
    {
        // Throws if the resource was rejected, so check isValid first; contentType has the same
        // precondition.
        return mUrlPath.toString();
    }

    // Resolve a path string that may be relative
    private static String resolvePath(IJavaEnvironment javaEnvironment, String pathIn) 
    {
        return Paths.get(pathIn).toAbsolutePath().normalize().toString();        
    }

    // Check that a file lies within the given folder once its path is normalized
    private static boolean isInsideFolder(String folder, File file)
    {
        try
        {
            Path base = Paths.get(folder).toAbsolutePath().normalize();
            Path target = file.toPath().toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements, so /srv/webx does not count as inside
            // /srv/web.
            return target.startsWith(base);
        }
        catch (InvalidPathException e)
        {
            // A path string the platform cannot parse counts as outside the folder.
            return false;
        }
    }
    
    /**
     * 
     * @return MIME type of the resource
     */
    public String contentType()
    {
        // Suffix matching is case-sensitive, so ".HTML" falls through to application/octet-stream.
        if (mUrlPath.toString().endsWith(".html"))
            return "text/html";
        else if (mUrlPath.toString().endsWith(".js"))
            return "text/javascript";
        else if (mUrlPath.toString().endsWith(".css"))
            return "text/css";
        else
            return "application/octet-stream";
    }

    // URL path represented as a file
    private File mUrlPath;

    private final String PROP_WEBPAGE_PATH = "dc.webpage.path";  // system property naming the web page folder
}
