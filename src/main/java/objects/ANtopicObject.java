package objects;

import artnet.ArtnetServerConnection;

import lists.ANuploadedFileList;

/**
 * The user's current topic on the AN server.
 */
public class ANtopicObject {
    private String topicName;
    private int topicType;
    private ArtnetServerConnection srvConn;

    public ANtopicObject(String topicName, int topicType, ArtnetServerConnection srvConn) {
        this.topicName = topicName;
        this.topicType = topicType;
        this.srvConn = srvConn;
    }

    public String getTopicName() {
        return topicName;
    }

    public int getTopicType() {
        return topicType;
    }

    /**
     * Tells the AN server of the files uploaded into a topic.
     */
    public boolean informFilesUploaded(String topicname, int topictype, ANuploadedFileList list) {
        return srvConn != null && srvConn.informFilesUploaded(topicname, topictype, list);
    }
}
