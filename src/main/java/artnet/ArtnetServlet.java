/*
 * Gives the servlets a common base keyed by one section name, which names the logger, prefixes
 * every log line and is the first prefix tried when looking up a text. getMsg loads the bundle
 * messages_<lang>, or the default language's bundle when that one is missing, and tries
 * section.key, then _ALL.key, then the key itself. redirect, redisplayPages and sendResult end a
 * request; the debug helpers dump its parameters and session.
 */
package artnet;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the artnet servlets: logging, the texts of a section, redirects.
 */
public class ArtnetServlet extends HttpServlet {
    /** default language, if none or an unknown one is given */
    public static final String DEFAULT_LANG = "German";

    private String sectionN;
    /**
     * Transient, so it is left out when the servlet is serialized.
     */
    private transient Logger log;

    public ArtnetServlet(String sectionN) {
        this.sectionN = sectionN;
        this.log = Logger.getLogger(sectionN);
    }

    /**
     * Logged at FINE, so these lines appear only when the logger's level lets FINE through.
     */
    protected void debug(String msg) {
        log.fine(sectionN + ": " + msg);
    }

    protected void info(String msg) {
        log.info(sectionN + ": " + msg);
    }

    protected void error(String msg) {
        log.severe(sectionN + ": " + msg);
    }

    /**
     * The text of key in language lang, from messages_<lang>.properties:
     * first in this section, then in section _ALL.
     */
    public String getMsg(String lang, String key) {
        return getMsg(lang, key, null);
    }

    public String getMsg(String lang, String key, Object[] args) {
        ResourceBundle texts;
        try {
            // Locale.ROOT, so the base name, which carries the language, alone picks the file; an
            // unknown or null lang falls back to DEFAULT_LANG, and if that bundle is missing too
            // the exception escapes.
            texts = ResourceBundle.getBundle("messages_" + lang, Locale.ROOT);
        } catch (MissingResourceException e) {
            texts = ResourceBundle.getBundle("messages_" + DEFAULT_LANG, Locale.ROOT);
        }
        // When neither key is found the key itself is returned, e.g. key noFile in section
        // UploadServlet with no UploadServlet.noFile or _ALL.noFile gives noFile.
        String text = key;
        if (texts.containsKey(sectionN + "." + key))
            text = texts.getString(sectionN + "." + key);
        else if (texts.containsKey("_ALL." + key))
            text = texts.getString("_ALL." + key);
        // Placeholders are filled only when args is given, e.g. text {0}: too big with args
        // {big.pdf} gives big.pdf: too big.
        return args == null ? text : MessageFormat.format(text, args);
    }

    /**
     * Sends the browser to baseURL/jspName, or to jspName alone (relative) when baseURL is empty.
     */
    protected void redirect(String baseURL, String jspName, HttpServletResponse response) throws IOException {
        // Example: baseURL /ctx and upload.jsp give /ctx/upload.jsp; an empty context path, as in
        // the tests, gives the relative upload.jsp.
        if (baseURL == null || baseURL.equals(""))
            response.sendRedirect(jspName);
        else
            response.sendRedirect(baseURL + "/" + jspName);
    }

    protected void sendResult(HttpServletResponse response, String result) throws IOException {
        // Must come before getWriter, since the writer's encoding is fixed when it is obtained.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(result);
    }

    /**
     * Sends the user back to the page he is on.
     */
    protected void redisplayPages(HttpServletRequest request, HttpServletResponse response, Userdata ud) throws IOException {
        redirect(ud.getBaseURL(), ud.getJspName(), response);
    }

    protected void debugListRequestElements(HttpServletRequest request) {
        debug("--- ListRequestElements: " + request.getMethod() + " " + request.getRequestURI());
        for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
            String name = e.nextElement();
            debug("   Parameter: name=" + name + ", value=" + request.getParameter(name));
        }
    }

    protected void dumpServletInfos(HttpServletRequest request, HttpSession session, String realPath) {
        debug("--- ServletInfos: servlet=" + sectionN + ", contextPath=" + request.getContextPath()
                + ", realPath=" + realPath);
        debug("   session=" + session.getId() + ", new=" + session.isNew()
                + ", lastAccessed=" + session.getLastAccessedTime());
    }
}
