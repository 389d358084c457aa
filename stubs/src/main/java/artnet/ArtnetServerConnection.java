/*
 * STAND-IN for the AN server (the system's back end), which can't be had here,
 * and for the connection to it: everything runs in process. Sign-in is not
 * rebuilt: any non-empty user may connect.
 */
package artnet;

import java.io.File;
import java.util.logging.Logger;

import lists.ANuploadedFileList;
import objects.ANuploadedFileObject;

public class ArtnetServerConnection {
    private static final Logger log = Logger.getLogger("ArtnetServerConnection");
    private String user = null;

    public boolean connect(String user) {
        if (user == null || user.equals(""))
            return false;
        this.user = user;
        return true;
    }

    public boolean isConnected() {
        return user != null;
    }

    public void disconnect() {
        user = null;
    }

    /**
     * Registers the uploaded files in the topic: refused unless connected,
     * the topic is named and every listed file exists.
     */
    public boolean informFilesUploaded(String topicname, int topictype, ANuploadedFileList list) {
        if (!isConnected() || topicname == null || topicname.equals(""))
            return false;
        for (ANuploadedFileObject file : list.getVector())
            if (!new File(file.toString()).isFile())
                return false;
        for (ANuploadedFileObject file : list.getVector())
            log.info("AN server: " + user + " registered " + file + " in topic " + topicname + " (type " + topictype + ")");
        return true;
    }
}
