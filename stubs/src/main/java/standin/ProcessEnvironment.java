package standin;

/**
 * Part of the native-library stand-in: it hands the simulated network's file on to the helper
 * programs the controller starts (the gateway stand-in reads the file named by {@value #NETWORK})
 * by setting that variable in this process's environment, which they inherit; the native that
 * sets it is in stubs/native/standin.c.
 */
final class ProcessEnvironment {

    /** The environment variable naming the network file. */
    static final String NETWORK = "STANDIN_NETWORK";

    private ProcessEnvironment() {
    }

    /** Names the network file at path to the programs started from now on. */
    static void handOn(String path) {
        nSet(NETWORK, java.nio.file.Paths.get(path).toAbsolutePath().toString());
    }

    private static native void nSet(String name, String value);
}
