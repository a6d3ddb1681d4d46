package com.quavetor.gui.controller;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to locate expected locations of JVM crash files.
 * 
 */
public class JvmCrashLocator
{
    /**
     * Crash files are named hs_err_pid<pid>.log. For example, pid 4242 gives hs_err_pid4242.log.
     */
    private static final String CRASH_FILE_PREFIX = "hs_err_pid";
    private static final String CRASH_FILE_SUFFIX = ".log";
    
    /**
     * Determines the predicted crash dump directory based on actual filesystem logic.
     * HotspotVM crash logs are typically found in the working directory or temp directory.
     * This method checks for a writable directory among candidates.
     * 
     * @return The expected directory path for crash dumps, or null if none found
     */
    public static Path getPredictedCrashDir()
    {
        List<Path> directories = getCrashDirectories();
        
        // Return the first writable directory we find
        for (Path directory : directories)
        {
            // Directories are tried in the order from getCrashDirectories, working directory
            // before temp.
            if (Files.isWritable(directory))
            {
                return directory;
            }
        }
        
        // If no writable directory is found, fall back to the last directory (temp)
        // as it's most likely where JVM would place the file
        return !directories.isEmpty() ? directories.get(directories.size() - 1) : null;
    }
    
    /**
     * Returns the predicted crash file path for the current JVM process.
     * Uses actual filesystem logic to determine the most likely location.
     * 
     * @return The expected Path where a crash file would be created
     */
    public static Path getPredictedCrashFile()
    {
        // For standard JVM, PID is in the file name
        String pid = getCurrentJvmPid();
        
        // Default to user's working directory if writable
        Path userDir = Paths.get(System.getProperty("user.dir"));
        // The temp directory is used only when the working directory is not writable. Neither
        // directory's existence is checked here.
        Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));
        
        // Construct the prediction with appropriate logic
        Path predictedFile = userDir.resolve(CRASH_FILE_PREFIX + pid + CRASH_FILE_SUFFIX);
        
        // If we cannot write to user directory, try temp directory
        if (!Files.isWritable(userDir))
        {
            predictedFile = tempDir.resolve(CRASH_FILE_PREFIX + pid + CRASH_FILE_SUFFIX);
        }
        
        return predictedFile;
    }
    
    /**
     * Get the PID of the current JVM process.
     */
    public static String getCurrentJvmPid()
    {
        // Get PID from RuntimeMXBean name (format is typically "pid@hostname")
        String name = ManagementFactory.getRuntimeMXBean().getName();
        // "1234@host" gives "1234". A name without '@' is returned whole.
        String[] parts = name.split("@");
        return parts.length > 0 ? parts[0] : "unknown";
    }
    
    /**
     * Returns a list of directories to check for crash files, in order of priority.
     */
    public static List<Path> getCrashDirectories()
    {
        // The list is empty when neither directory exists. Temp is skipped when it equals the
        // working directory, so no path appears twice.
        List<Path> directories = new ArrayList<>();
        
        // Add working directory
        Path userDir = Paths.get(System.getProperty("user.dir"));
        if (Files.isDirectory(userDir)) {
            directories.add(userDir);
        }
        
        // Add temporary directory
        Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));
        if (Files.isDirectory(tempDir) && !tempDir.equals(userDir)) {
            directories.add(tempDir);
        }
        
        return directories;
    }
}
