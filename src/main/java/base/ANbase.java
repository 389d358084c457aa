package base;

/**
 * Settings of the application.
 */
public class ANbase {
    /**
     * The folder of the sessions' upload folders: the system property artnet.tempDir, else java.io.tmpdir.
     */
    public static String getTempDir() {
        return System.getProperty("artnet.tempDir", System.getProperty("java.io.tmpdir"));
    }
}
