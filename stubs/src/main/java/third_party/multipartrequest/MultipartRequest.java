/*
 * REPLACEMENT for the third-party multipart parser, which is not served:
 * the members UploadServlet calls. ServletMultipartRequest implements it.
 */
package third_party.multipartrequest;

import java.util.Enumeration;

public interface MultipartRequest {
    /** the value of a form field, null if not sent */
    String getURLParameter(String name);

    Enumeration getParameterNames();

    /** one entry a file field with a file chosen */
    Enumeration getFileParameterNames();

    /** the file name as the browser sent it */
    String getRawFilename(String name);

    /** the file name without any client path */
    String getBaseFilename(String name);

    long getFileSize(String name);

    String getContentType(String name);

    String getEncoding();

    /** type 4: the saved java.io.File; null if it was left out */
    Object getFileParameter(String name, int type);
}
