/*
 * Keeps uploaded files in add order; toString gives the Vector form such as [dir/a.pdf], since
 * each file prints its server name.
 */
package lists;

import java.util.Vector;

import objects.ANuploadedFileObject;

/**
 * A list of uploaded files.
 */
public class ANuploadedFileList {
    private Vector<ANuploadedFileObject> files = new Vector<ANuploadedFileObject>();

    public void add(ANuploadedFileObject file) {
        files.add(file);
    }

    public int size() {
        return files.size();
    }

    public void clear() {
        files.clear();
    }

    public Vector<ANuploadedFileObject> getVector() {
        return files;
    }

    @Override
    public String toString() {
        return files.toString();
    }
}
