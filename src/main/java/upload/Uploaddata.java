package upload;

import java.util.Vector;

import artnet.Userdata;

import objects.ANuploadedFileObject;

/**
 * The session's upload state, kept in the session as "Uploaddata".
 */
public class Uploaddata {
    private Userdata ud = null;
    /** the files the AN server was told of */
    private Vector<ANuploadedFileObject> uploadList = new Vector<ANuploadedFileObject>();

    public Uploaddata() {
    }

    public void setUserdata(Userdata ud) {
        this.ud = ud;
    }

    public Vector<ANuploadedFileObject> getUploadList() {
        return uploadList;
    }

    /**
     * The allowed content types, comma-separated; with the archives if withArchives.
     */
    public static String getSpecifiedFormats(Userdata ud, boolean withArchives) {
        String formats = "application/pdf, image/jpeg, image/png, image/tiff";
        if (withArchives)
            formats += ", application/zip, application/x-zip-compressed";
        return formats;
    }
}
