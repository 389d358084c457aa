package objects;

import java.util.Date;

import base.DirAcces;

/**
 * One uploaded file: the name the browser sent, the real (server) file and its metadata.
 */
public class ANuploadedFileObject {
    private String lang;
    private String rawfilename;
    private String realname;
    private Date dateTime;
    private String topic;
    private String fileName;
    private String pagina;
    private String filePath;

    public ANuploadedFileObject(String lang, String rawfilename, String realname) {
        this.lang = lang;
        this.rawfilename = rawfilename;
        this.realname = realname;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPagina(String pagina) {
        this.pagina = pagina;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** the folder part of the file path */
    public String getFilePathPath() {
        return DirAcces.excludeName(filePath);
    }

    /** the real (server) file name */
    @Override
    public String toString() {
        return realname;
    }
}
