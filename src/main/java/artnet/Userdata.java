/*
 * Holds one logged-in user's state: the connection holder, topic, base URL, script flag, upload
 * limit, language, current and previous page and the uploaders by UPLOADID. LoginServlet fills it
 * and stores it in the session, where the upload code reads and changes it. errorMsg is static, so
 * it is one value for the class, not one per instance.
 */
package artnet;

import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import objects.ANtopicObject;
import objects.ANuploaderObject;

/**
 * The logged-in user's state, kept in the session as "Userdata".
 */
public class Userdata {
    /** key of the error message the next page shows */
    private static String errorMsg = "";

    private Sessiondata sd;
    /**
     * Null is allowed; a Userdata can be built without a topic.
     */
    private ANtopicObject topic;
    private String baseURL;
    private boolean javaScriptEnabled;
    private int maxUploadSize;
    private boolean loggedIn = false;
    private String lang = ArtnetServlet.DEFAULT_LANG;
    private String jspName = "";
    private String backwardJspName = "";
    /** the user's uploaders by UPLOADID */
    private Hashtable<String, ANuploaderObject> uploader = new Hashtable<String, ANuploaderObject>();

    /**
     * Sets neither loggedIn nor the language; callers must call setLoggedIn and setLanguage, as
     * LoginServlet does.
     */
    public Userdata(Sessiondata sd, ANtopicObject topic, String baseURL, boolean javaScriptEnabled, int maxUploadSize) {
        this.sd = sd;
        this.topic = topic;
        this.baseURL = baseURL;
        this.javaScriptEnabled = javaScriptEnabled;
        this.maxUploadSize = maxUploadSize;
    }

    public static void setErrorMsg(String key) {
        errorMsg = key;
    }

    public static void clearErrorMsg() {
        errorMsg = "";
    }

    public Sessiondata sd() {
        return sd;
    }

    public ANtopicObject getTopic() {
        return topic;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    /** in MB; 0: none of the user's own */
    public int getMaxUploadSize() {
        return maxUploadSize;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String lang() {
        return lang;
    }

    /**
     * Sets the language, and its Locale as the session's "myLocale".
     */
    public void setLanguage(String lang, HttpSession session) {
        this.lang = lang;
        // Any language but English, including the default German and unknown names, gives
        // Locale.GERMAN.
        session.setAttribute("myLocale", "English".equals(lang) ? Locale.ENGLISH : Locale.GERMAN);
    }

    public String getJspName() {
        return jspName;
    }

    public void setJspName(String jspName) {
        this.jspName = jspName;
    }

    public String getBackwardJspName() {
        return backwardJspName;
    }

    public void setBackwardJspName(String backwardJspName) {
        this.backwardJspName = backwardJspName;
    }

    /**
     * Returns the table itself, so callers add and look up uploaders in place.
     */
    public Hashtable<String, ANuploaderObject> getUploader() {
        return uploader;
    }
}
