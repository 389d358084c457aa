package objects;

import lists.ANuploadedFileList;

/**
 * An uploader, registered under an UPLOADID: the topic the files go to, and the files uploaded so far.
 */
public class ANuploaderObject {
    private String topicname;
    private int topictype;
    private ANuploadedFileList uploadedFileList = new ANuploadedFileList();

    public ANuploaderObject(String topicname, int topictype) {
        this.topicname = topicname;
        this.topictype = topictype;
    }

    public String getTopicname() {
        return topicname;
    }

    public int getTopictype() {
        return topictype;
    }

    public ANuploadedFileList getUploadesFileList() {
        return uploadedFileList;
    }
}
