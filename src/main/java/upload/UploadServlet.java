/*
 * Handles multipart POST uploads for a logged-in session user. doPost checks the session's
 * Userdata and server connection, creates a per-session temp directory and parses the request into
 * it with ServletMultipartRequest. It then picks a form action by looking for registered parameter
 * names. For the send action, uploadFiles checks each file's content type, renames the temp file
 * to a cleaned-up client name in the same directory, collects the entries in a list and reports
 * that list through the topic's informFilesUploaded. jQuery uploader requests get a JSON file
 * summary; other requests get a message page or a redirect back to the last JSP.
 */
package upload;

import artnet.ANformAction;
import artnet.ANformActions;
import artnet.ArtnetServlet;
import artnet.Userdata;

import base.ANbase;
import base.ANpools;
import base.DirAcces;
import base.HtmlErrMsg;
import base.HtmlStrMsg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANuploadedFileList;

import objects.ANuploadedFileObject;
import objects.ANuploaderObject;

import third_party.multipartrequest.MultipartRequest;
import third_party.multipartrequest.ServletMultipartRequest;

/**
 * The Class UploadServlet
 */
@WebServlet(name = "Upload", urlPatterns = {"/upload"})
public class UploadServlet extends ArtnetServlet {
    /** Der Sections-Name. */
    private final static String sectionN = "UploadServlet";
    // Byte multipliers: a user limit given in megabytes is multiplied by ONE_MB (2^20), and ONE_GB
    // (2^30) is the default cap when no user limit is set.
    public static final int ONE_MB = 1048576;
    public static final int ONE_GB = 1073741824;
    /** number of bytes to read from client-browser */
    public static final int MAX_READ_BYTES = ONE_GB;
    // Action ids that doPost switches on; registerActions maps request parameter names to them, so
    // each id must stay distinct.
    private static final int ACTION_NO_ACTION = 0;
    private static final int ACTION_UPLOAD = 1;
    private static final int ACTION_BACK = 2;
    private static final int ACTION_LANG = 3;
    private static final int ACTION_LOGOUT = 4;
    private static final int ACTION_HELP = 5;
    private static final int ACTION_CANCEL = 6;
    private static final int ACTION_HOME = 7;
    
    
    
    // Path part of the filePath parameter from the most recent upload that carried one; written in
    // uploadFiles and returned by lastUsedPath(), starting empty.
    private String lastUsedPath = "";
    // Parameter-name-to-action table, built once per servlet instance by both constructors and
    // searched by getAction on every POST.
    private ANformActions actions = null;
    
    // Single Random shared by all calls of getUniqueID.
    private static Random rand = new Random();
    
	public UploadServlet(String sectionN) {
		super(sectionN);
		
		//we prepare the ANformActions for this form (which is hidden in any of a page...)
		actions = registerActions();
	}

	public UploadServlet() {
		super(sectionN);
		
		//we prepare the ANformActions for this form (which is hidden in any of a page...)
		actions = registerActions();
	}

  // Two names, "menu-selected-cancel" and "cancel", both map to ACTION_CANCEL. When a request
  // carries several registered names, the one returned depends on the iteration order of
  // ANformActions.
  private ANformActions registerActions() {
      //the very complete actionlist...
      ANformActions actions = new ANformActions();
      actions.register("menu-selected-home", ACTION_HOME);
      actions.register("menu-selected-logout", ACTION_LOGOUT);
      actions.register("menu-selected-help", ACTION_HELP);
      actions.register("menu-selected-cancel", ACTION_CANCEL);
      actions.register("send", ACTION_UPLOAD);
      actions.register("cancel", ACTION_CANCEL);
      actions.register("lang", ACTION_LANG);
      actions.register("back", ACTION_BACK);
      return actions;
  }
  
	/**
	 * Displays msg, includes helpfile if desired.
	 */
	private void displayMsg(String srcJspName, String destJspName, Userdata ud, HttpServletResponse response) throws ServletException, IOException {
		// Storing the source JSP first is what lets a later ACTION_BACK find its way back through
		// returnFromMsg.
		ud.setBackwardJspName(srcJspName);  // remember JSP for back-button
		redirect(ud.getBaseURL(), destJspName, response);    //now display msg or helpfile
	}
	
