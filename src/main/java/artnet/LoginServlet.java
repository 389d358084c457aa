/*
 * Handles the login POST: connects a new ArtnetServerConnection as the given user and redirects to
 * index.jsp if refused; otherwise builds the Userdata that the upload code reads from the session
 * and redirects to the upload page matching the js flag.
 */
package artnet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANtopicObject;
import objects.ANuploaderObject;

/**
 * The start: connects the user to the AN server, sets up his Userdata and sends him to the upload page.
 */
@WebServlet(name = "Login", urlPatterns = {"/login"})
public class LoginServlet extends ArtnetServlet {

    public LoginServlet() {
        super("LoginServlet");
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        String user = request.getParameter("user");
        String topicname = request.getParameter("topic");
        // A missing topic becomes "", so the topic object and the uploader key are never null.
        if (topicname == null)
            topicname = "";
        // Only the exact value true selects the script page.
        boolean javaScriptEnabled = "true".equals(request.getParameter("js"));

        ArtnetServerConnection srvConn = new ArtnetServerConnection();
        if (!srvConn.connect(user)) {
            error("login refused for user '" + user + "'");
            redirect("", "index.jsp", response);
            return;
        }
        HttpSession httpSession = request.getSession();
        // The limit comes from the system property artnet.maxUploadSize, read at each login; unset
        // or non-numeric gives 0.
        Userdata ud = new Userdata(new Sessiondata(srvConn), new ANtopicObject(topicname, 0, srvConn),
                request.getContextPath(), javaScriptEnabled, Integer.getInteger("artnet.maxUploadSize", 0));
        ud.setLoggedIn(true);
        ud.setLanguage(DEFAULT_LANG, httpSession);
        // Registered under the topic name, so a post whose UPLOADID equals the topic finds this
        // uploader.
        ud.getUploader().put(topicname, new ANuploaderObject(topicname, 0));
        ud.setJspName(javaScriptEnabled ? "upload_JS.jsp" : "upload.jsp");
        httpSession.setAttribute("Userdata", ud);
        info("user '" + user + "' logged in, topic '" + topicname + "'");
        redirect(ud.getBaseURL(), ud.getJspName(), response);
    }
}
