package base;

import java.io.File;

/**
 * What is kept for the sessions.
 */
public class ANpools {
    /**
     * Drops what is kept for the session: its upload folder, with its files.
     */
    public static void deleteAll(String sessionID) {
        delete(new File(DirAcces.includePath(ANbase.getTempDir(), sessionID)));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