	/**
	 * Wird aufgerufen um wieder zur Herkunftsseite zurueckzukehren.
	 */
	private void returnFromMsg(HttpServletResponse response, Userdata ud) throws ServletException, IOException {
		// An empty backward name means no message page is open, so nothing is redirected and the
		// response is left untouched; clearing the name after the redirect makes a second back
		// request a no-op.
		if (ud.getBackwardJspName().equals("")) return;
		ud.setJspName(ud.getBackwardJspName());
		redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
		ud.setBackwardJspName("");
	}
	
	  
  // Returns the first registered action whose name is present as a URL parameter, after storing
  // the parameter value on that action object. For example, lang=en yields ACTION_LANG with value
  // "en". The object lives in the instance-wide table, so its value is overwritten by later
  // requests. A null parser or no match yields null.
  protected ANformAction getAction(ANformActions actions, MultipartRequest parser) {
      if (parser==null)
          return null;
      
      ANformAction action=null;
      String value=null;
      Iterator it = actions.iterator();
      while (it.hasNext()) {
          action = (ANformAction) it.next();
          value = parser.getURLParameter(action.name());
          if (value!=null) {
              action.setValue(value);
              return action;
          }
      }
      return null;
  }
  
	protected MultipartRequest activateParser(Userdata ud, HttpServletRequest request, HttpServletResponse response, 
			                     int maxUploadSize, String destDir) {
				                               
		MultipartRequest parser = null;
		String msg = "";
		// ok turns false on any parser construction failure. The first three catches log a fixed
		// English text that also becomes the page message; the generic catch uses the localized
		// "uploadingFilesFailed" text.
		boolean ok = true;
		
		try
		{
			debug("activateParser, started with...");
			debug("   destDir= " + destDir);
			debug("   maxUploadSize= " + maxUploadSize);
			debug("   IGNORE_FILES_IF_MAX_BYES_EXCEEDED");
			
			parser = new ServletMultipartRequest
				(request,                
				 destDir,
				 maxUploadSize,          				// maximale Upload-Grosse (in Bytes)
				 101,                                   // ignore files if max bytes exceeded
				 null);                                     
		}
		catch (IllegalArgumentException e)
		{
			msg = "ServletMultipartRequest IllegalArgumentException";
			error("..."+msg);
			e.printStackTrace();
			ok = false;
		}
		catch (UnsupportedEncodingException e)
		{
			msg = "ServletMultipartRequest UnsupportedEncodingException";
			error("..."+msg);
			e.printStackTrace();
			ok = false;
		}
		catch (IOException e)
		{
			msg = "ServletMultipartRequest IOException: Directory is invalid or cannot be written to";
			error("..."+msg);
			e.printStackTrace();
			ok = false;
		}
		catch (Exception e) 
		{
			error("...uploading of files (by calling the MultipartRequest-Parser) failed!");
			msg = getMsg(ud.lang(), "uploadingFilesFailed");
			e.printStackTrace();
			ok = false;
		}
		// On failure, the rest of the request body is read and discarded before the error page is
		// written. Returning null tells doPost that a response has already been produced.
		if(ok == false)
		{
			//alle im Resource-Strom restlichen Bytes entfernen
			InputStream in;
			try {
				in = request.getInputStream();
				while (in.read () != -1) {}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new HtmlErrMsg(request, 
					    ud.lang(), 
					    msg, 
					    "upload.jsp", 
					    response);
			return(null);
		}
		
		return parser;
	}
	
  
  // Appends the extra type to the configured list and does a plain substring search. For example,
  // configured "image/jpeg, application/pdf" plus additional "image/png" becomes "image/jpeg,
  // application/pdf, image/png", in which "image/png" is found. withArchives is passed straight to
  // Uploaddata.getSpecifiedFormats.
  private boolean contentTypeAllowed(Userdata ud, String myContentType, String additional, boolean withArchives) {
      String contentType = Uploaddata.getSpecifiedFormats(ud, withArchives);
      debug("contentTypeAllowed, allowed="+contentType+" , actual="+myContentType);
      if (additional!=null && additional.length()>0) {
          if (contentType!=null && contentType.length()>0)
              contentType+=", ";
          contentType+=additional;
      }
      return (contentType.indexOf(myContentType) > -1);
  }
  
  // Prefixes "ID" to the magnitude of a random long. For example, -42 gives "ID42" and 0 takes the
  // else branch, giving "ID0".
  private String getUniqueID() {
      long l=rand.nextLong();
      if (l > 0)
          return "ID" + l;
      else
          return "ID" + -l;
  }

  // A base name equal to "image", in any case, gets a random ID appended before the suffix is
  // reattached through requireExtension, so repeated generic names such as "image.jpg" become
  // distinct. Spaces are then replaced, so "my file.pdf" becomes "my_file.pdf"; replaceAll treats
  // the single space as a literal pattern.
  private String prepareFilename(String rawfilename) {
      String suffix = DirAcces.suffixOf(rawfilename);
      String base = DirAcces.stripAnySuffix(rawfilename);
      if (base.equalsIgnoreCase("image")) {
          String prefix=getUniqueID();
          rawfilename = DirAcces.requireExtension(base + "_" +  prefix, suffix);
          info("...name 'image': adding ID to rawFilename -> " + rawfilename);
      }
      if (rawfilename.contains(" ")) {
          rawfilename = rawfilename.replaceAll(" ", "_");
          info("...converting <spaces> in rawFilename -> " + rawfilename);
      }
      return rawfilename;
  }

  /**
   * Escapes backslashes, quotes and control characters for use inside a JSON string.
   */
  private static String jsonEscape(String value) {
      if (value == null)
          return null;
      StringBuilder sb = new StringBuilder();
      for (char c : value.toCharArray()) {
          if (c == '"' || c == '\\')
              sb.append('\\').append(c);
          else if (c < 0x20)
              sb.append(String.format("\\u%04x", (int) c));
          else
              sb.append(c);
      }
      return sb.toString();
  }

	/**
	 * @param tmpfilename
	 * @param rawfilename
	 */
	private String renameFile(String tmpfilename, String rawfilename) {
		// The new name is placed in the directory of the temp file. isInsideDir rejects names that
		// resolve outside that directory, for example through "..", or that resolve to the
		// directory itself. On rejection or a failed rename, the temp path is returned, so the
		// caller still records an existing file. DirAcces.done reports whether the preceding chMod
		// succeeded.
		String newname = tmpfilename;
		String basedir = DirAcces.excludeName(newname);
		debug("renameFile " + tmpfilename + " -> " + rawfilename + "...");
		
		rawfilename = prepareFilename(rawfilename);

		//rename it to Filebase + Suffix
		newname = DirAcces.includePath(basedir, rawfilename);
		debug("   renaming " + tmpfilename + " to " + newname);
		if (isInsideDir(basedir, newname) && DirAcces.rename(tmpfilename, newname))
		{		
			debug("   chMod 666 on " + newname);
			DirAcces.chMod(newname, "666");
			if (DirAcces.done == false)
				error("   ...chMod failed!");
		}
		else 
		{
			error("   ...renaming failed! leaving: " + tmpfilename);
			newname = tmpfilename;
		}
		return  newname;				 
	}

	// Canonical paths resolve ".." segments and symbolic links. Path.startsWith compares whole
	// name elements, so "/tmp/ab2" is not inside "/tmp/ab". An IOException counts as outside,
	// which makes renameFile keep the temp name.
	private static boolean isInsideDir(String dir, String path) {
		try {
			File base = new File(dir).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return target.toPath().startsWith(base.toPath()) && !target.equals(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 *  Die erfolgten Uploads im AN-Server bekannt machen.
	 * @param ud
	 * @param topicname
	 * @param topictype
	 * @param list
	 * @param uld
	 * @param errorStr
	 * @return
	 */
	private String myInformServer(Userdata ud, String topicname, int topictype, ANuploadedFileList list, 
			Uploaddata uld, String errorStr) {
		// Success requires a current topic and a true result from informFilesUploaded; only then
		// are the list entries added to Uploaddata's upload list, when one is given. On failure,
		// "list: message" is appended on a new line. Strings are immutable, so callers must use
		// the returned text.
		String msg = "";
		if((ud.getTopic() != null) && ud.getTopic().informFilesUploaded(topicname, topictype, list))
		{
			if (uld!=null)
				uld.getUploadList().addAll(list.getVector());
		}
		else
		{
			msg = getMsg(ud.lang(), "informANserverFailed");
			error("myInformServer, "+msg);
			if (errorStr.equals(""))
				;
			else
				errorStr += "\n";
			errorStr += list.toString() + ": "+ msg;
		}
		
		return errorStr;
	}
	
	// Maps a suffix, case-insensitively, to a 70x70 icon under the user's base URL; for example
	// ".JPEG" gets the jpg icon. Any other suffix returns "", which leaves thumbnailUrl empty in
	// the JSON.
	private String getStdOvwImage(Userdata ud, String suffix) {
		String thumbnailURL = "";
        if (suffix.equalsIgnoreCase(".pdf")) {
            thumbnailURL=ud.getBaseURL()+"/image_pdf_checked_70x70.png";
        }
        else if (suffix.equalsIgnoreCase(".jpg") || suffix.equalsIgnoreCase(".jpeg")) {
            thumbnailURL=ud.getBaseURL()+"/image_jpg_checked_70x70.png"; 
        }
        else if (suffix.equalsIgnoreCase(".png")) {
            thumbnailURL=ud.getBaseURL()+"/image_png_checked_70x70.png"; 
        }
        else if (suffix.equalsIgnoreCase(".tif") || suffix.equalsIgnoreCase(".tiff")) {
            thumbnailURL=ud.getBaseURL()+"/image_tif_checked_70x70.png"; 
        }
        return thumbnailURL;
	}
	
	// Builds {"files":[...]} from the parser's file fields, one object per file whose type passes
	// contentTypeAllowed with image/png always added and archives excluded. The url and deleteUrl
	// fields stay empty. It also sets the response content type to application/json. errorStr is
	// used only when there are no file fields; otherwise the returned JSON takes its place.
	private String getUploadersJSONresponse(Userdata ud, MultipartRequest parser, HttpServletResponse response, String errorStr) {
        String msg = "";
        String json = "";
        String nameid = "";
        String tmpfilename = "";
        String rawfilename = "";
        long size=0;
        String contenttype = "";
        String url = "";
        String thumbnailURL = "";
        String deleteURL = "";
        String deleteType = "";
        String addContType = "image/png";
        
        response.setContentType("application/json");
        
        //werden mehrere Files gesendet, so enthaelt das Enumeration jedes Filefeld einmal (name="userfile")
        Enumeration files = parser.getFileParameterNames();        
        // With no file fields, the plain message text is returned instead of JSON, so doPost
        // renders it as an HTML message.
        if (!files.hasMoreElements()) {
            msg = getMsg(ud.lang(), "noFilenameSelected");
            debug("getUploadersJSONresponse, " + msg);  
            if (errorStr.equals("")); else  errorStr += "\n";
            errorStr += msg;
            return errorStr;
        }
        while(files.hasMoreElements())
        {
            nameid = (String)files.nextElement();
            
            rawfilename = parser.getRawFilename(nameid);
            size= parser.getFileSize(nameid);
            contenttype = parser.getContentType(nameid);
            
            String suffix = DirAcces.suffixOf(rawfilename);
            
            //patch...
            if (suffix.equalsIgnoreCase(".pdf") && contenttype.equals("binary/octet-stream")) {
                contenttype = "application/pdf";
                debug("getUploadersJSONresponse, patching contentType => "+contenttype);
            }

        	url="";
        	thumbnailURL = "";
        	deleteURL = "";
        	deleteType = "DELETE";
        	
        	//ist der content-type erlaubt?
            if (contentTypeAllowed(ud, contenttype, addContType, false)) {
            	thumbnailURL = getStdOvwImage(ud, suffix);
	            	
			    // Separates objects with commas, so two accepted files give
			    // {"files":[{...},{...}]}. size is written unquoted as a JSON number.
			    if (json.length()>0)
			    	json+=",";
			    json += "{"+
		                       "\"name\":\""+jsonEscape(rawfilename)+"\","+
	                           "\"size\":"+size+","+ 
	                           "\"url\":\""+url+"\","+
	                           "\"thumbnailUrl\":\""+thumbnailURL+"\","+
	                           "\"deleteUrl\":\""+deleteURL+"\","+
	                           "\"deleteType\":\""+deleteType+"\""+
		            	   "}";
            }

        }
        
        json = "{\"files\":["+ json+"]}";
        debug("getUploadersJSONresponse, json="+json);
        
        return json;
	}
	
	/**
	 *  The files are renamed and kept in the temp-folder.
	 *  The ANserver is informed about the new added filenames.
	 * @param parser
	 * @param ud
	 */
	protected String uploadFiles(Userdata ud, boolean jQueryFileUpload, 
			MultipartRequest parser, String uploadid, Uploaddata uld, boolean informServer, HttpServletResponse response) {
		String strname = "";
		String tmpfilename = "";
		String rawfilename = "";
		String msg = "";
		String errorStr = "";
		ANuploadedFileList list = null;
		ANuploaderObject uo = null;
		
		String topicname = "";
		int topictype = -1;

		String  filepath="";
		String  contentType="";
		String  additional = "";
		
		// A non-empty UPLOADID selects an uploader object whose topic and existing file list are
		// reused. New entries are added to that same list, so it keeps growing across requests
		// until clearUploadedFilesList empties it.
		if (uploadid != null && uploadid.equals("") == false)
		{
			debug("uploadFiles, UPLOADID="+uploadid);
			uo = ud.getUploader().get(uploadid);
			if (uo != null)
			{
				topicname = uo.getTopicname();
				topictype = uo.getTopictype();
				list = uo.getUploadesFileList();
				debug("uploadFiles, UploaderObject defined: topicname= "+topicname+", topictype= "+topictype);
				debug("uploadFiles: list= "+list);
			}
		}
		
		// Without a topic from the uploader object, the user's current topic supplies name and
		// type; if neither exists, topicname stays empty and topictype stays -1.
		if ((topicname == null || topicname.equals("")) && ud.getTopic() != null)
		{
			topicname = ud.getTopic().getTopicName();
			topictype = ud.getTopic().getTopicType();
			debug("uploadFiles, NO UploaderObject: topicname= "+topicname+", topictype= "+topictype);
		}
		
		// A fresh list is used when no uploader list exists; it is only passed on to the server
		// notice and the Uploaddata list.
		if(list == null)
		{
			list = new ANuploadedFileList();
		}

		//alle file-parameters lesen   ------------------------------------------------------------------------------------------- 
		//werden mehrere Files gesendet, so enthaelt das Enumeration jedes Filefeld einmal (name="userfile")
		Enumeration files = parser.getFileParameterNames();
		// With no file fields, the message is returned at once and the server is not informed.
		if (!files.hasMoreElements()) {
		    msg = getMsg(ud.lang(), "noFilenameSelected");
            debug("uploadFiles, " + msg);  
            if (errorStr.equals(""));
            else errorStr += "\n";
            errorStr += msg;
            return errorStr;
		}
		while(files.hasMoreElements())
		{
			strname = (String)files.nextElement();
			debug("uploadFiles, INPUT type=file name=" + strname);

			rawfilename = parser.getRawFilename(strname);
			debug("uploadFiles, rawfilename=" + rawfilename);

			// A field whose raw filename is null is skipped without any message.
			if(rawfilename != null)
			{
				//Auf File-Objekt umsetzen ----------------------------------------------------------- 
				debug("uploadFiles, fd erzeugen");
				// A null File from the parser is handled as a file that exceeded the size limit,
				// in the else branch below.
				File fd = (File)parser.getFileParameter(strname, 4);
				if(fd != null)
				{
					tmpfilename = fd.getAbsolutePath();
					
					String basefilename = parser.getBaseFilename(strname);
					String suffix = DirAcces.suffixOf(basefilename);
					
					// filePath, fileName and mypagina are request-wide parameters read again for
					// each file, so every file in one request gets the same metadata.
					filepath = parser.getURLParameter("filePath");
					contentType = parser.getContentType(strname);
					
					debug("    filePath    = "+filepath);
					debug("    baseFilename= "+basefilename);
					debug("    suffix      = "+suffix);
					debug("    rawFilename = "+rawfilename);
					debug("    tmpFilename = "+tmpfilename);
					debug("    fileSize    = "+parser.getFileSize(strname));
					debug("    encoding    = "+parser.getEncoding());
					debug("    contentType = "+contentType);
					
					//patch...
		            if (suffix.equalsIgnoreCase(".pdf") && contentType.equals("binary/octet-stream")) {
		                contentType = "application/pdf";
		                debug("    patching contentType => "+contentType);
		            }
		            
					String fileName = parser.getURLParameter("fileName");
					String mypagina = parser.getURLParameter("mypagina");
					
					if (fileName!=null && fileName.length()>0)
						debug("    Metadata: fileName= "+fileName);
					if (mypagina!=null && mypagina.length()>0)
						debug("    Metadata: mypagina= "+mypagina);
							
				    //Es besteht die Moeglichkeit dem Client mitzuteilen, wenn er inkorrekte Formate hochlaedt!!
				    additional = "";
				    
		        	//ist der content-type erlaubt?
		            if (!contentTypeAllowed(ud, contentType, additional, !jQueryFileUpload)) {
		                String contType = Uploaddata.getSpecifiedFormats(ud, !jQueryFileUpload);
		                debug("uploadFiles, contType="+contType); 
		                
		                Object[] objects = new Object[1];
		                objects[0] = contType;
		                
		                // A placeholder text stands in for the format list when none is
		                // configured.
		                if(contType == null || contType.equals(""))
		                	objects[0] = "[nothing specified!!]";
		            	
						msg = getMsg(ud.lang(), "unsupportedFilefomat", objects);
						debug("uploadFiles, " + msg);  
						if (errorStr.equals(""));
						else errorStr += "\n";
						errorStr += rawfilename+": "+msg;
						continue;
		            }
					
					// The file on disk is renamed after the parser's base filename, while the list
					// entry keeps rawfilename as its name and realname as its location.
					String realname = renameFile(tmpfilename, basefilename);
	                ANuploadedFileObject uObj = new ANuploadedFileObject(ud.lang(), rawfilename, realname);
	                uObj.setDateTime(new Date());
	                uObj.setTopic(topicname);
        		
	                if (fileName!=null && fileName.length()>0)
	                	uObj.setFileName(fileName);
	                if (mypagina!=null && mypagina.length()>0)
	                	uObj.setPagina(mypagina);
        		
					// A filePath parameter also updates the instance-wide lastUsedPath with the
					// entry's path part.
					if(filepath != null)
					{
						uObj.setFilePath(filepath);
						lastUsedPath = uObj.getFilePathPath();
					}
		            list.add(uObj);
				}
				else
				{
					// no file object: the file size exceeded the limit
					msg = getMsg(ud.lang(), "unsupportedFilesize");
					debug("uploadFiles, " + msg);  
					if (errorStr.equals(""));
					else errorStr += "\n";
					errorStr += rawfilename+": "+msg;
					tmpfilename = "";
				}
			}
		}
		
		//Inform the AN server
		if (informServer && list.size() > 0)
		{
			// The server is informed only when asked and only when the list is non-empty. With an
			// uploader list, this includes entries from earlier requests under the same UPLOADID.
			debug("uploadFiles, informFilesUploaded -> ANserver...");
            errorStr = myInformServer(ud, topicname, topictype, list, uld, errorStr);            
        }

		// For jQuery uploads with at least one entry, the JSON summary replaces errorStr, and any
		// rejection texts gathered above are dropped. If every file was rejected, the plain error
		// text is returned instead.
		if (jQueryFileUpload && list.size() > 0)
			errorStr = getUploadersJSONresponse(ud, parser, response, errorStr);
		
	    return errorStr;
	}
	
	public String lastUsedPath() {
		return lastUsedPath;
	}
    
    // Empties the uploader's file list for the given id; an empty or unknown id, or a null list,
    // changes nothing.
    protected void clearUploadedFilesList(Userdata ud, String uploadid) {
		ANuploaderObject uo = null;
		
		if (uploadid != null && uploadid.equals("") == false)
		{
			debug("uploadFiles, UPLOADID="+uploadid);
			uo = ud.getUploader().get(uploadid);
			if (uo != null)
			{
                if(uo.getUploadesFileList() != null)
                    uo.getUploadesFileList().clear();
			}
		}
    }


	/**
	 * Informs the AN server about the files registered for the given upload id.
	 */
	protected String informServer(Userdata ud, String uploadid, String errorStr) {		
		// Reports the uploader's accumulated list again without touching Uploaddata. When no list
		// exists, a fixed text is appended to errorStr without a newline separator.
		ANuploaderObject uo = null;
		String topicname = "";
		int topictype = -1;
		ANuploadedFileList list = null;
		
		if (uploadid != null && uploadid.equals("") == false)
		{
			debug("uploadFiles, UPLOADID="+uploadid);
			uo = ud.getUploader().get(uploadid);
			if (uo != null)
			{
				topicname = uo.getTopicname();
				topictype = uo.getTopictype();
				list = uo.getUploadesFileList();
			}
		}

		if (list != null)
		{
			//Inform the AN server
			debug("informServer: informFilesUploaded -> ANserver...");
            errorStr = myInformServer(ud, topicname, topictype, list, null, errorStr);
        }
		else
			errorStr += "uploadedFileList is empty!";
		
	    return errorStr;
	}

	
	  // Logs each URL parameter with its value, then each file field with its base filename, as an
	  // aid for tracing a request.
	  protected void debugListParserURLElements(MultipartRequest parser) {
		  if (parser==null) {
			  debug("debugListParserURLElements, parser == null!");
		  }
		  debug("--- ListParserURLElements: --------------");
	        for (Enumeration e = parser.getParameterNames(); e.hasMoreElements();) {
	            String name = (String) e.nextElement();
	            if (name == null || name.equals(""))
	            	debug("   Element: name=null oder Leerstring");
	            else
	            	debug("   Element: name=" + name + ", value=" + parser.getURLParameter(name));
	        }
        debug("----------------------------------------");
        for (Enumeration e = parser.getFileParameterNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (name == null || name.equals(""))
            	debug("   Element: name=null oder Leerstring");
            else
            	debug("   Element: name=" + name + ", value=" + parser.getBaseFilename(name));
        }
        debug("----------------------------------------");
	  }


	
	// ************************************************************************
	// ****************  doPost  **********************************************
	// ************************************************************************
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		String msg = "";
		MultipartRequest parser = null;
		// Starts at the 1 GB default; replaced below by the user's own limit when one is set.
		int maxUploadSize = MAX_READ_BYTES;
		
		debugListRequestElements(request);
		
		//------------------------------------------------------                                   
		// Session pruefen                                              
		//------------------------------------------------------                                   
		debug("checking Http-Session...");
		HttpSession httpSession = request.getSession();
		if (httpSession == null) {
			msg = getMsg("", "invalidSession");
			new HtmlErrMsg(request, "", msg, "", response);
			return;
		}
		
		debug("...done [Http-Session].");
        dumpServletInfos(request, httpSession, httpSession.getServletContext().getRealPath(""));
		
		//------------------------------------------------------------
		// Userdata get from session
		//------------------------------------------------------------
		debug("Userdata aus Session holen...");
		// Only a present, logged-in Userdata continues; any other case ends in the redirect to
		// index.jsp at the bottom.
		Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
		if(ud != null && ud.getLoggedIn() == true)
		{
			debug("...done [Userdata]");
  		
			String sessionID = httpSession.getId();
  		
			//------------------------------------------------------------
			// Uploaddata get from session
			//------------------------------------------------------------
			debug("Uploaddata aus Session holen...");
			// Uploaddata is created lazily once per session and is linked to the current Userdata
			// on every request.
			Uploaddata uld = (Uploaddata)httpSession.getAttribute("Uploaddata");
			if (uld==null) {
				if (ud==null) {
					msg = getMsg("", "invalidSession");
					new HtmlErrMsg(request, "", msg, "index.jsp", response);
					return;
				}
				debug("    ...Uploaddata is null. Generating new Uploaddata...");
				uld = new Uploaddata();
				httpSession.setAttribute("Uploaddata", uld);
				debug("    ...generation completed, lang="+ud.lang()+"!");
			}
			if (ud!=null && uld!=null)
				uld.setUserdata(ud);
			debug("...done [Uploaddata].");
			
			// The user limit is in megabytes; for example, 50 gives 50 * 1048576 = 52,428,800
			// bytes. Zero or a negative value falls back to MAX_READ_BYTES.
			if (ud.getMaxUploadSize() > 0)
			{
				debug("ud.getMaxUploadSize="+ud.getMaxUploadSize());
				maxUploadSize = ud.getMaxUploadSize() * ONE_MB;
			}
			else
			{
				debug("MAX_READ_BYTES="+MAX_READ_BYTES);
				maxUploadSize = MAX_READ_BYTES;
			}
			
			
			//------------------------------------------------------
			// ArtnetServerConnection aus Session holen			                          
			//------------------------------------------------------
			debug("Connection to ANserver aus Session holen...");
			// Uploads need a live server connection. Without one, the session's pools are deleted,
			// the user is marked logged out and sent back to ../artnet.
			if ( ud.sd().srvConn() != null && ud.sd().srvConn().isConnected()) {
				debug("...done [Connection to ANserver]");
				
				// One temp subdirectory per session ID keeps the uploads of different sessions
				// apart; it is created only when missing.
				String destDir = DirAcces.includePath(ANbase.getTempDir(), sessionID);
				//makeDir wird nur durchgefuehrt, wenn noch nicht so vorhanden
				if(DirAcces.dirExists(destDir) == false)
					DirAcces.mkDir(destDir);	
				debug("doPost, sessionID="+sessionID+", destDir="+destDir+", exist="+DirAcces.dirExists(destDir));
					 
				//------------------------------------------------------  ----------------------  
				// aus MultipartRequest-Parser die formular-FELDERINHALTE holen
				//------------------------------------------------------  ----------------------  
				debug("doPost, activating MultipartRequest-Parser...");
				// jQuery uploads are capped at 25 * 20 MB = 524,288,000 bytes, applied only when
				// the limit is larger. The flag is read from the plain request because the cap
				// must be known before the parser reads the body; afterwards it is read again from
				// the parser.
				if ("true".equals(request.getParameter("jQuery-file-uploader")) && maxUploadSize > (25 * 20 * ONE_MB))
					maxUploadSize = 25 * 20 * ONE_MB;
				parser = activateParser(ud, request, response, maxUploadSize, destDir); 
				
				// A null parser means activateParser has already written an error page.
				if(parser == null)
					return;

				
				debug("doPost, MultipartRequest-Parser activated!");
				debugListParserURLElements(parser);
				
				String uploadid = parser.getURLParameter("UPLOADID");
				boolean jQueryFileUpload = "true".equals(parser.getURLParameter("jQuery-file-uploader"));
				
				debug("jQuery-file-uploader="+jQueryFileUpload);
				
				ANformAction action = null;
				debug("doPost, action=");
				if (parser!=null)
					action = getAction(actions, parser); 
				// A jQuery upload request without any registered action name is treated as "send".
				if (action==null && jQueryFileUpload)
					action = new ANformAction(ACTION_UPLOAD, "send", "send");
				
				debug("..."+ action);
				// A missing action or logout clears the static error message; every other action
				// sets the key "_ALL.invalidSession".
				if (action==null || action.id()==ACTION_LOGOUT) {
					Userdata.clearErrorMsg();
				}
				else {
					Userdata.setErrorMsg("_ALL.invalidSession");
				}
		        String jspName = ud.getJspName();
		        debug("jspName= "+jspName); 
				
				// With no action, the user goes back to the last JSP, or else to upload.jsp or
				// upload_JS.jsp depending on JavaScript support.
				if (action==null) {
					if (jspName!=null && !jspName.equals(""))
						{ debug("...unknown action!, redirecting to "+jspName+" ..."); redirect(ud.getBaseURL(), jspName, response); }
				    else if (!ud.getJavaScriptEnabled())
						redirect(ud.getBaseURL(), "upload.jsp", response);
			        else
						redirect(ud.getBaseURL(), "upload_JS.jsp", response);
					return;
				}
				switch (action.id()) {
					case ACTION_HELP:
						ud.setJspName("artnet_help.jsp"); 
			            displayMsg(jspName, "artnet_help.jsp", ud, response);
			            break;
			            
					case ACTION_LANG:
						// The lang parameter's own value is applied as the new language before
						// returning to the same JSP.
						String lang = action.value();
						ud.setLanguage(lang, httpSession);
						redirect(ud.getBaseURL(), jspName, response);
						break;

					case ACTION_CANCEL:
						redisplayPages(request, response, ud);
						break;

					case ACTION_HOME:
						redirect(ud.getBaseURL(), jspName, response);
						break;
			            
					case ACTION_UPLOAD:
						if (jQueryFileUpload)
							debug("jQuery-File-Upload - Uploading...");
						else
							debug("Uploading...");
						// The result is read by its first non-blank character. Non-empty text not
						// starting with "{" is shown as a message page; JSON from a jQuery upload
						// is written with sendResult. An empty result redirects to the last JSP or
						// to the upload page.
						String res = uploadFiles(ud, jQueryFileUpload, parser, uploadid, uld, true, response);
						if (res!=null && res.length()>0 && res.trim().charAt(0)!='{')
							new HtmlStrMsg(request, ud.lang(), res, jspName, response);
						else if (jQueryFileUpload && res!=null && res.length()>0 && res.trim().charAt(0)=='{') {
							sendResult(response, res);
							break;
						}
						else
							if (jspName!=null && !jspName.equals(""))
								{ debug("...uploaded!. redirecting to "+jspName+" ..."); redirect(ud.getBaseURL(), jspName, response); }
						    else if (!ud.getJavaScriptEnabled())
								redirect(ud.getBaseURL(), "upload.jsp", response);
					        else
								redirect(ud.getBaseURL(), "upload_JS.jsp", response);
			            break;
			            
					case ACTION_BACK:
			            returnFromMsg(response, ud);
				    	break;

					case ACTION_LOGOUT:
						// Logout disconnects from the server and redirects to ../artnet.
						ud.sd().srvConn().disconnect();
						redirect("", "../artnet", response);
						break;
				}
			}
			else
			{
				ANpools.deleteAll(sessionID);
				ud.setLoggedIn(false);
				msg = getMsg(ud.lang(), "invalidSession" );
				debug("...isConnected=FALSE "+msg);
				redirect("", "../artnet", response);
			}
		}
		else{
			// A missing or logged-out Userdata sets the invalid-session error key, redirects to
			// index.jsp and removes the session's "myConnection" attribute.
			Userdata.setErrorMsg("_ALL.invalidSession");
			msg = getMsg("", "invalidSession");
			error("...Userdata ist null: "+msg);
			redirect("", "index.jsp", response);
			httpSession.removeAttribute("myConnection");
		}

	}

	// ************************************************************************
	// ****************  doGet  ***********************************************
	// ************************************************************************
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
            
		// GET requests are only logged; no response content is written.
		debugListRequestElements(request);
	}//of doGet
	
}//of class
