/*
 * Drives LoginServlet and an UploadServlet subclass through one mock session with hand-built
 * multipart bodies, checking redirects, message pages, files in the session folder and the
 * uploader lists. setUp points artnet.tempDir at a JUnit temporary folder, so a session's folder
 * is that folder plus the session id. The subclass records the size limit each parser gets and can
 * serve a second request from inside the first.
 */
package upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import artnet.LoginServlet;
import artnet.Userdata;
import third_party.multipartrequest.MultipartRequest;
import third_party.multipartrequest.ServletMultipartRequest;

/**
 * What a user does, through LoginServlet and UploadServlet as the container joins them: one session, real multipart bodies.
 */
public class UploadServletTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the size limit the parser last got; a request posted while the next parser starts */
    private int parsedWith;
    /**
     * Cleared before it is served, so the nested request runs once and cannot trigger itself
     * again.
     */
    private MockHttpServletRequest duringParserStart;

    private UploadServlet servlet = new UploadServlet() {
        @Override
        protected MultipartRequest activateParser(Userdata ud, HttpServletRequest request, HttpServletResponse response,
                int maxUploadSize, String destDir) {
            parsedWith = maxUploadSize;
            return super.activateParser(ud, request, response, maxUploadSize, destDir);
        }

        @Override
        protected void debug(String msg) {
            MockHttpServletRequest other = duringParserStart;
            // The hook sits in the override, so it runs even when FINE logging is off; it fires on
            // the debug message starting with doPost, activating.
            if (other != null && msg.startsWith("doPost, activating")) {
                duringParserStart = null;
                try {
                    service(other, new MockHttpServletResponse());
                } catch (Exception e) {
                    // debug declares no checked exceptions, so failures of the nested call are
                    // wrapped to fail the test.
                    throw new IllegalStateException(e);
                }
            }
            super.debug(msg);
        }
    };
    /**
     * One session for login and uploads, as one browser's cookie would give; a test swaps this
     * field to act as another user, and multipart binds whichever session is current when it
     * builds the request.
     */
    private MockHttpSession session = new MockHttpSession();

    @Before
    public void setUp() {
        System.setProperty("artnet.tempDir", tmp.getRoot().getPath());
        // LoginServlet reads this property at login, so clearing it gives every test the 0 limit
        // unless it sets one before logging in.
        System.clearProperty("artnet.maxUploadSize");
    }

    private MockHttpServletResponse login(String user, String topic, String js) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/login");
        request.setSession(session);
        request.addParameter("user", user);
        request.addParameter("topic", topic);
        request.addParameter("js", js);
        MockHttpServletResponse response = new MockHttpServletResponse();
        new LoginServlet().service(request, response);
        return response;
    }

    /** a multipart request of name, value pairs; a value "@name" or "@name:size" is a file */
    private MockHttpServletRequest multipart(String... fields) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append('"');
            String value = fields[i + 1];
            if (value.startsWith("@")) {
                String[] file = value.substring(1).split(":");
                // Size after the colon, else 10 bytes of x; e.g. @big.pdf:N gives N bytes, and a
                // bare @ gives an empty file name with 10 bytes.
                char[] content = new char[file.length > 1 ? Integer.parseInt(file[1]) : 10];
                Arrays.fill(content, 'x');
                String type = URLConnection.guessContentTypeFromName(file[0]);
                body.append("; filename=\"").append(file[0]).append("\"\r\nContent-Type: ")
                    .append(type == null ? "application/octet-stream" : type);
                value = new String(content);
            }
            // A blank line ends the part's headers; the CRLF after the value precedes the next
            // boundary.
            body.append("\r\n\r\n").append(value).append("\r\n");
        }
        body.append("--XyZ--\r\n");
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
        request.setSession(session);
        request.setContentType("multipart/form-data; boundary=XyZ");
        request.setContent(body.toString().getBytes(StandardCharsets.UTF_8));
        return request;
    }

    private MockHttpServletResponse post(String... fields) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(multipart(fields), response);
        return response;
    }

    private Userdata ud() {
        return (Userdata) session.getAttribute("Userdata");
    }

    /**
     * The same path ANpools.deleteAll builds from the temp dir and the session id.
     */
    private File sessionDir() {
        return new File(tmp.getRoot(), session.getId());
    }

    @Test
    public void uploadFormRenamesFilesAndTellsTheServer() throws Exception {
        assertEquals("upload.jsp", login("anna", "Bilder", "false").getRedirectedUrl());
        // Both files go to the uploader registered at login under Bilder; the space in my scan.png
        // becomes _ in the saved name.
        assertEquals("upload.jsp", post("send", "send", "UPLOADID", "Bilder",
                "userfile1", "@a.pdf", "userfile2", "@my scan.png").getRedirectedUrl());
        assertEquals("upload.jsp", post("send", "send", "UPLOADID", "Bilder", "userfile1", "@image.png").getRedirectedUrl());

        assertTrue(new File(sessionDir(), "a.pdf").isFile());
        assertTrue(new File(sessionDir(), "my_scan.png").isFile());
        // The second post's file is saved under a name matching image_ID<digits>.png, not as
        // image.png.
        assertEquals(1, sessionDir().list((dir, name) -> name.matches("image_ID\\d+\\.png")).length);
        // Three files over two posts: the uploader's list accumulates.
        assertEquals(3, ud().getUploader().get("Bilder").getUploadesFileList().size());
        Uploaddata uld = (Uploaddata) session.getAttribute("Uploaddata");
        // Uploaddata's list prints each file's server path, so the full path of my_scan.png
        // appears.
        assertTrue(uld.getUploadList().toString().contains(new File(sessionDir(), "my_scan.png").getPath()));
    }

    @Test
    public void scriptPageGetsJson() throws Exception {
        assertEquals("upload_JS.jsp", login("anna", "Bilder", "true").getRedirectedUrl());
        // With the script flag the reply is JSON text describing each file, 10 bytes here, not a
        // redirect.
        MockHttpServletResponse response = post("jQuery-file-uploader", "true", "userfile", "@a.pdf");
        assertEquals("{\"files\":[{\"name\":\"a.pdf\",\"size\":10,\"url\":\"\",\"thumbnailUrl\":\"/image_pdf_checked_70x70.png\","
                + "\"deleteUrl\":\"\",\"deleteType\":\"DELETE\"}]}", response.getContentAsString());

        // the script page's cap of 500 MB holds before the parser reads the upload
        MockHttpServletRequest request = multipart("jQuery-file-uploader", "true", "userfile", "@b.pdf");
        // MockHttpServletRequest does not parse the multipart body into parameters, so the flag is
        // added as a plain parameter to be seen before parsing; with the 0 limit from login,
        // parsedWith must be 500 MB.
        request.addParameter("jQuery-file-uploader", "true");
        servlet.service(request, new MockHttpServletResponse());
        assertEquals(25 * 20 * UploadServlet.ONE_MB, parsedWith);
    }

    @Test
    public void errorsComeAsMessagePageWithLinkBack() throws Exception {
        // Set before login, since LoginServlet reads it then: this user's limit is 1 MB.
        System.setProperty("artnet.maxUploadSize", "1");
        login("anna", "Bilder", "false");
        // A bare @ sends a file part with an empty name: the German no-file message, on a page
        // linking back to upload.jsp.
        String noFile = post("send", "send", "userfile1", "@").getContentAsString();
        assertTrue(noFile.contains("Es wurde keine Datei ausgew\u00e4hlt.") && noFile.contains("<a href=\"upload.jsp\">"));
        assertTrue(post("send", "send", "userfile1", "@notes.txt").getContentAsString()
                .contains("notes.txt: Dieses Dateiformat wird nicht unterst\u00fctzt. Erlaubt sind: application/pdf, image/jpeg"));
        // One byte over ONE_MB exceeds the 1 MB limit, and the oversized file must not stay in the
        // session folder.
        assertTrue(post("send", "send", "userfile1", "@big.pdf:" + (UploadServlet.ONE_MB + 1)).getContentAsString()
                .contains("big.pdf: Die Datei ist zu gro\u00df."));
        assertFalse(new File(sessionDir(), "big.pdf").exists());

        // another user's post with the default limit, while this one's parser starts
        MockHttpSession mine = session;
        // A second user: new session, default limit since the property is cleared before this
        // login, and a request built while that session is current; then the first session is
        // restored.
        session = new MockHttpSession();
        System.clearProperty("artnet.maxUploadSize");
        login("bert", "Fotos", "false");
        duringParserStart = multipart("send", "send", "userfile1", "@a.pdf");
        session = mine;
        // The first user's oversized file must still be refused although the second user's
        // request, with limit 0, was served while this parser started.
        assertTrue(post("send", "send", "userfile1", "@big.pdf:" + (UploadServlet.ONE_MB + 1)).getContentAsString()
                .contains("big.pdf: Die Datei ist zu gro\u00df."));
        // Null here proves the hook ran the nested request.
        assertTrue(duringParserStart == null);

        // A POST without a multipart content type: the German error page.
        MockHttpServletRequest plain = new MockHttpServletRequest("POST", "/upload");
        plain.setSession(session);
        plain.addParameter("send", "send");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(plain, response);
        assertTrue(response.getContentAsString().contains("<h1>Fehler</h1>"));
    }

    @Test
    public void refusedUploadSaysTheServerWasNotTold() throws Exception {
        // Empty topic: the uploader is registered under "" and ArtnetServerConnection refuses a
        // topic without a name.
        login("anna", "", "false");
        // The message ends in the list's toString, a bracketed list of paths, hence a.pdf].
        assertTrue(post("send", "send", "UPLOADID", "", "userfile1", "@a.pdf").getContentAsString()
                .contains("a.pdf]: Der AN-Server konnte"));

        // no uploader and no topic at all
        Userdata noTopic = new Userdata(ud().sd(), null, "", false, 0);
        noTopic.setLoggedIn(true);
        session.setAttribute("Userdata", noTopic);
        assertTrue(post("send", "send", "userfile1", "@b.pdf").getContentAsString().contains("b.pdf]: Der AN-Server konnte"));
    }

    @Test
    public void helpAndBack() throws Exception {
        login("anna", "Bilder", "false");
        // Help goes to artnet_help.jsp; back returns to upload.jsp and restores it as the current
        // page.
        assertEquals("artnet_help.jsp", post("menu-selected-help", "help").getRedirectedUrl());
        assertEquals("upload.jsp", post("back", "back").getRedirectedUrl());
        assertEquals("upload.jsp", ud().getJspName());
    }

    @Test
    public void languageSwitchesTheMessages() throws Exception {
        login("anna", "Bilder", "false");
        // Switching to English redirects back to the page, and later messages come from
        // messages_English.
        assertEquals("upload.jsp", post("lang", "English").getRedirectedUrl());
        assertTrue(post("send", "send", "userfile1", "@").getContentAsString().contains("No file was selected."));
    }

    @Test
    public void cancelAndHomeStayOnThePage() throws Exception {
        login("anna", "Bilder", "true");
        assertEquals("upload_JS.jsp", post("cancel", "cancel").getRedirectedUrl());
        assertEquals("upload_JS.jsp", post("menu-selected-home", "home").getRedirectedUrl());
    }

    @Test
    public void logoutThenNextPostDropsTheSession() throws Exception {
        login("anna", "Bilder", "false");
        // Logout redirects to ../artnet but leaves the session folder; only the next post removes
        // it and leaves the user logged out.
        assertEquals("../artnet", post("menu-selected-logout", "logout").getRedirectedUrl());
        assertTrue(sessionDir().isDirectory());
        assertEquals("../artnet", post("send", "send", "userfile1", "@a.pdf").getRedirectedUrl());
        assertFalse(sessionDir().exists());
        assertFalse(ud().getLoggedIn());
    }

    @Test
    public void unknownActionStaysOnThePage() throws Exception {
        login("anna", "Bilder", "false");
        assertEquals("upload.jsp", post("something", "else").getRedirectedUrl());
    }

    @Test
    public void noLoginGoesToIndex() throws Exception {
        // An empty user is refused by ArtnetServerConnection.connect, so no Userdata is stored and
        // the upload post also goes to index.jsp.
        assertEquals("index.jsp", login("", "Bilder", "false").getRedirectedUrl());
        assertEquals("index.jsp", post("send", "send", "userfile1", "@a.pdf").getRedirectedUrl());
    }

    @Test
    public void subclassesCollectThenTellTheServer() throws Exception {
        login("anna", "Bilder", "false");
        sessionDir().mkdirs();
        ServletMultipartRequest parser = new ServletMultipartRequest(
                multipart("filePath", "/scans/2026/a.pdf", "userfile1", "@a.pdf"), sessionDir().getPath(), UploadServlet.ONE_MB, 101, null);
        Uploaddata uld = new Uploaddata();
        // uploadFiles returns "" and leaves this Uploaddata's list empty, while the folder part of
        // the filePath field, /scans/2026 (the text before the last /), is kept as the last used
        // path.
        assertEquals("", servlet.uploadFiles(ud(), false, parser, "Bilder", uld, false, new MockHttpServletResponse()));
        assertEquals(0, uld.getUploadList().size());
        assertEquals("/scans/2026", servlet.lastUsedPath());

        // Succeeds while a.pdf exists; once it is deleted ArtnetServerConnection refuses, since
        // every listed file must be a file.
        assertEquals("", servlet.informServer(ud(), "Bilder", ""));
        new File(sessionDir(), "a.pdf").delete();
        assertTrue(servlet.informServer(ud(), "Bilder", "").contains("Der AN-Server konnte"));
        servlet.clearUploadedFilesList(ud(), "Bilder");
        assertEquals(0, ud().getUploader().get("Bilder").getUploadesFileList().size());
    }
}
