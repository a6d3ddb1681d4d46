package com.quavetor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * This class determines whether a Java application is running under Rosetta 2.
 * It checks the underlying hardware architecture (e.g., Apple Silicon) and
 * compares it to the architecture reported by the Java process itself.
 */
public class RosettaDetector {

    /**
     * Prints diagnostics only. If sysctl cannot be started, the IOException lands in the catch and
     * only the trace is printed.
     */
    public static void main(String[] args) {
        try {
            // Check if the hardware is a 64-bit ARM processor
            boolean isAppleSilicon = isAppleSilicon();
            // Get the architecture the JVM is running on
            String javaArch = System.getProperty("os.arch");
            // A 64-bit ARM Mac running under Rosetta will report "x86_64"
            boolean isRunningOnRosetta = isAppleSilicon && javaArch.equals("x86_64");

            System.out.println("Hardware is Apple Silicon (ARM64): " + isAppleSilicon);
            System.out.println("Java process architecture: " + javaArch);
            System.out.println("Running under Rosetta: " + isRunningOnRosetta);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Executes a shell command to check the hardware's ARM64 capability.
     *
     * @return True if the hardware is an ARM64 processor, false otherwise.
     * @throws IOException          If an I/O error occurs.
     * @throws InterruptedException If the execution is interrupted.
     */
    public static boolean isAppleSilicon() throws IOException, InterruptedException {
        // Use ProcessBuilder to safely execute the command
        ProcessBuilder builder = new ProcessBuilder("sysctl", "-n", "hw.optional.arm64");
        // A non-zero exit, for example when hw.optional.arm64 is unknown, makes isAppleSilicon
        // return false rather than throw.
        Process process = builder.start();

        // Read the process's standard output
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
             InputStream errorStream = process.getErrorStream();
             OutputStream inputStream = process.getOutputStream()) {
            // Only the first line is read. If there is no output, readLine returns null, which
            // "1".equals rejects.
            String result = reader.readLine();

            // Wait for the process to exit and get the exit code
            int exitCode = process.waitFor();

            // A successful execution (exit code 0) and a "1" output indicate ARM64
            return exitCode == 0 && "1".equals(result);
        }
    }
}
