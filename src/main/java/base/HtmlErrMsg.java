/*
 * Builds the whole page inside the constructor: the public constructor picks the title from the
 * language, and the protected one, also used by HtmlStrMsg, writes the page. If no writer can be
 * had, it logs and writes nothing.
 */
package base;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes an error message as a plain HTML page, with a link back to jspName.
 */
public class HtmlErrMsg {

    public HtmlErrMsg(HttpServletRequest request, String lang, String msg, String jspName, HttpServletResponse response) {
        this("English".equals(lang) ? "Error" : "Fehler", lang, msg, jspName, response);
    }

    protected HtmlErrMsg(String title, String lang, String msg, String jspName, HttpServletResponse response) {
        // Set before getWriter so the writer uses UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out;
        try {
            out = response.getWriter();
        } catch (IOException e) {
            Logger.getLogger("HtmlErrMsg").severe("no page for: " + msg + " (" + e + ")");
            return;
        }
        out.println("<!DOCTYPE html>");
        out.println("<html><head><title>" + title + "</title></head><body>");
        out.println("<h1>" + title + "</h1>");
        out.println("<p>");
        // Each \n starts a new line, e.g. a\nb writes a<br> and then b<br>.
        for (String line : msg.split("\n"))
            out.println(escape(line) + "<br>");
        out.println("</p>");
        if (jspName != null && !jspName.equals(""))
            out.println("<p><a href=\"" + escape(jspName) + "\">" + ("English".equals(lang) ? "Back" : "Zur\u00fcck") + "</a></p>");
        out.println("</body></html>");
        out.flush();
    }

    /**
     * & is replaced first, so the & of the entities added afterwards is not escaped again.
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
