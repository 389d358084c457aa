package base;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * File and folder helpers.
 */
public class DirAcces {
    /** whether the last chMod was done */
    public static boolean done = false;

    /** the position of the name in path: after the last / or \ */
    private static int nameStart(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1;
    }

    /** the suffix of name with its dot, "" when none */
    public static String suffixOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < nameStart(name) ? "" : name.substring(dot);
    }

    public static String stripAnySuffix(String name) {
        return name.substring(0, name.length() - suffixOf(name).length());
    }

    /** base, ending in suffix */
    public static String requireExtension(String base, String suffix) {
        return base.toLowerCase().endsWith(suffix.toLowerCase()) ? base : base + suffix;
    }

    /** the folder part of path, "" when none */
    public static String excludeName(String path) {
        if (path == null)
            return "";
        int start = nameStart(path);
        return start == 0 ? "" : path.substring(0, start - 1);
    }

    public static String includePath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** sets the file's permissions, as an octal string such as "666" */
    public static void chMod(String path, String mode) {
        String rwx = "";
        for (char c : mode.toCharArray()) {
            int bits = c - '0';
            rwx += ((bits & 4) != 0 ? "r" : "-") + ((bits & 2) != 0 ? "w" : "-") + ((bits & 1) != 0 ? "x" : "-");
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), PosixFilePermissions.fromString(rwx));
            done = true;
        } catch (IOException | RuntimeException e) {
            done = false;
        }
    }

    public static boolean dirExists(String path) {
        return new File(path).isDirectory();
    }

    /** makes the folder, with its parents */
    public static boolean mkDir(String path) {
        return new File(path).mkdirs();
    }
}
