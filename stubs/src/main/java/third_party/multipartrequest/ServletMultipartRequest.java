/*
 * REPLACEMENT for the third-party multipart parser, which is not served:
 * it hands the parsing on to commons-fileupload and saves each file under a
 * temporary name in the save directory.
 */
package third_party.multipartrequest;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ServletMultipartRequest implements MultipartRequest {
    // mode: only 101 is called: a file over maxReadBytes is left out (listed, but not saved)
    private String encoding;
    private Map<String, String> parameters = new LinkedHashMap<String, String>();
    private Map<String, FileItem> files = new LinkedHashMap<String, FileItem>();
    private Map<String, Long> sizes = new LinkedHashMap<String, Long>();
    private Map<String, File> saved = new LinkedHashMap<String, File>();

    public ServletMultipartRequest(HttpServletRequest request, String saveDirectory, int maxReadBytes, int mode,
            String encoding) throws IOException {
        if (!ServletFileUpload.isMultipartContent(request))
            throw new IllegalArgumentException("not a multipart request");
        File dir = new File(saveDirectory);
        if (!dir.isDirectory() || !dir.canWrite())
            throw new IOException("not a writable folder: " + saveDirectory);
        this.encoding = encoding != null ? encoding : "UTF-8";

        ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD, dir));
        upload.setHeaderEncoding(this.encoding);
        try {
            for (FileItem item : upload.parseRequest(request)) {
                if (item.isFormField()) {
                    parameters.put(item.getFieldName(), item.getString(this.encoding));
                } else if (item.getName() != null && !item.getName().equals("")) {
                    files.put(item.getFieldName(), item);
                    sizes.put(item.getFieldName(), item.getSize());
                    if (item.getSize() <= maxReadBytes) {
                        File file = File.createTempFile("upload_", ".tmp", dir);
                        item.write(file);
                        saved.put(item.getFieldName(), file);
                    }
                    item.delete();
                } else {
                    item.delete();
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public String getURLParameter(String name) {
        return parameters.get(name);
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    public Enumeration getFileParameterNames() {
        return Collections.enumeration(files.keySet());
    }

    public String getRawFilename(String name) {
        FileItem item = files.get(name);
        return item == null ? null : item.getName();
    }

    public String getBaseFilename(String name) {
        String raw = getRawFilename(name);
        return raw == null ? null : raw.substring(Math.max(raw.lastIndexOf('/'), raw.lastIndexOf('\\')) + 1);
    }

    public long getFileSize(String name) {
        Long size = sizes.get(name);
        return size == null ? 0 : size;
    }

    public String getContentType(String name) {
        FileItem item = files.get(name);
        return item == null ? null : item.getContentType();
    }

    public String getEncoding() {
        return encoding;
    }

    public Object getFileParameter(String name, int type) {
        return type == 4 ? saved.get(name) : null;
    }
}
