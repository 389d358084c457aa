package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a message as a plain HTML page, with a link back to jspName.
 */
public class HtmlStrMsg extends HtmlErrMsg {

    public HtmlStrMsg(HttpServletRequest request, String lang, String msg, String jspName, HttpServletResponse response) {
        super("English".equals(lang) ? "Message" : "Hinweis", lang, msg, jspName, response);
    }
}
