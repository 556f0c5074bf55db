/*
 * Wraps a JavaMail IMAP store and an SMTP transport in servlet and JSP methods for a web mail
 * client. It manages folders, lists, searches, sorts and shows messages, and composes, replies,
 * forwards, saves drafts and handles attachment files. Nearly every server operation opens its own
 * Store through getStore, which connects with the host, user and password loaded by setUserInfo,
 * and closes it before returning, so setUserInfo must come first. Lists and message views are
 * built as DOM documents, wrapped into language-labelled FormUtil form documents, then written out
 * or run through XSL files under the configured path. Instances keep mutable state between calls:
 * the sort map and key, the list order, accumulated part text, a cached folder tree and a login
 * error.
 */
package cc.bralarel.mail;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.ReadProp;
import cc.bralarel.util.SelectLanguage;
import cc.bralarel.util.UseCookie;
import cc.bralarel.util.XmlTool;

import com.oreilly.servlet.MultipartRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.search.BodyTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Base64;

/**
 * dout, used throughout for trace output, is inherited from the DebugOutput superclass.
 */
public class Mail extends DebugOutput
{
	/**
	 * Store protocol name passed to Session.getStore; it is static, so every instance connects
	 * over IMAP.
	 */
	private static String _protocol = "imap";
	/**
	 * Server and account defaults; setUserInfo overwrites all four from the user's info map, and
	 * getStore and send read them on every connection.
	 */
	private String _host = "mailhost.example";
    private String _smtphost = "mailhost.example";
    private String _user = "user@mailhost.example";
    private String _passwd = "PASSWORD";
	/**
	 * Set by getStore when connect fails; only the main getMessageList reads it, turns it into an
	 * error form and resets it to empty.
	 */
	private String _errlogin = "";
	/**
	 * Passed to Session.setDebug each time getStore runs.
	 */
	private boolean _debug = false;
	/**
	 * XSL directory from the config; displayMessage appends mailcontent.xsl to it directly, so the
	 * value needs a trailing path separator.
	 */
	private String _mailxslpath = null;
	/**
	 * Folder tree cached by getFolderDoc on first use; it is only assigned there, under a null
	 * check, so it is never refreshed afterwards.
	 */
	private Document _folderDoc = null;
	/**
	 * Accumulator for dumpPart(Part): each text part is appended here, so it must be emptied
	 * before a new message is walked, as replyMessage does.
	 */
	private String _msgContent = "";
	/**
	 * Directory for uploaded and saved attachment files; file names are appended to it directly,
	 * so it needs a trailing separator.
	 */
	private String _tmpdir = "/tmp/";
	/**
	 * List order read by listMessage and reported by getOrder: true walks from the highest index
	 * down, false walks upward from a low index.
	 */
	private boolean _up = true;
	/**
	 * _sortflag and _sortkey record the last sort run; getSortedMsg resets the flag before testing
	 * it, so every call sorts again.
	 */
	private boolean _sortflag = false;
	private String _sortkey = "";
	/**
	 * Shared TreeMap from composite string keys to messages; its ascending key order is the sort
	 * order, and getSortedMsg clears it at the start of each call.
	 */
	private SortedMap _sortMsg = new TreeMap ();

	/**
	 * Must run before any method that reaches the server. Reads the XSL path and temp directory
	 * from the config bundle, then takes the IMAP user, password, receive host and SMTP host from
	 * the map; a missing key leaves that field null.
	 */
	public void setUserInfo (HashMap userinfo)
    {
        ReadProp prop = new ReadProp ("cc.bralarel.base.config");
        _mailxslpath = prop.getValue ("mailxslpath");
        dout (_mailxslpath);
		_tmpdir = prop.getValue ("tmpdir");
    
        _user = (String) userinfo.get ("mailusername");
        _passwd = (String) userinfo.get ("mailpasswd");
        _host = (String) userinfo.get ("receivemailhost");
        _smtphost = (String) userinfo.get ("postmailhost");
    }

	/**
	 * Deletes each folder whose name was checked in the form, with recursion off. The store is
	 * closed once after the loop, so an exception from one delete leaves the remaining names
	 * unprocessed.
	 */
	public void deleteBox (HashMap formInfo) 
	throws MessagingException, IOException, Exception
	{
		ArrayList boxArray = getCheckboxInfo (formInfo);
		Store store = getStore ();
		for (int i=0; i<boxArray.size (); i++)
		{
			String boxname = (String) boxArray.get (i);
			Folder folder = store.getFolder (boxname);
			folder.delete (false);
		}
		store.close ();
	}

	/**
	 * Reports whether any checked folder holds at least one message and returns on the first
	 * non-empty one. Each folder is opened read-only only to read its count.
	 */
	public boolean isContainsMsg (HashMap formInfo)
	throws MessagingException, IOException, Exception
	{
		ArrayList boxArray = getCheckboxInfo (formInfo);
		Store store = getStore ();
		for (int i=0; i<boxArray.size (); i++)
		{
			String boxname = (String) boxArray.get (i);
			Folder folder = store.getFolder (boxname);
			if (! folder.isOpen ()) folder.open (Folder.READ_ONLY);
			int numOfMessages = folder.getMessageCount ();
			if (numOfMessages > 0)
			{
				dout ("----------------- contains messages -------------");
				store.close ();
				return true;
			}
			folder.close (false);
		}
		store.close ();
		return false;	
	}
	
	/**
	 * Renames the folder named by originalboxname to the name in newboxname, within the same
	 * store.
	 */
	public void renameBox (HashMap formInfo) 
	throws MessagingException, IOException, Exception
	{
		String boxname = (String) formInfo.get ("originalboxname");
		String newboxname = (String) formInfo.get ("newboxname");
		Store store = getStore ();
		Folder folder = store.getFolder (boxname);
		Folder newfolder = store.getFolder (newboxname);
		folder.renameTo (newfolder);
		store.close ();
	}

	/**
	 * Takes the new folder name from the form field boxname and delegates.
	 */
	public void addBox (HashMap formInfo, JspWriter out) 
	throws MessagingException, IOException, Exception 
	{
		String boxname = (String) formInfo.get ("boxname");
		addBox (boxname, out);
	}

	public void addBox (String boxname, JspWriter out) 
	throws MessagingException, IOException, Exception
	{
		Store store = getStore ();
		Folder folder = store.getFolder (boxname);
		// Creating only when absent makes the call a no-op for an existing folder; new folders are
		// created to hold messages, not subfolders.
		if (! folder.exists ()) folder.create (Folder.HOLDS_MESSAGES);

		dout ("-------  create " + boxname + " ok -----------");

		store.close ();
	}

	// 更改邮件标志 
	public void setMsgFlag (String folderName, HashMap formInfo) 
	throws MessagingException, Exception
	{
		// Applies one flag change, chosen by the chooseflag field, to every checked message number
		// in the folder. The folder opens read-write because flags change, and closes without
		// expunge because nothing is deleted. The checked values must be decimal message numbers,
		// or parseInt throws.
		Store store = getStore ();
		Folder folder = store.getFolder (folderName);
		folder.open (Folder.READ_WRITE);
		String strFlag = (String) formInfo.get ("chooseflag");
		ArrayList msgArray = getCheckboxInfo (formInfo);

		for (int i=0; i<msgArray.size (); i++)
		{
			int msgNum = Integer.parseInt ((String) msgArray.get (i));
			Message message = folder.getMessage (msgNum);
			setRequiredFlag (message, strFlag);
		}
		folder.close (false);
		store.close ();
	}

	// 设置或清除已读、已回复标志 
	private void setRequiredFlag (Message message, String strFlag)
	throws MessagingException
	{
		// read and unread set or clear SEEN, reply and unreply set or clear ANSWERED; any other
		// value changes nothing.
		if (strFlag.equals("read")) message.setFlag (Flags.Flag.SEEN, true);
		else if (strFlag.equals("unread")) message.setFlag (Flags.Flag.SEEN, false);
		else if (strFlag.equals("reply")) message.setFlag (Flags.Flag.ANSWERED, true);
		else if (strFlag.equals("unreply")) message.setFlag (Flags.Flag.ANSWERED, false);
	}

	/**
	 * Returns the list from Misc.getCheckboxInfo unchanged; callers cast its elements to String
	 * and, for messages, parse them as message numbers.
	 */
	public ArrayList getCheckboxInfo (HashMap formInfo) 
	{
		ArrayList info = Misc.getCheckboxInfo (formInfo);
		return info;
	}

	/**
	 * Moves one message to INBOX.Trash, or removes it outright when forever is true. The copy goes
	 * to Trash before the DELETED flag is set, and close(true) on the source then expunges it;
	 * after that, higher message numbers in the folder drop by one.
	 */
	public void deleteMsg (String folderName, int msgNum, boolean forever)
	throws MessagingException, Exception
	{
		Store store = getStore ();
		Folder folder = store.getFolder (folderName);
		Folder trash = store.getFolder ("INBOX.Trash");
		// Trash is created on demand, so the first delete in an account without it does not fail
		// on a missing folder.
		if (! trash.exists ()) trash.create (Folder.HOLDS_MESSAGES);
		folder.open (Folder.READ_WRITE);
		trash.open (Folder.READ_WRITE);
		Message message = folder.getMessage (msgNum);
		
		if (! forever)
		{
			Message[] messages = {message};
			trash.appendMessages (messages);
		}
		message.setFlag (Flags.Flag.DELETED, true);
		
		// The expunge happens here, not at setFlag; closing with false would leave the message
		// only flagged.
		folder.close (true);
		trash.close (false);
		store.close ();
	}

	/**
	 * The source folder name comes from the _mailbox form field.
	 */
	public void deleteMsg (HashMap formInfo, boolean forever)
	throws MessagingException, Exception
	{
		String folderName = (String) formInfo.get ("_mailbox");
		deleteMsg (formInfo, folderName, forever);
	}

	/**
	 * Deletes every message checked under the argument cb. All flags are set before the single
	 * close(true), so the numbers parsed from the form stay valid for the whole loop. Example:
	 * with 3 and 5 checked in a 6-message folder, both are flagged, then one expunge removes them
	 * together.
	 */
	public void deleteMsg (HashMap formInfo, String folderName, boolean forever)
	throws MessagingException, Exception
	{
		Store store = getStore ();
		Folder folder = store.getFolder (folderName);
		Folder trash = store.getFolder ("INBOX.Trash");
		if (! trash.exists ()) trash.create (Folder.HOLDS_MESSAGES);
		folder.open (Folder.READ_WRITE);
		trash.open (Folder.READ_WRITE);
		dout ("dout from deleteMsg");
		dout (formInfo);
		
		ArrayList delArray = Misc.getCheckboxInfo (formInfo, "cb");
		for (int i=0; i<delArray.size (); i++)
		{
			String id = (String) delArray.get (i);
			int msgNum = Integer.parseInt (id);		
			Message message = folder.getMessage (msgNum);

			if (! forever)
			{
				Message[] messages = {message};
				trash.appendMessages (messages);
				dout ("------------ apend to trash -----------");
			}
			message.setFlag (Flags.Flag.DELETED, true);
		}
		folder.close (true);
		store.close ();
	}

	/**
	 * Reads the config again on each call and joins path, name and .xsl: getXsl("basesearch")
	 * gives the configured directory followed by basesearch.xsl.
	 */
	public String getXsl (String xslName)
	{
		ReadProp prop = new ReadProp ("cc.bralarel.base.config");
        	String xsl = prop.getValue ("mailxslpath") + xslName + ".xsl";

		return xsl;
	}
	
	/**
	 * Opens a new IMAP store for the current user on every call; the caller owns it and closes it.
	 * A failed connect is logged and recorded in _errlogin rather than thrown, and the store is
	 * still returned, unconnected.
	 */
	private Store getStore () 
	throws Exception
	{
		// Get a Properties object
		Properties props = System.getProperties ();
		// Get a Session object
		Session session = Session.getDefaultInstance (props, null);
		// getDefaultInstance returns the JVM-wide default session, so the properties passed above
		// only take effect when that session is first created.
		session.setDebug (_debug);
		Store store = session.getStore (_protocol);
		
		try
		{
			store.connect (_host, _user, _passwd);
		} catch (Exception ep)
		{
			dout (ep);
			_errlogin = "no such user on this host!";
		}
		return store;
	}

	/**
	 * Same as the three-argument form with no error list.
	 */
	public Document getFolderList (HttpServletRequest request, JspWriter out)
	throws Exception
	{
		Document doc = getFolderList (request, null, out);
		return doc;
	}
	
	/**
	 * Builds the folder-list page from form 93: pending error messages are copied in and the list
	 * cleared, labels for the cookie's language are applied, and the live folder tree is attached.
	 * The result is written to out and returned.
	 */
	public Document getFolderList (HttpServletRequest request, ArrayList err, JspWriter out)
	throws Exception
	{
		FormUtil formutil = new FormUtil ();
		Document mailHeadDoc = formutil.createXml (93);
	    
		if (err != null && ! err.isEmpty ())
		{
			mailHeadDoc = formutil.addErrMessage (mailHeadDoc, err);
			err.clear ();
		}
	
	    	UseCookie uc = new UseCookie ();
    	    	// The language cookie defaults to english when absent.
    	    	String language = uc.getCookie (request, "language", "english");
    	    	SelectLanguage selectLanguage = new SelectLanguage ();
    	   	HashMap langInfo = selectLanguage.get (language, 93);
        	HashMap langInfo2 = selectLanguage.get (language, 0);
    	
    	    	// Form labels come first and the shared set (number 0) is merged over them, so on
    	    	// a clashing key the shared label wins.
    	    	langInfo.putAll (langInfo2);
    	    	
    	    	mailHeadDoc = formutil.updateShow (mailHeadDoc, langInfo);
	    
		Document folderDoc = getFolders ();
		Element formxml = mailHeadDoc.getDocumentElement ();
		Element folder = folderDoc.getDocumentElement ();
		// The tree goes under the first child of the form root, cast to Element, so that child
		// must be an element node.
		Element whichform = (Element) formxml.getFirstChild ();
		// importNode makes a deep copy owned by mailHeadDoc; a node that belongs to folderDoc
		// cannot be appended here directly.
		folder = (Element) mailHeadDoc.importNode (folder, true);
		whichform.appendChild (folder);

		XmlTool.write (mailHeadDoc, out);

		return mailHeadDoc;
	}


	/**
	 * Builds a fresh DOM tree of every folder from the store's default folder down, prints it to
	 * standard output and closes the store.
	 */
	private Document getFolders ()
	throws Exception
	{
		Store store = getStore ();
		DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance ();
        	DocumentBuilder builder = factory.newDocumentBuilder ();
        	Document document = builder.newDocument (); 			// Create XML document
        	// folderRoot is only a temporary parent for the recursion; appending e to the document
        	// moves it out, so the document root is the default folder's own folder element.
        	Element folderRoot = document.createElement ("dummy");
		Folder folder = store.getDefaultFolder ();
		Element e = getSubFolders (document, folder, folderRoot);
		document.appendChild (e);
		XmlTool.write (document, System.out);
		store.close ();

		return document;
	}

	/**
	 * Creates a folder element for this folder, attaches it under parentFolder and recurses into
	 * the children. Message-holding folders get an element with their full name and total, new and
	 * unread counts; folders that only hold folders get an empty folder element. Children are
	 * listed before the type check but visited only when the folder can hold folders.
	 */
	public Element getSubFolders (Document doc, Folder folder, Element parentFolder)
	throws Exception
  	{
    		String tab = "";
		Element eFolder = doc.createElement ("folder");

		if ((folder.getType () & Folder.HOLDS_MESSAGES) != 0)
		{
	    		System.out.print (tab + folder.getFullName ());

	    		System.out.print ("  Total " + folder.getMessageCount ());
	    		System.out.print ("  New " +  folder.getNewMessageCount ());
	    		System.out.println ("  Unread " + folder.getUnreadMessageCount ());
			// The bare element made above is replaced here, so only message-holding folders carry
			// a name child and counts.
			eFolder = getFolderElement (doc, folder.getFullName (), folder.getMessageCount (),
							folder.getNewMessageCount (), folder.getUnreadMessageCount ());
		}

		parentFolder.appendChild (eFolder);

	    	Folder[] subFolders = folder.list ();
    	    
    		if ((folder.getType () & Folder.HOLDS_FOLDERS) != 0)
    		{
			for (int i = 0; i < subFolders.length; i++)
				getSubFolders (doc, subFolders[i], eFolder);
			return eFolder;
    		}
		return eFolder;
	}

	/**
	 * Example: INBOX with 12 messages, 2 new and 5 unread gives a folder element with total=12,
	 * new=2, unread=5 and a name child whose text is INBOX.
	 */
	private Element getFolderElement (Document doc, String folderName, int total, int newMsg, int unread)
	{
		Element folder = doc.createElement ("folder");
		Element ename = doc.createElement ("name");
		ename.appendChild (doc.createTextNode (folderName));
		Attr atotal = doc.createAttribute ("total");
		Attr anew = doc.createAttribute ("new");
		Attr aunread = doc.createAttribute ("unread");

		atotal.setValue (String.valueOf (total));
		anew.setValue (String.valueOf (newMsg));
		aunread.setValue (String.valueOf (unread));
		folder.appendChild (ename);
		folder.setAttributeNode (atotal);
		folder.setAttributeNode (anew);
		folder.setAttributeNode (aunread);
		return folder;
	}

	/**
	 * Turns a 1-based range counted from the newest message into message numbers counted from the
	 * oldest. Example: 50 messages, fromMsg 1 and toMsg 10 give 41 and 50. Results above the count
	 * are lowered to it, and the pair is swapped if it comes out reversed.
	 */
	private int[] getCorrectMsgNum (int numOfMessages, int fromMsg, int toMsg)
	{
		int[] num = {0, 0};
		int nfromMsg = numOfMessages - toMsg + 1;
		int ntoMsg = numOfMessages - fromMsg + 1;
		System.out.println ("Total number: " + numOfMessages);
		System.out.println ("nfromMsg: " + nfromMsg);
		System.out.println ("ntoMsg: " + ntoMsg);

		if (nfromMsg > numOfMessages) nfromMsg = numOfMessages;
		if (ntoMsg > numOfMessages) ntoMsg = numOfMessages;
		System.out.println ("ntoMsg: " + ntoMsg);

		// A range wholly beyond the count collapses: 50 messages with fromMsg 60 and toMsg 55 give
		// -4 and -9, and both end up as 1.
		if (nfromMsg < 1) nfromMsg = 1;
		if (ntoMsg < 0) ntoMsg = 1;
		
		if (nfromMsg > ntoMsg)
		{
			int tmp = ntoMsg;
			ntoMsg = nfromMsg;
			nfromMsg = tmp;
			System.out.println ("nfromMsg: " + nfromMsg);
		}
		
		System.out.println ("------------->>> nfromMsg: " + nfromMsg);
		System.out.println ("------------->>> ntoMsg: " + ntoMsg);

		num[0] = nfromMsg;
		num[1] = ntoMsg;
		return num;
	}

	/**
	 * Fills _sortMsg with one entry per message under a string key built from the chosen field.
	 * The message index is appended to every key, so equal field values do not overwrite each
	 * other. An unrecognised key adds nothing. The personfrom and size keys also embed the
	 * folder's full name.
	 */
	private void sortMessage (String key, ArrayList message)
	throws MessagingException
	{
		for (int i=0; i<message.size (); i++)
		{
			if (key.equals ("time"))
			{
				Date date = ((Message)message.get (i)).getReceivedDate ();
				// Keys compare as strings: received time in milliseconds, a colon, then the index,
				// so time 1000 at index 3 gives 1000:3.
				String strDate = date.getTime () + ":" + String.valueOf (i);
				_sortMsg.put (strDate, message.get (i));
				_sortflag = true;
				_sortkey = key;
			} else if (key.equals ("subject"))
			{
				dout ("********* get sort message by subject***********");
				// The index follows the subject with no separator: subject Re at index 12 gives
				// Re12.
				String subject = ((Message)message.get (i)).getSubject () + String.valueOf (i);
				dout ("********* get sort message by subject1***********");
				_sortMsg.put (subject, message.get (i));
				dout ("********* get sort message by subject2***********");
				_sortflag = true;
				_sortkey = key;
			} else if (key.equals ("personfrom"))
			{
				// Sorts by the display name from getFromName, then a colon, the folder name and
				// the index: Ann in INBOX at index 0 gives Ann:INBOX0.
				String from = ((Message)message.get (i)).getFrom ()[0].toString ();
				String folder = ((Message)message.get (i)).getFolder ().getFullName ();
				from = getFromName (from);
				from = from + ":" + folder + String.valueOf (i);
				_sortMsg.put (from, message.get (i));
				_sortflag = true;
				_sortkey = key;
			} else if (key.equals ("size"))
			{
				int size = ((Message)message.get (i)).getSize ();
				String folder = ((Message)message.get (i)).getFolder ().getFullName ();
				// Sizes are zero-padded to ten digits so string order matches numeric order: 4096
				// bytes at index 2 in INBOX becomes 0000004096:INBOX2.
				String msgSize = change2SameLongString (String.valueOf (size));
				msgSize = msgSize + ":" + folder + String.valueOf (i);
				_sortMsg.put (msgSize, message.get (i));
				_sortflag =true;
				_sortkey = key;
			}
		}
	}

	/**
	 * Same keys as the list version, except that personfrom has no folder part: name followed
	 * directly by the index.
	 */
	private void sortMessage (String key, Message[] message)
	throws MessagingException
	{
		dout ("#### ---- message.length :" + message.length);
		for (int i=0; i<message.length; i++)
		{
			if (key.equals ("time"))
			{
				Date date = message[i].getReceivedDate ();
				String strDate = date.getTime () + ":" + String.valueOf (i);
				_sortMsg.put (strDate, message[i]);
				_sortflag = true;
				_sortkey = key;
			} else if (key.equals ("subject"))
			{
				dout ("********* get sort message by subject***********");
				String subject = message[i].getSubject ();
				subject = subject + String.valueOf (i);
				dout ("********* get sort message by subject1***********");
				_sortMsg.put (subject, message[i]);
				dout ("********* get sort message by subject2***********");
				_sortflag = true;
				_sortkey = key;
			} else if (key.equals ("personfrom"))
			{
				String from = message[i].getFrom ()[0].toString ();
				from = getFromName (from);
				from = from + String.valueOf (i);
				_sortMsg.put (from, message[i]);
				_sortflag = true;
				_sortkey = key;
			} else if (key.equals ("size"))
			{
				dout ("------------- i : " + i);
				int size = message[i].getSize ();
				String folder = message[i].getFolder ().getFullName ();
				String msgSize = change2SameLongString (String.valueOf (size));
				msgSize = msgSize + ":" + folder + String.valueOf (i);
				dout ("@@@@@@@@@@@@@@@@@ msgSize: " + msgSize);
				_sortMsg.put (msgSize, message[i]);
				_sortflag =true;
				_sortkey = key;
			}
		}
		dout ("%%%%%%%%%%%% sortkey :" + _sortkey);
	}

	/**
	 * Left-pads with zeros to ten characters; a string of ten or more characters comes back as is,
	 * because the loop count is then zero or negative. 4096 becomes 0000004096.
	 */
	private String change2SameLongString (String string)
	{
		int addsize = 10 - string.length ();
		for (int i=0; i<addsize; i++)
		{
			string = 0 + string;
		}
		return string;
	}
	
	/**
	 * Clears the shared map and flag first, so one of the two branches always runs and the
	 * messages are sorted again on every call. The list passed in is emptied and refilled in key
	 * order, and that same list is returned; with a key sortMessage does not know, the map stays
	 * empty and the list comes back empty.
	 */
	private ArrayList getSortedMsg (String key, ArrayList message)
	throws MessagingException
	{
		dout ("____________ sort message ____________" + _sortkey);
		_sortMsg.clear ();
		_sortflag = false;
		if (! _sortkey.equals (key))
		{
			dout ("____________ sortkey not equals key____________");
			dout ("____________ sort message ____________");
			sortMessage (key, message);
			dout ("____________ sort message ok ____________");
		}
		else if (_sortflag == false)
		{
			dout ("____________ has not be sorted____________");
			dout ("____________ sort message ____________");
			sortMessage (key, message);
			dout ("____________ sort message ok ____________");
		}

		message.clear ();
		dout ("&&&&&&&&&&&&&&&---------------");

		// The keys are copied once; the loop then looks up each message in ascending key order.
		Object[] keys = _sortMsg.keySet ().toArray ();
		dout ("**************** begin loop 1***************");
		
		for (int j=0; j<_sortMsg.size (); j++)
		{
			dout ("**************** begin loop ***************");
			dout ("--- " + j);
			dout ("--- " + keys[j]);
			message.add ((Message)_sortMsg.get (keys[j]));
			dout ("**************** end loop ***************");
		}
		return message;
	}

	/**
	 * Sorts in place: the array's slots are overwritten in ascending key order and the same array
	 * is returned. With an unknown key the map is empty and the array keeps its original order.
	 */
	private Message[] getSortedMsg (String key, Message[] message)
	throws MessagingException
	{
		dout ("____________ sortkey ____________" + _sortkey);
		_sortMsg.clear ();
		_sortflag = false;
		if (! _sortkey.equals (key))
		{
			dout ("____________ sortkey not equals key____________");
			dout ("____________ sort message ____________");
			sortMessage (key, message);
			dout ("____________ sort message ok ____________");
		}
		else if (_sortflag == false)
		{
			dout ("____________ has not be sorted____________");
			dout ("____________ sort message ____________");
			sortMessage (key, message);
			dout ("____________ sort message ok ____________");
		}

		Object[] keys = _sortMsg.keySet ().toArray ();
		dout ("&&&&&&&&&&&&&&&---------------");
		dout ("**************** begin loop 1***************" + _sortMsg.size ());
		for (int j=0; j<_sortMsg.size (); j++)
		{
			dout ("**************** begin loop ***************");
			dout ("--- " + j);
			dout ("--- " + keys[j]);
			message[j] = (Message)_sortMsg.get (keys[j]);
			dout ("**************** end loop ***************");
		}
		return message;
	}

	/**
	 * Lists without sorting.
	 */
	private Document listMessage (Document document, Message[] message, Element messages, 
					int pagesize, int fromMsg)
	throws MessagingException
	{
		Document doc = listMessage (document, message, messages, pagesize, fromMsg, null);
		return doc;
	}

	/**
	 * Appends up to pagesize message elements to messages, after sorting by key when one is given.
	 * With _up the walk starts fromMsg entries below the end and runs downward: 25 messages,
	 * fromMsg 10 and pagesize 10 list indices 14 down to 5. Otherwise it runs upward from index
	 * fromMsg, listing indices 10 to 19.
	 */
	private Document listMessage (Document document, Message[] message, Element messages,
					int pagesize, int fromMsg, String key) 
	throws MessagingException
	{
		if (key != null)
		{
			dout ("********* get sort message ***********");
			message = getSortedMsg (key, message);
		}
		int numOfMessages = message.length;
		dout (" $$$$$$$$$$$$ numOfMessages : -------" + numOfMessages);
		int j = 0;
		if (_up)
		{
			// The loop variable is one above the array index, so i stops at 1 and message[i-1]
			// reaches index 0.
			for (int i=(numOfMessages-fromMsg); i>0; i--)
			{
				dout ("======== value of i is :" + i);
				Folder folder = message[i-1].getFolder ();
				// getMessageItem closes each message's folder when it finishes, so the folder is
				// reopened here before each message's subject is read.
				if (! folder.isOpen ()) folder.open (Folder.READ_ONLY);

				System.out.println (message[i-1].getSubject ());
				Element emessage = getMessageItem (message[i-1], document);
				dout ("======== ::::::::: **** " + i);
				messages.appendChild (emessage);

				j++;
				dout ("---------- j : " + j);
				if (j == pagesize) {
					dout (" ++++++++++ break");
					return document; 
				}
			}
			return document;
		} else if (! _up)
		{
			for (int i=fromMsg; i<numOfMessages; i++)
			{
				dout ("======== value of i is :" + i);
				Folder folder = message[i].getFolder ();
				if (! folder.isOpen ()) folder.open (Folder.READ_ONLY);

				System.out.println (message[i].getSubject ());
				Address fromAddress = message[i].getFrom ()[0];
				Element emessage = getMessageItem (message[i], document);
				dout ("======== ::::::::: **** " + i);
				messages.appendChild (emessage);

				j++;
				dout ("---------- j : " + j);
				if (j == pagesize) {
					dout (" ++++++++++ break");
					return document; 
				}
			}
			return document;
		}
		return document;
	}

	/**
	 * List form of the unsorted listing, used for hits gathered from many folders.
	 */
	private Document listMessage (Document document, ArrayList msgArray, Element messages,
					int pagesize, int fromMsg)
	throws MessagingException
	{
		Document doc = listMessage (document, msgArray, messages, pagesize, fromMsg, null);
		return doc;
	}

	/**
	 * Same paging as the array version; here the loop breaks instead of returning, and the single
	 * return follows.
	 */
	private Document listMessage (Document document, ArrayList msgArray, Element messages,
					int pagesize, int fromMsg, String key) 
	throws MessagingException
	{
		if (key != null)
		{
			msgArray = getSortedMsg (key, msgArray);
		}
		int numOfMessages = msgArray.size ();
		dout (" $$$$$$$$$$$$ numOfMessages : -------" + numOfMessages);
		int j = 0;
		
		if (_up)
		{
			for (int i=(numOfMessages-fromMsg); i>0; i--)
			{
				Message message = (Message)msgArray.get (i-1);
				Folder folder = message.getFolder ();
				if (! folder.isOpen ()) folder.open (Folder.READ_ONLY);
				System.out.println (message.getSubject ());
				Address fromAddress = message.getFrom ()[0];
				Element emessage = getMessageItem (message, document);
				messages.appendChild (emessage);

				j++;
				dout ("---------- j : " + j);
				if (j == pagesize) {
					dout (" ++++++++++ break");
					break; 
				}
			}
		} else if (! _up)
		{
			for (int i=fromMsg; i<numOfMessages; i++)
			{
				Message message = (Message)msgArray.get (i);
				Folder folder = message.getFolder ();
				if (! folder.isOpen ()) folder.open (Folder.READ_ONLY);
				System.out.println (message.getSubject ());
				Address fromAddress = message.getFrom ()[0];
				Element emessage = getMessageItem (message, document);
				messages.appendChild (emessage);

				j++;
				dout ("---------- j : " + j);
				if (j == pagesize) {
					dout (" ++++++++++ break");
					break; 
				}
			}
		}
		return document;
	}

	/**
	 * Collects the full name of every folder below the default folder, at any depth.
	 */
	private ArrayList getSubFolderName (Store store)
	throws MessagingException
	{
		ArrayList nameArray = new ArrayList ();
		Folder folder = store.getDefaultFolder ();
		nameArray = getAllSubFolderName (folder, nameArray);
		return nameArray;
	}

	/**
	 * Adds the names of all direct children first, then descends into each child, so a folder's
	 * children appear together before their own descendants: INBOX, Other, then INBOX.Draft,
	 * INBOX.Trash. The starting folder's own name is not added.
	 */
	private ArrayList getAllSubFolderName (Folder folder, ArrayList nameArray)
	throws MessagingException
	{
		Folder[] subFolders = folder.list ();
		for (int i=0; i<subFolders.length; i++)
		{
			String foldername = subFolders[i].getFullName ();
			nameArray.add (foldername);
		}

		if ((folder.getType () & Folder.HOLDS_FOLDERS) != 0)
		{
    			for (int i = 0; i < subFolders.length; i++)
			{
				getAllSubFolderName (subFolders[i], nameArray);
			}
		}
		return nameArray;
	}

	/**
	 * Runs the same search in every folder and gathers the hits into one list. Each folder is
	 * opened read-only and left open; the caller closes the store later.
	 */
	private ArrayList getAllTermMessage (Store store, SearchTerm term)
	throws MessagingException
	{
		ArrayList all = new ArrayList ();
		Folder defaultFolder = store.getDefaultFolder ();
		dout ("********----------- defaultFolder ------------------###");
		dout ("********----------- open defaultFolder ------------------###" + defaultFolder.getFullName ());
		
		ArrayList folderArray = getSubFolderName (store);
		
		for (int i=0; i<folderArray.size (); i++)
		{
			String foldername = (String) folderArray.get (i);
			dout ("**---**-- foldername : " + foldername);
			Folder folder = store.getFolder (foldername);
			dout ("********----------- open folder  ------------------###");
			if (! folder.isOpen ()) folder.open (Folder.READ_ONLY);
			dout ("********----------- open folder ok ------------------###");
			Message[] message = folder.search (term);
			dout ("********----------- search folder  ------------------###");
			for (int j=0; j<message.length; j++)
			{
				all.add (message[j]);
			}
			dout ("********----------- ok ------------------###");
		}

		return all;
	}

	/**
	 * Builds a subject search on findcontent, or subject OR body when searchbody is yes. An absent
	 * search text becomes a single space.
	 */
	private SearchTerm getSearchTerm (HashMap condition)
	{
		String string = (String) condition.get ("findcontent");
		dout ("&&&&&&&&&&&& findcontent: "+ string);

		if (string == null || string == "") string = " ";
		SubjectTerm subjectterm = new SubjectTerm (string);
		if ("yes".equals ((String)condition.get ("searchbody")))
		{
			BodyTerm bodyterm = new BodyTerm (string);
			OrTerm term = new OrTerm (subjectterm, bodyterm);
			return term;
		}
		return subjectterm;
	}

	/**
	 * Maps the selectflag value to a flag test: read and reply match messages with SEEN or
	 * ANSWERED set, unread and unreply match those with it clear. A null condition falls back to a
	 * subject search on a single space.
	 */
	private SearchTerm getSearchTerm (String condition)
	{
		dout ("++++++++++++++++ " + condition);
		Flags flag = null;
		boolean set = true;

		if (condition != null && condition != "")
		{
			if (condition.equals ("read"))
			{
				flag = new Flags (Flags.Flag.SEEN);
				dout ("++++++++++++++++ " + condition);
			}
			else if (condition.equals ("unread"))
			{
				flag = new Flags (Flags.Flag.SEEN);
				set = false;
				dout ("++++++++++++++++ " + condition);
			}
			else if (condition.equals ("reply"))
			{
				flag = new Flags (Flags.Flag.ANSWERED);
				dout ("++++++++++++++++ " + condition);
			}
			else if (condition.equals ("unreply"))
			{
				flag = new Flags (Flags.Flag.ANSWERED);
				set = false;
				dout ("++++++++++++++++ " + condition);
			}
			FlagTerm term = new FlagTerm (flag, set);
			dout ("++++++++++++++++==== " + condition);
			return term;
		} else
		{
			SubjectTerm term = new SubjectTerm (" ");
			return term;
		}
	}

	/**
	 * Only the value down clears _up; up and every other value set it. A null order throws.
	 */
	private void changeOrderFlag (String order)
	{
		if (order.equals ("up")) _up = true;
		else if (order.equals ("down")) _up = false;
		else _up = true;
	}

	/**
	 * Inverse of changeOrderFlag; the value is written into the list header as the order tag.
	 */
	private String getOrder ()
	{
		String string = "";
		if (_up == true) string = "up";
		else string = "down";
		return string;
	}

	/**
	 * Overload chain: each form fills one default and delegates. The defaults are page size 10, no
	 * error list, no search, no sort key and order up.
	 */
	public Document getMessageList (HttpServletRequest request, String folderName, int fromMsg, int toMsg)
	throws Exception
	{
		Document doc = getMessageList (request, folderName, fromMsg, toMsg, null);
		return doc;
	}
	
	public Document getMessageList (HttpServletRequest request, String folderName, int fromMsg, int toMsg, ArrayList err)
	throws Exception
	{
		Document doc = getMessageList (request, folderName, 10, fromMsg, toMsg, err);
		return doc;
	}

	public Document getMessageList (HttpServletRequest request, String folderName, int pagesize, int fromMsg, int toMsg, ArrayList err)
	throws Exception
	{
		Document doc = getMessageList (request, null, folderName, pagesize, fromMsg, toMsg, err);
		return doc;
	}

	public Document getMessageList (HttpServletRequest request, HashMap searchInfo, String folderName, int pagesize, int fromMsg, int toMsg, ArrayList err)
	throws Exception
	{
		Document doc = getMessageList (request, searchInfo, folderName, pagesize, fromMsg, toMsg, err, null, "up");
		return doc;
	}

	/**
	 * Sorted listing of a whole folder with the given key and order.
	 */
	public Document getMessageList (HttpServletRequest request, String folderName, int pagesize, int fromMsg, int toMsg, ArrayList err, String sortkey, String order)
	throws Exception
	{
		Document doc = getMessageList (request, null, folderName, pagesize, fromMsg, toMsg, err, sortkey, order);
		return doc;
	}

	// get message list from server ,display...
	public Document getMessageList (HttpServletRequest request, HashMap searchInfo, String folderName, int pagesize, int fromMsg, int toMsg, ArrayList err, String sortkey, String order)
	throws Exception
	{
		// Builds the message-list page. With searchInfo, termtype flag searches one folder by
		// flag, and termtype content searches subject or body in every folder or one chosen
		// folder; without it the whole folder is listed. Each path adds a header with counts and
		// range, lists one page, and getMailBody then wraps the result with the folder tree and
		// labels. changeOrderFlag runs first because listMessage and getOrder read _up.
		changeOrderFlag (order);
		DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance ();
        	DocumentBuilder builder = factory.newDocumentBuilder ();
        	Document document = builder.newDocument (); 			// Create Empty XML document

		Store store = getStore ();
		// A failed login returns error form 88 at once; _errlogin is reset here so a later call on
		// this instance is not reported as failed.
		if (_errlogin != "")
        	{
			FormUtil util = new FormUtil ();
			Document errDoc = util.createXml (88);
			_errlogin = "";
			return errDoc;
		}

		if (searchInfo != null)
		{
			// find flag massage
			if (((String) searchInfo.get ("termtype")).equals ("flag"))
			{
				dout ("=================== flag ===============");
				String condition = (String) searchInfo.get ("selectflag");
				SearchTerm term = getSearchTerm (condition);
				Folder folder = store.getFolder (folderName);
				if (! folder.exists ())
				{
					dout ("----------------   this folder doesn't exists!!! -------");
					// Draft, Model, Send and Trash are looked up under INBOX. when missing at top
					// level; any other missing name is created at top level.
					if (folderName.equals ("Draft") || folderName.equals ("Model") || folderName.equals ("Send") || folderName.equals ("Trash"))
               				{
						dout ("----------------   change folder name   -------");
                     				folder = store.getFolder ("INBOX." + folderName);
						dout ("----------------   change folder name ok   -------");
				       	}else
					{
						folder.create (Folder.HOLDS_MESSAGES);
					}
				}
				// Covers the INBOX. fallback: if that folder is missing too, it is created here.
				if (! folder.exists ()) folder.create (Folder.HOLDS_MESSAGES);
				folder.open (Folder.READ_ONLY);

				Message[] message = folder.search (term);

				int numOfMessages = message.length;
				Element messages = document.createElement ("messages");

				Element header = createHeader (document, folderName, pagesize, numOfMessages, fromMsg, toMsg);
				messages.appendChild (header);

				dout ("+++++++++++++++ searchInfo is not null +++++++++++++++");
				// condition yes marks the header of a search result; the plain folder listing
				// below sets only the order tag.
				XmlTool.setXmlTag (document, "condition", header, "yes");
				XmlTool.setXmlTag (document, "order", header, getOrder ());
				document.appendChild (messages);
	  			document = listMessage (document, message, messages, pagesize, fromMsg, sortkey);
				dout ("=================== ******* ===============");
			// find content include subject and body ,list messages
			} else if (((String) searchInfo.get ("termtype")).equals ("content"))
			{
				dout ("=================== content ===============");
				SearchTerm term = getSearchTerm (searchInfo);
				String selectfolder = (String) searchInfo.get ("area");
				dout ("===== content ========" + selectfolder);

				// get all folder
				if (selectfolder.equals ("allfolder"))
				{
					dout ("=================== all folder ===============");
					ArrayList allmessage = getAllTermMessage (store, term);
					
					int numOfMessages = allmessage.size ();
					Element messages = document.createElement ("messages");
					
					// The header still names folderName, even though the hits come from every
					// folder.
					Element header = createHeader (document, folderName, pagesize, numOfMessages, fromMsg, toMsg);
					messages.appendChild (header);

					dout ("+++++++++++++++ searchInfo is not null +++++++++++++++");
					XmlTool.setXmlTag (document, "condition", header, "yes");
					XmlTool.setXmlTag (document, "order", header, getOrder ());
					document.appendChild (messages);
		  			document = listMessage (document, allmessage, messages, pagesize, fromMsg, sortkey);
					dout ("=================== ******* ===============");
				// get selectfolder
				} else if (selectfolder.equals ("selectfolder"))
				{
					String fname = (String) searchInfo.get ("foldername");
					dout ("=================== folder ===============" + fname);
					
					// Folder names from the search form are taken under INBOX: Work becomes
					// INBOX.Work, while INBOX.Work is left as it is.
					if (! fname.startsWith ("INBOX"))
					{
						fname = "INBOX." + fname;
					}

					Folder sfolder = store.getFolder (fname);
					if (! sfolder.exists ()) sfolder.create (Folder.HOLDS_MESSAGES);
					sfolder.open (Folder.READ_ONLY);

					Message[] message = sfolder.search (term);

					int numOfMessages = message.length;
					Element messages = document.createElement ("messages");
					Element header = createHeader (document, folderName, pagesize, numOfMessages, fromMsg, toMsg);
					messages.appendChild (header);

					dout ("+++++++++++++++ searchInfo is not null +++++++++++++++");
					XmlTool.setXmlTag (document, "condition", header, "yes");
					XmlTool.setXmlTag (document, "order", header, getOrder ());
					document.appendChild (messages);
		  			document = listMessage (document, message, messages, pagesize, fromMsg, sortkey);
					dout ("=================== ******* ===============");
				}
			}
		} else
		{
			Folder folder = store.getFolder (folderName);
			if (! folder.exists ())
			{
				dout ("----------------   this folder doesn't exists!!! -------");
				if (folderName.equals ("Draft") || folderName.equals ("Model") || folderName.equals ("Send") || folderName.equals ("Trash"))
                		{
					dout ("----------------   change folder name   -------");
                      			folder = store.getFolder ("INBOX." + folderName); 
					dout ("----------------   change folder name ok   -------");
				}else
				{
					folder.create (Folder.HOLDS_MESSAGES);
				}
			}
			if (! folder.exists ()) folder.create (Folder.HOLDS_MESSAGES);
			folder.open (Folder.READ_ONLY);
			// The count is read before listing; with zero messages only the header is produced.
			int numOfMessages = folder.getMessageCount ();
			
	    		Element messages = document.createElement ("messages");
			document.appendChild (messages);

	    		Element header = createHeader (document, folderName, pagesize, numOfMessages, fromMsg, toMsg);
			XmlTool.setXmlTag (document, "order", header, getOrder ());
	    		messages.appendChild (header);

			if (numOfMessages != 0)
			{
				Message[] message = folder.getMessages ();
				dout ("---------==== get messages ===-----------");
				document = listMessage (document, message, messages, pagesize, fromMsg, sortkey);
				dout ("=================== ******* ===============");
			} else dout ("----------------- no message -------------------");
		}
		// getMailBody returns a new page that embeds this document; that page is what is returned,
		// after the store is closed.
		document = getMailBody (request, document, err, folderName);

		XmlTool.write (document, System.out);
		
		store.close ();

    		return document;
	}

	/**
	 * Renders the basic search form: form 89 gets labels for the cookie language plus the shared
	 * labels, the folder tree is attached under the field named foldername, and the document is
	 * transformed with basesearch.xsl straight to out.
	 */
	public void getBaseSearchForm (HttpServletRequest request, JspWriter out)
	throws Exception
    	{
    		FormUtil formutil = new FormUtil ();
		Document doc = formutil.createXml (89);

		UseCookie uc = new UseCookie ();
    	    	String language = uc.getCookie (request, "language", "english");
    	    	SelectLanguage selectLanguage = new SelectLanguage ();
    	    	dout ("************************ begin select language  *****************");
    	   	HashMap langInfo = selectLanguage.get (language, 89);
        	HashMap langInfo2 = selectLanguage.get (language, 0);
    	    	dout ("************************ end select language  *****************");
    	    	
    	    	langInfo.putAll (langInfo2);
    	    	dout (langInfo);
    	    	
    	    	doc = formutil.updateShow (doc, langInfo);

    		Document folderList = getFolders ();
    		Element folder = folderList.getDocumentElement ();
    		folder = (Element) doc.importNode (folder, true);
    		// findNode's result is cast to Element, so the form document must contain that field.
    		Node field = XmlTool.findNode (doc, "field", "name", "foldername");
    		((Element)field).appendChild (folder);
    		
    		XmlTool.write (doc, System.out);

		String xsl = getXsl ("basesearch");

    		XmlTool.transform (xsl, doc, out);
    	}

	/**
	 * True when DELETED is among the message's system flags.
	 */
	private boolean isDelete (Message message)
	throws MessagingException
	{
		boolean bool = false;

		Flags flags = message.getFlags ();
		Flags.Flag[] flag = flags.getSystemFlags ();
		for (int i=0; i<flag.length; i++)
	    	{
			Flags.Flag f = flag[i];
			if (f == Flags.Flag.DELETED) 
			{
		    		bool = true;
			}
	    	}
		return bool;
    	}

	/**
	 * Same view for a message in INBOX.
	 */
	public Document displayMessage (HttpServletRequest request, JspWriter out, int msgNum)
	throws IOException, Exception
    	{
		Document document = displayMessage (request, out, "INBOX", msgNum);
		return document;
	}

	/**
	 * Renders one message. A content document with a header naming the folder and number is
	 * written to out first; then the message's date, addresses, subject and body are added, the
	 * page wrapper is built, written again and transformed with mailcontent.xsl. A
	 * MessagingException is printed to the page instead of thrown. The writer is closed at the
	 * end, so callers cannot write after this returns.
	 */
	public Document displayMessage (HttpServletRequest request, JspWriter out, String foldername, int msgNum)
	throws IOException, Exception
    	{
		// make a dom 
		DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance ();
        	DocumentBuilder builder = factory.newDocumentBuilder ();
        	Document document = builder.newDocument (); 			// Create Empty XML document
		Element content = document.createElement ("content");
		// The five-argument createHeader passes page size -1, so there is no pagesize element;
		// total, from and to all carry msgNum.
		Element header = createHeader (document, foldername, msgNum, msgNum, msgNum);
		document.appendChild (content);
		content.appendChild (header);
		
		XmlTool.write (document, out);

	    	Store store = null;
	    	try 
	    	{
			// Get a Store object
			store = getStore ();
		
			// Get folder
			Folder folder = store.getFolder (foldername);

			// Open Folder
			folder.open (Folder.READ_WRITE);

			// Get Message
			Message msg = folder.getMessage (msgNum);

	    	document = getMessageContent (msg, document);    
		dout ("-----------------***********************---------------------");
			dout ("-----------------***********************---------------------");
			document = getMailBody (request, document, foldername);
			XmlTool.write (document, out);
			// SEEN is set only after the content was read and written, so a failure before this
			// leaves the flag unchanged; that is why the folder was opened read-write.
			msg.setFlag (Flags.Flag.SEEN, true);
	    	} catch (MessagingException mex) 
	    	{
	   		out.println (mex.toString ());
	    	}
    		// Close connection 	
		if (document != null)
		{
			XmlTool.write (document, System.out);
			XmlTool.transform (_mailxslpath + "mailcontent.xsl", document, out);
		}
		store.close ();
		out.close ();

		return document;
	}

	/**
	 * Same reply for a message in INBOX.
	 */
	public void reply (HttpServletRequest request, int msgNum, JspWriter out)
	throws Exception
	{
		reply (request, "INBOX", msgNum, out);
	}

	/**
	 * Builds a reply with replyMessage, turns it into form fields with getMessageInfo and renders
	 * form 98 filled with them. The reply is addressed to the original sender, so the to field
	 * becomes that sender's address.
	 */
	public void reply (HttpServletRequest request, String folderName, int msgNum, JspWriter out)
	throws Exception
	{

		Message message = replyMessage (folderName, msgNum);
		
		HashMap formInfo = getMessageInfo (message);
		FormUtil formutil = new FormUtil ();
		formutil.updateAndTransform (request, 98, formInfo, out);
	}

	/**
	 * Opens the folder read-only, builds the form map from one message, then closes the folder and
	 * store.
	 */
	public HashMap getMessageInfo (String foldername, int msgNum)
	throws Exception
	{
		Store store = getStore ();
		Folder folder = store.getFolder (foldername);
		folder.open (Folder.READ_ONLY);

		Message msg = folder.getMessage (msgNum);
		HashMap hashMsg = getMessageInfo (msg);
		folder.close (false);
		store.close ();
		return hashMsg;
	}

	public HashMap getMessageInfo (Message msg)
	throws Exception
	{
		// ---------
		// Envelope
		// ---------
		String subject = msg.getSubject ();
		if ( subject == null || subject == "")
		{
			subject = "(no subject)";
		}
		String recipients = msg.getAllRecipients ()[0].toString ();
		// getFromAddr reduces a display form such as Ann <a@x> to a@x.
		recipients = getFromAddr (recipients);
	
		// -------
		// Render
		// -------
		String text = "";
		if ( msg.isMimeType("text/*"))
		{	
			try 
			{
				text = (String) msg.getContent ();
				// An unsupported charset falls back to reading the raw stream as UTF-8; any other
				// failure is logged and leaves text empty.
				text = decode (text);
			} catch (UnsupportedEncodingException uex)
			{
				InputStream is = msg.getInputStream ();
				text = convertToString (is);
			} catch (Exception ep)
			{
				dout (ep);
			}
			dout ("...........  text " + text + "  ..................");
		}
		
		String origMsg = null;
		if (msg.isMimeType ("multipart/Attachment"))
		{
			origMsg = "original_message";
		}

		HashMap msgInfo = new HashMap ();
		msgInfo.put ("subject", subject);
		msgInfo.put ("to", recipients);
		msgInfo.put ("cc", "");
		msgInfo.put ("bcc", "");
		msgInfo.put ("text", text);

		msg.setFlag (Flags.Flag.DRAFT, true);
		dout (msgInfo);
	    		
		return msgInfo;
	}

	/**
	 * Parses the number and delegates. Any exception, from parsing or from the forward itself, is
	 * caught and only logged, so the caller sees no error.
	 */
	public void forward (HttpServletRequest request, String folderName, String msgNum, JspWriter out)
	throws IOException, Exception, MessagingException
	{
		try
		{
			int num = Integer.parseInt (msgNum);
			forward (request, folderName, num, out);
		} catch (Exception ep)
		{
			dout ("------- the msgNum cant not change to int -------------");
		}
	}

	/**
	 * Builds the forward message and renders form 94 from it, so the subject field carries the
	 * Fwd: prefix and to holds the original sender.
	 */
	public void forward (HttpServletRequest request, String folderName, int msgNum, JspWriter out)
	throws IOException, Exception, MessagingException
	{

		Message forward = getForwardMessage (folderName, msgNum);
		
		HashMap formInfo = getMessageInfo (forward);
		FormUtil formutil = new FormUtil ();
		formutil.updateAndTransform (request, 94, formInfo, out);
	}

	/**
	 * Creates a new message for forwarding one stored message. The subject gets a Fwd: prefix
	 * unless it already contains one, both From and To are set to the original sender, and the
	 * body is empty text. The message is built only from copied strings, so closing the source
	 * folder and store before returning leaves it intact.
	 */
	public Message getForwardMessage (String folderName, int msgNum)
	throws Exception
	{
		Base64.Encoder enc = Base64.getEncoder ();
		Store store = getStore ();
		Folder folder = store.getFolder (folderName);
		// Open folder
		folder.open (Folder.READ_ONLY);
		// Get Message
		Message message = folder.getMessage (msgNum);

		// mime message
		Properties props = System.getProperties ();
		// props is the live system property set, so this put changes mail.smtp.host for the whole
		// JVM.
		props.put ("mail.smtp.host", _smtphost);

		Session session = Session.getDefaultInstance (props, null);
		Message forward = new MimeMessage (session);
		String subject = message.getSubject ();
		if (subject.indexOf ("Fwd:") < 0)
		{
			subject =  "Fwd: " + subject;
		}
		// The subject is written by hand as a GB2312 B-encoded word: its GB2312 bytes, base64
		// encoded, between =?GB2312?B? and ?=. getBytes replaces characters GB2312 cannot hold.
		forward.setSubject ("=?GB2312?B?"+enc.encodeToString(subject.getBytes ("GB2312"))+"?=");

		String from = message.getFrom ()[0].toString ();
		forward.setFrom (new InternetAddress (from));
		forward.addRecipient (Message.RecipientType.TO, 
			new InternetAddress (from));
		forward.setText ("");
		BodyPart messageBodyPart =
			new MimeBodyPart ();
		messageBodyPart.setText ("-------Here you go with the original message:-----\n\n");
		
		forward.saveChanges ();
		folder.close (false);
		store.close ();
		return forward;
	}

	/**
	 * Same reply for a message in INBOX.
	 */
	private MimeMessage replyMessage (int msgNum)
	throws Exception
	{
		MimeMessage mimeMessage = replyMessage ("INBOX", msgNum);
		return mimeMessage;
	}

	/**
	 * Builds a reply to the sender only, since reply(false) leaves out the other recipients, and
	 * quotes the original body under a header line, each line prefixed with > and ended with CRLF.
	 * Plain or HTML bodies are decoded directly; otherwise each part is walked with dumpPart and
	 * the accumulated text is quoted.
	 */
	private MimeMessage replyMessage (String foldername, int msgNum)
	throws Exception
	{
		Store store = null;
		// Get a Store object
		store = getStore ();
		
		// Get folder
		Folder folder = store.getFolder (foldername);
		if (! folder.isOpen ()) folder.open (Folder.READ_ONLY);
		
		// Get Message
		Message msg = folder.getMessage (msgNum);
		String from = msg.getFrom ()[0].toString ();
		dout ("------#######------ from addr" + from + "-------#######-------");
	    		
		MimeMessage reply = (MimeMessage) msg.reply (false);
		// The reply's From is the original message's sender, not the logged-in user.
		reply.setFrom (msg.getFrom ()[0]);

		// reply message 
	    		MimeMessage orig = (MimeMessage) msg;
	    		StringBuffer buffer = new StringBuffer ("---------- Thanks ----------\n\n");
	    		
	    		if (orig.isMimeType ("text/plain") || orig.isMimeType ("text/html"))
	    		{
				dout ("----==== the message type is text/plain ====----");
				String content = "";
				try
				{
					content = (String) orig.getContent ();
					content = decode (content);
				} catch (Exception ep)
				{
					InputStream is = orig.getInputStream ();
					// Any failure reading the content, not only an encoding error, falls back to
					// the raw stream read as UTF-8.
					content = convertToString (is);
					dout ("-------  unsupported encode ----------");
					dout (ep);
				}
				StringReader contentReader = new StringReader (content);
				BufferedReader br = new BufferedReader (contentReader);
				String s;
				while ((s = br.readLine ()) != null)
				{
		    			buffer.append (">");
		    			buffer.append (s);
		    			buffer.append ("\r\n");
				}
			}else 
			{
				dout ("----==== the message type is not text/plain ====----");
				// Non-text content is treated as multipart; other content types fail this cast.
				Multipart multiPart =
					(Multipart) orig.getContent ();
				dout ("-------------------- message to multipart --------------");
				String partText = "";
				// dumpPart(Part) appends to this field, so it is emptied first. After the loop
				// partText holds the text of every part, because each call returns the running
				// total.
				_msgContent = "";
				// get all part , the text part and the attachment part
				for (int i = 0; i < multiPart.getCount (); ++i)
				{
					dout ("-------------------- total part " + String.valueOf (multiPart.getCount ()));
					dout ("-------------------- getBodyPart --------------");
					Part part = multiPart.getBodyPart (i);
					partText = dumpPart (part);
					dout ("======= ..... " + partText);
				}
				String content = "";
				content = content + partText;
				StringReader contentReader = new StringReader (content);
				BufferedReader br = new BufferedReader (contentReader);
				String s;
				while ((s = br.readLine ()) != null)
				{
					buffer.append (">");
					buffer.append (s);
					buffer.append ("\r\n");
				}
	    		}
			// The quoted text becomes the reply body, encoded as GB2312.
			reply.setText (buffer.toString (), "GB2312");
			reply.saveChanges ();
			folder.close (false);
	    		store.close ();

		return reply;
	}

	// 接收附件 
	public String saveFile (int msgNum, String filename)
	throws IOException, MessagingException, Exception
	{
		// Same save for a message in INBOX.
		return saveFile ("INBOX", msgNum, filename);
	}

	/**
	 * Writes the attachment whose part file name equals filename into the temp directory and
	 * returns the stored name, which differs when that name is taken. The message must be
	 * multipart, or the cast fails. If no part matches, nothing is written and the given name
	 * comes back unchanged. After a match, filename holds the stored name, so later parts are
	 * compared against that.
	 */
	public String saveFile (String foldername, int msgNum, String filename)
	throws IOException, MessagingException, Exception
	{
		Store store = getStore ();
		Folder folder = store.getFolder (foldername);
		if (! folder.isOpen ()) folder.open (Folder.READ_ONLY);
		Message message = folder.getMessage (msgNum);
		Multipart mp = (Multipart) message.getContent ();
		
		int count = mp.getCount ();
		for (int i = 0; i < count; i++)
		{
			Part part = mp.getBodyPart (i);
			dout ("---------get body part i = : " + i);
			String name = part.getFileName ();
			dout ("---------filename is : " + name);
	    	  	if (filename.equals (name))
	    	  	{
				dout ("-------------------------- name equals filename ! ");
				InputStream input = part.getInputStream ();
		
				filename = saveOneFile (name, input);
	    		}
		}
		folder.close (false);
		store.close ();
		return filename;
	}
	
	/**
	 * Stores the stream under a bare file name inside _tmpdir. File.getName strips any directory
	 * part, so a/b/c.txt becomes c.txt; null, empty, . and .. become abcd. Returns the name used,
	 * without the directory.
	 */
	private String saveOneFile (String filename, InputStream input)
	throws IOException
	{
		if (filename == null)
		{
	    		dout ("----------------  name " + filename);
	    		filename = "abcd";
			dout ("----------------  name2 " + filename);
		}
		filename = new File (filename).getName ();
		if (filename.length () == 0 || filename.equals (".") || filename.equals (".."))
		{
			filename = "abcd";
		}
		
		File file = new File (_tmpdir + filename);
		
		// When the name is taken, the user name and a counter go in front: with c.txt present it
		// tries _user + 0 + c.txt, then _user + 1 + c.txt, and so on.
		int i = 0;
		while (file.exists ())
		{
			file = new File (_tmpdir + _user + i + filename);		
			i++;
		}
		filename = file.getName ();
		FileOutputStream fos = new FileOutputStream (file);
		BufferedOutputStream bos = new BufferedOutputStream (fos);
	
		BufferedInputStream bis = new BufferedInputStream (input);
		int read;
		// Copies one byte at a time through the buffered streams; flush then close writes out the
		// last buffered bytes before the file is released.
		while ((read = bis.read ()) != -1)
		{
			bos.write (read);
		}
		bos.flush ();
		bos.close ();
		bis.close ();
	
		return filename;
	}

	/**
	 * Adds To, Cc and Bcc from comma-separated form fields. A comma is appended to each field
	 * first because string2Address only emits text followed by a comma: a@x,b@y becomes a@x,b@y,
	 * and yields a@x and b@y. Each piece is parsed on its own and added under its recipient type.
	 */
	private MimeMessage addRecipientAddr (HashMap formInfo, MimeMessage msg)
	throws Exception
	{
		String to = (String) formInfo.get ("to") + ",";
		String cc = (String) formInfo.get ("cc") + ",";
		String bcc = (String) formInfo.get ("bcc") + ",";
		
		InternetAddress[] toAddrs = null;
		if (to != null && to != "")
		{
			ArrayList addressList = string2Address (to);
			for (int i=0; i<addressList.size (); i++)
			{
				// Strict parsing is off, so loosely formatted addresses are accepted as written.
				toAddrs = InternetAddress.parse ((String) addressList.get (i), false);
				msg.addRecipients (Message.RecipientType.TO, toAddrs);
			}
		}
	
		if (cc != null && cc != "") 
		{
			ArrayList addressList = string2Address (cc);
			for (int i=0; i<addressList.size (); i++)
			{
				InternetAddress[] ccAddrs = InternetAddress.parse ((String) addressList.get (i), false);
				msg.addRecipients (Message.RecipientType.CC, ccAddrs);
			}
		}

		if (bcc != null && bcc != "")
		{
			ArrayList addressList = string2Address (bcc);
			for (int i=0; i<addressList.size (); i++)
			{
				InternetAddress[] bccAddrs = InternetAddress.parse ((String) addressList.get (i), false);
				msg.addRecipients (Message.RecipientType.BCC, bccAddrs);
			}
			return msg;
		}
	
		return msg;
	}

	/**
	 * Splits on commas, keeping empty pieces between adjacent commas and dropping any text after
	 * the last comma: a,,b, gives a, an empty string and b.
	 */
	private ArrayList string2Address (String string)
	{
		ArrayList addressList = new ArrayList ();
		int j = 0;
		for (int i=0; i<string.length (); i++)
		{
			if (string.substring (i, i+1).equals (","))
			{
				addressList.add (string.substring(j, i));
				j = i+1;
			}
		}
		return addressList;
	}
	
	// save as draft . that is save and not send  
	public void saveAsDraft (HashMap formInfo)
	throws IOException, Exception
	{
		// Drafts default to INBOX.Draft.
		saveAsDraft (formInfo, "INBOX.Draft");
	}

	/**
	 * Builds the message from the form as send does, but only appends it to the folder and never
	 * sends it.
	 */
	public void saveAsDraft (HashMap formInfo, String folderName)
	throws IOException, Exception
	{
		Properties props = System.getProperties ();
		props.put ("mail.smtp.host", _smtphost);

		Session session = Session.getDefaultInstance (props, null);
		
		MimeMessage message;
		message = hashMap2Message (formInfo, session);
		save (message, folderName);
	}

	// send it, then save it to the Draft folder 
	public void postAndSave (HashMap formInfo, JspWriter out)
	throws Exception
	{
		// Sends without the INBOX.Send copy, then stores the sent message in INBOX.Draft.
		Message message = send (formInfo, out, false);
		save (message);
	}
	
	// default save to Draft
	public void save (Message msg)
	throws Exception
	{
		// Saves to INBOX.Draft.
		save (msg, "INBOX.Draft");
	}

	/**
	 * Appends one message to the named folder, creating it as a message folder if missing; each
	 * call opens and closes its own store.
	 */
	public void save (Message msg, String mbox)
	throws IOException, Exception, MessagingException
	{
		Store store = getStore ();
		Folder folder = store.getFolder (mbox);
		if (! folder.exists ())
		{
			System.out.println ("------------------- not exits -------------------------");
			folder.create (Folder.HOLDS_MESSAGES);
			System.out.println ("------------------- create mbox -------------------------");
		}

		folder.open (Folder.READ_WRITE);
		Message[] message = {msg};
		folder.appendMessages (message);
		System.out.println ("------------------- save ok -------------------------");

		folder.close (false);
		store.close ();
	}

	public void copyToBox (HashMap formInfo)
	throws IOException, Exception, MessagingException
	{
		String currentFolder = (String) formInfo.get ("curfolder");
		copyToBox (formInfo, currentFolder);
	}

	/**
	 * Copies each checked message from the current folder to the target and leaves the originals
	 * in place. A target name not starting with INBOX gets INBOX. prepended, and a missing target
	 * is created.
	 */
	public void copyToBox (HashMap formInfo, String currentFolder)
	throws IOException, Exception, MessagingException
	{
		String targetFolder = (String) formInfo.get ("targetfolder");
		Store store = getStore ();
		Folder curfolder = store.getFolder (currentFolder);
	
		ArrayList msgArray = getCheckboxInfo (formInfo);

		if (! targetFolder.startsWith ("INBOX")) targetFolder = "INBOX." +targetFolder;
		Folder folder = store.getFolder (targetFolder);
		if (! folder.exists ())
		{
			folder.create (Folder.HOLDS_MESSAGES);
		}

		curfolder.open (Folder.READ_WRITE);
	
		for (int i=0; i<msgArray.size (); i++)
		{
			int msgNum = Integer.parseInt ((String) msgArray.get (i));
			Message[] msg = {curfolder.getMessage (msgNum)};
			curfolder.copyMessages (msg, folder);
		}
		store.close ();
	}

	public void appendToBox (HashMap formInfo)
	throws IOException, Exception, MessagingException
	{
		// An absent curfolder falls back to INBOX.
		String currentFolder = (String) formInfo.get ("curfolder");
		if (currentFolder == null || currentFolder == "")
		{
			appendToBox (formInfo, "INBOX");
		}
		else appendToBox (formInfo, currentFolder);
	}

	/**
	 * Moves checked messages: each is appended to the target and flagged DELETED in the source,
	 * and close(true) on the source expunges them together, so the message numbers stay valid
	 * during the loop. Unlike copyToBox, the target name is used as given, with no INBOX. prefix.
	 */
	public void appendToBox (HashMap formInfo, String currentFolder)
	throws IOException, Exception, MessagingException
	{
		dout ("=============== begin appendToBox ==================");
		String targetFolder = (String) formInfo.get ("targetfolder");
		Store store = getStore ();

		dout ("-------------------888888888888888" + currentFolder);
		dout ("--------------------------" + targetFolder);
		dout ("-------------------888888888888888" + targetFolder);
		ArrayList msgArray = getCheckboxInfo (formInfo);
		
		Folder curfolder = store.getFolder (currentFolder);
		Folder folder = store.getFolder (targetFolder);
		if (! folder.exists ())
		{
			folder.create (Folder.HOLDS_MESSAGES);
		}
		curfolder.open (Folder.READ_WRITE);
		folder.open (Folder.READ_WRITE);
		dout ("---------- open ----------");
		
		for (int i=0; i<msgArray.size (); i++)
		{
			int msgNum = Integer.parseInt ((String) msgArray.get (i));
			Message curMsg = curfolder.getMessage (msgNum);
			Message[] msg = {curMsg};
			folder.appendMessages (msg);
			curMsg.setFlag (Flags.Flag.DELETED, true);
		}
		curfolder.close (true);
		folder.close (false);
		store.close ();
	}

	/**
	 * Builds a MimeMessage from compose-form fields. The sender is always the logged-in user; the
	 * form's from value is only printed. The text is first set as a GB2312 plain body; when
	 * attachments or a forwarded message are added, the multipart carrying them, with its own text
	 * part, replaces that body. saveChanges updates the headers before the message is sent or
	 * appended.
	 */
	private MimeMessage hashMap2Message (HashMap formInfo, Session session)
	throws IOException, Exception, MessagingException
	{
		Base64.Encoder enc = Base64.getEncoder ();
		String from = (String) formInfo.get ("from");
		String subj = (String) formInfo.get ("subject");
		// An absent subject becomes (no subject), so subj is never null at the check below.
		if (subj == null || subj == "") subj = "(no subject)"; 
		String text = (String) formInfo.get ("text"); 
		
		System.out.println ("-----------------from " + from);
		System.out.println ("-----------------subj " + subj);
		System.out.println ("-----------------text " + text);
		
		MimeMessage msg = new MimeMessage (session);
	
		msg = addRecipientAddr (formInfo, msg);
		if (subj != null)
		{
			msg.setSubject ("=?GB2312?B?"+enc.encodeToString (subj.getBytes ("GB2312"))+"?=");
		}
	
		msg.setFrom (new InternetAddress (_user));
	    		msg.setSentDate (new java.util.Date ());
	
			msg.setText (text, "GB2312");

			dout ("********************************");
			dout (formInfo);
	    		
			Multipart multipart = new MimeMultipart ();
			// Attachments are considered only when the form has addattachment; the names come from
			// attachment, attachment1 and attachment2, and any non-null one builds the multipart.
			if (formInfo.containsKey ("addattachment"))
			{
				dout ("------  enter contain key   ----------------");
				String[] attachment = {null, null, null};
				try
				{
					attachment[0] = (String) formInfo.get ("attachment");
					attachment[1] = (String) formInfo.get ("attachment1");
					attachment[2] = (String) formInfo.get ("attachment2");
					dout (attachment[0]);
					dout (attachment[1]);
					dout (attachment[2]);
				} catch (Exception ep)
				{
					dout (ep);
				}
				if (attachment[0] != null || attachment[1] != null || attachment[2] != null)
				{
					multipart = addAttachment2Message (attachment, text, msg);
				}
	    		}
	
			// A forward adds to whichever multipart exists: the empty one, or the attachment
			// multipart, in which case a second text part follows the attachments.
			if (formInfo.containsKey ("forwardmsg"))
			{
				multipart = addMessageAsAttachment (multipart, formInfo);
			}
			// An empty multipart is never set, so a message with neither addition keeps its plain
			// text body.
			if (multipart.getCount () > 0) msg.setContent (multipart);
			msg.saveChanges ();
		return msg;
	}

	/**
	 * Appends three parts: the form text in GB2312, a short separator line, and a copy of the
	 * stored message named by curfolder and msgnum.
	 */
	private Multipart addMessageAsAttachment (Multipart multipart, HashMap formInfo)
	throws Exception, MessagingException
	{
		dout ("-----##########  send a forward message #######---------");
		String folderName = (String) formInfo.get ("curfolder");
		int msgnum = Integer.parseInt ((String) formInfo.get ("msgnum"));
		dout ("............ " + folderName + " msgnum is " + msgnum);
		
		Store store = getStore ();
		Folder folder = store.getFolder (folderName);
		folder.open (Folder.READ_ONLY);
		Message message = folder.getMessage (msgnum);
		
				
		MimeBodyPart textBodyPart = new MimeBodyPart ();
		String text = (String) formInfo.get ("text");
		
		textBodyPart.setText (text, "GB2312");
		multipart.addBodyPart (textBodyPart);
	
		MimeBodyPart messageBodyPart =
			new MimeBodyPart ();
		messageBodyPart.setText ("\n\nHere you go with the original message:\n\n");
			
		multipart.addBodyPart (messageBodyPart);
		messageBodyPart = new MimeBodyPart ();
		// The MimeMessage copy constructor reads the whole source message, so the part keeps its
		// content after the folder and store close below.
		messageBodyPart.setDataHandler (new MimeMessage ((MimeMessage) message).getDataHandler ());
		multipart.addBodyPart (messageBodyPart);
		folder.close (false);
		store.close ();
		return multipart;
	}

	/**
	 * Builds the message from the form, appends a copy to INBOX.Send first when saveDraft is true,
	 * then connects to the SMTP host with the same user and password as the store and sends to
	 * every recipient. The copy is saved before sending, so it stays in INBOX.Send even if sending
	 * fails.
	 */
	public MimeMessage send (HashMap formInfo, JspWriter out, boolean saveDraft)
	throws IOException, Exception, MessagingException
	{
		Properties props = System.getProperties ();
		props.put ("mail.smtp.host", _smtphost);

		Session session = Session.getDefaultInstance (props, null);
		
		MimeMessage msg = hashMap2Message (formInfo, session);

		if (saveDraft)
		{
			save (msg, "INBOX.Send");
		}
	
		Transport transport = session.getTransport ("smtp"); 
		transport.connect (_smtphost, _user, _passwd); 
		
		dout ("--------- msg save changes ----------------");
		transport.sendMessage (msg, msg.getAllRecipients ());
		dout ("--------- msg send changes ----------------");
		transport.close ();

		return msg;
	}

	/**
	 * Attachment multipart with an empty text part.
	 */
	public Multipart addAttachment2Message (String[] attachment, Message msg)
	throws MessagingException
	{
		Multipart mp = addAttachment2Message (attachment, "", msg); 
		return mp;
	}

	/**
	 * The first part is the text in GB2312. Each non-null name adds a file part read from _tmpdir
	 * plus the name's last path element, where uploadFile stores files; the name as given becomes
	 * the part's file name, with disposition attachment.
	 */
	public Multipart addAttachment2Message (String[] attachment, String text, Message msg)
	throws MessagingException
	{
		Multipart multipart = new MimeMultipart ();
		MimeBodyPart textBodyPart = new MimeBodyPart ();
		textBodyPart.setText (text, "GB2312");
		multipart.addBodyPart (textBodyPart);
	    
		for (int i=0; i<attachment.length; i++)
		{
			dout ("--------------------------------");
			dout (attachment[i]);
			if (attachment[i] != null)
			{
				MimeBodyPart messageBodyPart =
				new MimeBodyPart ();
				messageBodyPart.setText ("");
				String fileAttachment = _tmpdir + new File (attachment[i]).getName ();
				DataSource source =
				new FileDataSource (fileAttachment);
				messageBodyPart.setDataHandler (new DataHandler (source));
				messageBodyPart.setFileName (attachment[i]);
				messageBodyPart.setDisposition ("attachment");
				multipart.addBodyPart (messageBodyPart);
			}
		}
	
		return multipart;
	}

	/**
	 * Parses a multipart form upload with MultipartRequest, which writes each file into _tmpdir
	 * with a request limit of 10240000 bytes. Returns a map from form field name to the name the
	 * file was stored under.
	 */
	public HashMap uploadFile (HttpServletRequest request)
	throws IOException
	{
		HashMap fileHash = new HashMap ();
		int i = 0;
		MultipartRequest up = new MultipartRequest (request, _tmpdir, 10240000);
	
		Enumeration files = up.getFileNames ();
		while (files.hasMoreElements ())
		{		
		    	String name = (String) files.nextElement ();
			String filename = up.getFilesystemName (name);
			String type = up.getContentType (name);
			File f = up.getFile (name);

			fileHash.put (name, filename);
			i++;
			System.out.println ("-----------------name " + name);
			System.out.println ("-----------------filename " + filename);
			System.out.println ("-----------------type " + type);
		}
	
		return fileHash;
	}

	/**
	 * Only a top-level multipart/mixed message is inspected, and only its direct parts: true once
	 * one has disposition attachment in any letter case. Nested multiparts and other types give
	 * false.
	 */
	public boolean hasAttachment (Message msg)
	throws Exception
	{
		if (msg.isMimeType ("multipart/mixed"))
		{
	    		Multipart mp = (Multipart) msg.getContent ();
	    		int count = mp.getCount ();
	    		for (int i = 0; i < count; i++)
	    		{
				Part part = mp.getBodyPart (i);
				String disp = part.getDisposition ();
				if (disp != null && disp.equalsIgnoreCase (Part.ATTACHMENT))
				{
		    			return true;
				}
			}
			return false;
		}else return false;
	}

	/**
	 * Delegates with a new, empty error list.
	 */
	private Document getMailBody (HttpServletRequest request, Document document, String folderName)
	throws Exception
	{
		ArrayList array = new ArrayList ();		
		Document doc = getMailBody (request, document, array, folderName);
		return doc;
	}

	/**
	 * Wraps a message-list or message document into form 97. The title becomes the folder name,
	 * pending errors are copied in and the list cleared, labels for the cookie language are
	 * applied, and the folder tree goes under the field named _mailbox. A copy of the given
	 * document's root is appended to the form root, and the new page is returned; the given
	 * document is not changed.
	 */
	private Document getMailBody (HttpServletRequest request, Document document, ArrayList err, String folderName)
 	throws Exception
	{
	    	FormUtil formutil = new FormUtil ();
	    	Document mailHeadDoc = formutil.createXml (97);

	    	mailHeadDoc = XmlTool.changeTitle (mailHeadDoc, folderName);
	    
	    	// --------- add folder content -----
	    	Document folderDoc = getFolders ();
	    
	    	Element formxml = mailHeadDoc.getDocumentElement ();
	    	Element folder = folderDoc.getDocumentElement ();
	    	Element element = document.getDocumentElement ();
		
		dout (" element : " + element.getNodeName ());

	    	if (err != null && ! err.isEmpty ())
	    	{
			mailHeadDoc = formutil.addErrMessage (mailHeadDoc, err);
			err.clear ();
	    	}
	    
		dout ("************************  all ok *****************");

		UseCookie uc = new UseCookie ();
    	    	String language = uc.getCookie (request, "language", "english");
    	    	SelectLanguage selectLanguage = new SelectLanguage ();
    	    	dout ("************************ begin select language  *****************");
    	   	HashMap langInfo = selectLanguage.get (language, 97);
        	HashMap langInfo2 = selectLanguage.get (language, 0);
    	    	dout ("************************ end select language  *****************");
    	    	
    	    	dout ("************************ end select language  *****************");
    	    	
    	    	// As in getFolderList, the shared labels override the form's own labels on a
    	    	// clashing key.
    	    	langInfo.putAll (langInfo2);
    	    	dout (langInfo);
    	    	
    	    	mailHeadDoc = formutil.updateShow (mailHeadDoc, langInfo);

		XmlTool.write (mailHeadDoc, System.out);
		
		dout ("************************ update ok  *****************");
	    	
	    	folder = (Element) mailHeadDoc.importNode (folder, true);
	    	Node field = XmlTool.findNode (mailHeadDoc, "field", "name", "_mailbox");
		dout ("************************ findnode ok  *****************");
		dout ("********************" + ((Element)field).getTagName ());
	    	((Element)field).appendChild (folder);

		dout ("************************ append ok  *****************");
	    	element = (Element) mailHeadDoc.importNode (element, true);
	    	formxml.appendChild (element);
		
		dout ("************************ append ok 2 *****************");
	    
	    	return mailHeadDoc;
	}

	/**
	 * Fetches the folder tree once per instance and reuses it; later folder changes do not show in
	 * it.
	 */
	public Document getFolderDoc ()
	throws Exception
	{
		if (_folderDoc == null)
		{
	    		_folderDoc = getFolders ();
		}
		return _folderDoc;
	}

	/**
	 * Adds a message element under the root of doc with date, from, to and subject children and
	 * the body tree from getContentDoc. Every sender address is decoded and added as a separate
	 * text node inside from, and recipients go into to the same way.
	 */
	private Document getMessageContent (Message message, Document doc)
	throws Exception
	{
		Element emessage = doc.createElement ("message");
		Element edate = doc.createElement ("date");
		Element efrom = doc.createElement ("from");
		Element erecipient = doc.createElement ("to");
		Element esubject = doc.createElement ("subject");

		dout ("***************** " + message.getSubject () + " ____________");
		String subject = message.getSubject ();
		subject = decode (subject);
		if (subject == null || subject == "") subject = "(no subject)";
		dout ("***************** " + subject + " ____________");
		esubject.appendChild (doc.createTextNode (subject));
		
		Address[] addr;
		if ((addr = message.getFrom ()) != null)
		{
	    		for (int i=0 ; i < addr.length; i++) 
			{
				String from = message.getFrom ()[i].toString ();
				from = decode (from);
				efrom.appendChild (doc.createTextNode (from));
	    		}
		}
		if ((addr = message.getRecipients (Message.RecipientType.TO)) != null)
		{
	    		for (int i=0 ; i < addr.length; i++) 
			{
				String recipients = message.getAllRecipients ()[i].toString ();
				recipients = decode (recipients);
				erecipient.appendChild (doc.createTextNode (recipients));
	    		}
		}
		String date = message.getReceivedDate ().toString ();
		edate.appendChild (doc.createTextNode (date));

		Document contentDoc = getContentDoc (message);
		Element textroot = contentDoc.getDocumentElement ();
		textroot = (Element) doc.importNode (textroot, true);
		System.out.println ("-------- >> *************");
		System.out.println ("-------- >> " + textroot.getTagName ());
		Element etext = (Element) textroot.getFirstChild ();
		System.out.println ("-------- >> " + etext.getTagName ());

		emessage.appendChild (edate);
	        emessage.appendChild (efrom);
	        emessage.appendChild (erecipient);
    		emessage.appendChild (esubject);
	    	
		System.out.println ("------------ >>> ok  1 <<< -----------");
		emessage.appendChild (textroot);
		System.out.println ("------------ >>> ok  2 <<< -----------");

		Element content = doc.getDocumentElement ();
		content.appendChild (emessage);
		System.out.println ("------------ >>> ok <<< -----------");
		XmlTool.write (doc, System.out);

		return doc;
	}

	/**
	 * Builds a separate document whose root is textroot holding the body; getMessageContent
	 * imports that root into its own document.
	 */
	private Document getContentDoc (Message message)
	throws Exception
	{
		DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance ();
        	DocumentBuilder builder = factory.newDocumentBuilder ();
        	Document document = builder.newDocument (); 			// Create XML document
	    	document = dumpContent (message, document);    
		XmlTool.write (document, System.out);
		return document;
	}

	/**
	 * Text bodies become one text element, with <br> added after each carriage return: line1 CR
	 * line2 becomes line1 CR <br> line2. Anything else is walked as multipart by dumpPart; if the
	 * content is not a Multipart or the walk throws, the raw stream is read as UTF-8 and stored as
	 * text instead.
	 */
	private Document dumpContent (Message message, Document doc)
	throws Exception
	{
		Element textroot = doc.createElement ("textroot");
		doc.appendChild (textroot);
		
	    	if (message.isMimeType ("text/plain") || message.isMimeType ("text/html"))
		{
			String content = null;
			try
			{
				content = (String) message.getContent ();
				content = decode (content);
			} catch (Exception ep)
			{
				dout ("-------  unsupported encode ----------");
				dout (ep);
				InputStream is = message.getInputStream ();
				content = convertToString (is);
			}

			dout ("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
			// .. write to document
			if (content != null)
			{
				Element etext = doc.createElement ("text");
				Misc misc = new Misc ();
				// enter is a one-character string holding the carriage return.
				String enter = new Character ('\r').toString ();
				content = misc.substitute (content, enter, enter + "<br>");
				etext.appendChild (doc.createTextNode (content));
				textroot.appendChild (etext);
				System.out.println (">>>>>>>>>>>>>>>>>  ok : ");
				XmlTool.write (doc, System.out);
			}
		} else
		{
			dout ("-------------------- message is not text/plain --------------");
			try 
			{
				Multipart multiPart = (Multipart) message.getContent ();
				dout ("-------------------- message to multipart --------------");
				// get all part , the text part and the attachment part, each by its disposition
				dumpPart (message, doc);
			} catch (Exception ep)
			{
				dout (ep);
				InputStream is = message.getInputStream ();
				String content = convertToString (is);
				if (content != null)
				{
					Element etext = doc.createElement ("text");
					Misc misc = new Misc ();
					String enter = new Character ('\r').toString ();
					content = misc.substitute (content, enter, enter + "<br>");
					etext.appendChild (doc.createTextNode (content));
					textroot.appendChild (etext);
					System.out.println (">>>>>>>>>>>>>>>>>  ok : ");
					XmlTool.write (doc, System.out);
				}
			}
		}
		XmlTool.write (doc, System.out);
		return doc;
	}

	/**
	 * Collects the text of plain and HTML parts into _msgContent and returns it. A multipart is
	 * walked part by part, but only parts with no disposition are descended into; attachments,
	 * inline parts, embedded messages and other types add nothing. The return value is the whole
	 * accumulation so far, not just this part's text.
	 */
	private String dumpPart (Part p)
	throws Exception
	{	
		dout (" --------------------- enter dumpPart to get element ------------");
		if (p.isMimeType ("text/plain") || p.isMimeType ("text/html"))
		{
			String text = "";
			
			try
			{
				System.out.println (">>>>>>>>>>>>>>>>>1  content : " + 
					(String) p.getContent ());

				text = (String) p.getContent ();
				text = decode (text);
			} catch (UnsupportedEncodingException uex)
			{
				InputStream is = p.getInputStream ();
				text = convertToString (is);
			}catch (Exception ep)
			{
				dout (ep);
			}
			
			_msgContent = _msgContent + text;
			dout ("***********************------------------------");
		} else if (p.isMimeType ("multipart/*"))
		{
			dout ("------------------- multipart/*  : " );
			Multipart mp = (Multipart) p.getContent ();
			int count = mp.getCount ();
			dout ("------------------- part count : " + String.valueOf (count));
			for (int i = 0; i < count; i++)
			{
				Part part = mp.getBodyPart (i);
				String disposition = part.getDisposition ();
				dout ("------------------------- *** disposition *** : " + disposition);
				if (disposition == null)
				{
		    			dumpPart (part);
				}else if (disposition.equalsIgnoreCase ("attachment"))
				{
					dout ("------------------------- *** attachment *** : " + disposition);
		    		}else if (disposition.equals ("inline"))
				{
				}
	    		}
		} else if (p.isMimeType ("message/rfc822"))
		{
			dout ("--------------- it is message/rfc822");
		}else 
		{
			dout (" ------------- unknown cases ----------");
			String filename = p.getFileName ();
			filename = decode (filename);

			dout ("---------------->>> filename >>> " + filename);
		}
		System.out.println (">>>>>>>>>>>>>>>>> text : " + _msgContent);
		return _msgContent;
	}

	/**
	 * Flattens a part tree into children of the document root. Plain text becomes a text element
	 * with <br> after carriage returns, HTML becomes an htmltext element with the markup kept as
	 * text, and multiparts and embedded messages are descended into. A part whose disposition is
	 * exactly attachment, or whose type is not handled, becomes an attachment element holding the
	 * marker -#has#- and a filename attribute. Parts with null, inline or any other disposition
	 * are walked the same way.
	 */
	private void dumpPart (Part p, Document document)
	throws Exception
	{	
		dout (" --------------------- enter dumpPart to get element ------------");
		Element textroot = document.getDocumentElement ();
		dout (" --------------------- text name : " + textroot.getTagName ());

		if (p.isMimeType ("text/plain"))
		{
			Element etext = document.createElement ("text");
			textroot.appendChild (etext);
			
			dout (" --------------------- text name : " + etext.getTagName ());
			
			// An unsupported charset falls back to the raw stream as UTF-8; other errors are
			// logged, and the text element appended above stays with the empty text.
			String text = "";
			
			try
			{
				text = (String) p.getContent ();
				text = decode (text);
			} catch (UnsupportedEncodingException uex)
			{
				InputStream is = p.getInputStream ();
				text = convertToString (is);
			}catch (Exception ep)
			{
				dout (ep);
			}
			Misc misc = new Misc ();
			String enter = new Character ('\r').toString ();
			text = misc.substitute (text, enter, enter + "<br>");
			
			etext.appendChild (document.createTextNode (text));
			dout ("***********************------------------------");
			XmlTool.write (document, System.out);
			dout ("***********************------------------------");
		} else if (p.isMimeType ("text/html"))
		{
			dout ("------------------- text/html : ");
			Element etext = document.createElement ("htmltext");
			textroot.appendChild (etext);
			dout (" --------------------- text name : " + etext.getTagName ());
			String text = "";
			try
			{
				dout (" ========== before base64 err ==============");
				text = (String) p.getContent ();
				text = decode (text);
				dout (" ========== base64 err ==============");
			} catch (UnsupportedEncodingException uex)
			{
				dout (" ========== resolve base64 err ==============");
				InputStream is = p.getInputStream ();
				text = convertToString (is);
				dout (" ========== convert base64 err ==============");
			}catch (Exception ep)
			{
				dout (" ========== other base64 err ==============");
				dout (ep);
				dout (" ========== 1resolve base64 err ==============");
				// Unlike the plain-text branch, any error here falls back to reading the raw
				// stream.
				InputStream is = p.getInputStream ();
				text = convertToString (is);
				dout (" ========== end other base64 err ==============");
			}
			dout (" ========== decode other base64 err ==============");

			etext.appendChild (document.createTextNode (text));
			dout ("------------------- text/html : ok ");
			XmlTool.write (document, System.out);
		} else if (p.isMimeType ("multipart/*"))
		{
			dout ("------------------- multipart/*  : " );
			Multipart mp = (Multipart) p.getContent ();
			int count = mp.getCount ();
			dout ("------------------- part count : " + String.valueOf (count));
			for (int i = 0; i < count; i++)
			{
				Part part = mp.getBodyPart (i);
				String disposition = part.getDisposition ();
				dout ("------------------------- *** disposition *** : " + disposition);
				if (disposition == null)
				{
		    			dumpPart (part, document);
				}else if (disposition.equals ("attachment"))
				{
					dout ("------------------------- *** attachment *** : " + disposition);
					String filename = part.getFileName ();
					filename = decode (filename);

					dout ("---------------->>> filename >>> " + filename);

					Element eattachment = document.createElement ("attachment");
					eattachment.appendChild (document.createTextNode ("-#has#-"));
					XmlTool.createAttr (document, eattachment, "filename", filename);
					textroot.appendChild (eattachment);
		    		}else if (disposition.equals ("inline"))
				{ 
		    			dumpPart (mp.getBodyPart (i), document);
				}else 
				{ 
		    			dumpPart (mp.getBodyPart (i), document);
				}
	    		}
		} else if (p.isMimeType ("message/rfc822"))
		{
			dout ("--------------- it is message/rfc822");
			// The content of a message/rfc822 part is the embedded message itself, which is walked
			// like a top-level part.
			dumpPart ((Part)p.getContent (), document);
		}else 
		{
			dout (" ------------- unknown cases ----------");
			String filename = p.getFileName ();
			filename = decode (filename);

			dout ("---------------->>> filename >>> " + filename);

			Element eattachment = document.createElement ("attachment");
			eattachment.appendChild (document.createTextNode ("-#has#-"));
			XmlTool.createAttr (document, eattachment, "filename", filename);
			textroot.appendChild (eattachment);
		}
	}

	/**
	 * Reads the whole stream as UTF-8, one character at a time, whatever charset the part
	 * declares. An IOException yields an empty string. Closing the reader on success also closes
	 * the stream.
	 */
	private String convertToString (InputStream is)
	{
		dout (" ********* ####33333 begin convert inputstream to string ########");
		StringBuffer buffer = new StringBuffer ();
		try 
		{
			InputStreamReader isr = new InputStreamReader (is,"UTF8");
			Reader in = new BufferedReader (isr);
			int read;
			while ((read = in.read ()) > -1)
			{
	    			buffer.append ((char) read);
			}
			in.close ();
			return buffer.toString ();
		} catch (IOException e)
		{
			dout (e);
			return "";
		}
	}

	/**
	 * Normalises MIME encoded words before MimeUtility.decodeText. The charset labels x-unknown
	 * and gb18030 become GB2312, then the ?= =?CHARSET?X? joins between adjacent GB2312 or UTF-8
	 * words are removed so the pieces merge into one word: =?GB2312?B?aa?= =?GB2312?B?bb?= becomes
	 * =?GB2312?B?aabb?=. Null gives an empty string.
	 */
	private String decode (String subject)
	throws Exception
	{
		if (subject == null) return "";
		String newsubject = new String ();
		Misc misc = new Misc ();

		dout ("----------=========== before change encode");
		
		// Only one relabelling applies per call; x-unknown is checked first.
		if (subject.indexOf ("=?x-unknown?") >= 0)
		{
			subject = misc.substitute (subject, "=?x-unknown?", "=?GB2312?");
		}else if (subject.indexOf ("=?gb18030?") >= 0)
		{
			// 中文字符集 
			dout ("----------=========== encode is gb18030 ");
			subject = misc.substitute (subject, "=?gb18030?", "=?GB2312?");
		}

		// For each charset, Q joins take precedence; B joins are removed only when no Q join is
		// present.
		if (subject.indexOf ("?= =?GB2312?Q?") >= 0)
		{
			subject = misc.substitute (subject, "?= =?GB2312?Q?", "");
		}
		else if (subject.indexOf ("?= =?GB2312?B?") >= 0)
		{
			subject = misc.substitute (subject, "?= =?GB2312?B?", "");
		}

		if (subject.indexOf ("?= =?UTF-8?Q?") >= 0)
		{
			subject = misc.substitute (subject, "?= =?UTF-8?Q?", "");
		}
		else if (subject.indexOf ("?= =?UTF-8?B?") >= 0)
		{
			subject = misc.substitute (subject, "?= =?UTF-8?B?", "");
		}

		subject = misc.move2Head (subject, "=?GB2312?B?");
		subject = misc.move2Head (subject, "=?GB2312?Q?");

		// Spaces are replaced by =1F while decodeText runs and turned back into spaces afterwards,
		// also when decoding fails and the text is kept as it was.
		subject = misc.substitute (subject, " ", "=1F");

		try
		{
			// A decode failure keeps the normalised text instead of throwing.
			newsubject = MimeUtility.decodeText (subject);
			dout ("===============*** decode ok ***==================");
		} catch (Exception ep)
		{
			dout (" ======== decode exception ==========");
			newsubject = subject;
			dout (ep);
		}
		
		newsubject = misc.substitute (newsubject, "=1F", " ");

		return newsubject;
	}

	private Element getMessageItem (Document doc)
	throws MessagingException
	{
		Element emessage = getMessageItem (null, doc);
		return emessage;
	}

	/**
	 * Builds one list row: seen and answered attributes, y or n from the system flags, then
	 * subject, date, from, folder, num, size and attachment children. The subject is decoded and
	 * defaults to (no subject), from is the display name, date is a time for today and a date
	 * otherwise, and attachment holds -#has#- only when hasAttachment is true. An exception while
	 * reading the fields is logged, and the element is returned with whatever children were added.
	 * The message's folder is opened if needed and closed at the end.
	 */
	private Element getMessageItem (Message message, Document doc)
	throws MessagingException
	{
		Element emessage = doc.createElement ("message");
		String seen = "n";
		String answered = "n";
	    	dout (":::::::::::::");
		Folder mfolder = message.getFolder ();
	    	if (! mfolder.isOpen ()) mfolder.open (Folder.READ_ONLY);
		Flags flags = message.getFlags ();
		Flags.Flag[] flag = flags.getSystemFlags ();
		for (int i=0; i<flag.length; i++)
	    	{
			Flags.Flag f = flag[i];
			if (f == Flags.Flag.SEEN) 
			{
		    		seen = "y";
			} else if (f == Flags.Flag.ANSWERED)
			{
		    		answered = "y";
			}
	    	}
	    	XmlTool.createAttr (doc, emessage, "seen", seen);
		XmlTool.createAttr (doc, emessage, "answered", answered);
	    	try
	    	{
			String subject = null;
			String from = null;
			String date = null;
			String folder = null;
			String num = null;
			int size = -1;
			
			if (message != null)
			{
				subject = message.getSubject ();
				subject = decode (subject);
				dout ("-------------" + message.getSubject () + "------------");
				if (subject.equals (null) || subject.equals (""))
				{
					subject = "(no subject)";
					dout ("================ no subject ===============");
				}
				from = message.getFrom ()[0].toString ();
				from = getFromName (from);

				date = getTime (message.getReceivedDate ());
				folder = message.getFolder ().toString ();
				num = String.valueOf (message.getMessageNumber ());
				size = message.getSize ();
			}
			
			Element esubject = doc.createElement ("subject");
	    		Element edate = doc.createElement ("date");
    			Element efrom = doc.createElement ("from");
			Element efolder = doc.createElement ("folder");
			Element enumber = doc.createElement ("num");
    			Element esize = doc.createElement ("size");
  			Element eattachment = doc.createElement ("attachment");

			
			esubject.appendChild (doc.createTextNode (subject));
			edate.appendChild (doc.createTextNode (date));
			efrom.appendChild (doc.createTextNode (from));
			efolder.appendChild (doc.createTextNode (folder));
			enumber.appendChild (doc.createTextNode (num));
  			esize.appendChild (doc.createTextNode (String.valueOf (size)));

    			if (message != null && hasAttachment (message))
    			{
				eattachment.appendChild (doc.createTextNode ("-#has#-"));
			}	
			emessage.appendChild (esubject);
			emessage.appendChild (edate);
			emessage.appendChild (efrom);
			emessage.appendChild (efolder);
			emessage.appendChild (enumber);
  			emessage.appendChild (esize);
    			emessage.appendChild (eattachment);
	    	} catch (Exception e)
	    	{
			dout (e);
	    	}
		mfolder.close (false);
		return emessage;
	}

	/**
	 * Builds a plain-text header block with each From address, each To entry, the received date
	 * and the decoded subject, one per line.
	 */
	private String getMessageHeader (Message message)
	throws Exception
	{
		String string = "";
		Address[] addr;
		if ((addr = message.getFrom ()) != null)
		{
	    		for (int i=0 ; i < addr.length; i++) 
			{
				String from = message.getFrom ()[i].toString ();
				string = string + from + "\n";
	    		}
		}
		if ((addr = message.getRecipients (Message.RecipientType.TO)) != null)
		{
	    		for (int i=0 ; i < addr.length; i++) 
			{
				String recipients = message.getAllRecipients ()[i].toString ();	
				string = string + recipients + "\n";
	    		}
		}
   	 	String date = message.getReceivedDate ().toString ();
    		String subject = message.getSubject ();
		subject = decode (subject);

		string = string + date + "\n";
		string = string + subject + "\n";
		return string;
	}

	/**
	 * Header without a pagesize element, signalled by the page size -1.
	 */
	private Element createHeader (Document doc, String folderName, int totalMsg, int from, int to)
	{
		Element element = createHeader (doc, folderName, -1, totalMsg, from, to);
		return element;
	}

	/**
	 * Builds a header with foldername, totalMsg, from and to children; pagesize is added only when
	 * pageSize is not -1. Example: INBOX with page size 10 and 57 messages gives totalMsg 57 and
	 * pagesize 10.
	 */
	private Element createHeader (Document doc, String folderName, int pageSize, int totalMsg, int from, int to)
	{
		Element header = doc.createElement ("header");
		Element efolder = doc.createElement ("foldername");
    		Element etotal = doc.createElement ("totalMsg");
    		Element efrom = doc.createElement ("from");
    		Element eto = doc.createElement ("to");

		efolder.appendChild (doc.createTextNode (folderName));
    		etotal.appendChild (doc.createTextNode (String.valueOf (totalMsg)));
    		efrom.appendChild (doc.createTextNode (String.valueOf (from)));
    		eto.appendChild (doc.createTextNode (String.valueOf (to)));

		header.appendChild (efolder);
    		header.appendChild (etotal);
    		header.appendChild (efrom);
    		header.appendChild (eto);

		if (pageSize != -1)
		{
			Element esize = doc.createElement ("pagesize");
			esize.appendChild (doc.createTextNode (String.valueOf (pageSize)));
			header.appendChild (esize);
		}
		return header;
	}

	// get real addr from from: 
	private String getFromAddr (String string)
	{
		// Extracts the text between angle brackets: Ann <a@x> gives a@x. For each <, every later >
		// yields a segment, and the segments are joined with commas. Without any bracketed part
		// the input is returned unchanged.
		String mailAddr;
		dout (" -----------------  string  " + string);
		String addr = "";
		int length = string.length ();

		for (int i=0; i<length; i++)
	    	{
			mailAddr = null;
			if (string.substring (i, i+1).equals ("<"))
			{
		 	   	for (int j=i; j<length; j++)
			    	{
					if (string.substring (j, j+1).equals (">"))
				    	{
				    		mailAddr = string.substring (i+1, j);
						dout ("---------------- mailAddr " + mailAddr);
						addr = addr + mailAddr + ","; 
					}// end if ">"
		        	}// end for length
			}// end if "<"
	    	}// end for
		
		if (addr.length () == 0) return string;
		// Drops the comma added after the last segment.
		addr = addr.substring (0, addr.length ()-1);

		return addr;
	}

	// get name from from: 
	private String getFromName (String string)
	{
		// Returns the display name when the string ends with > and has a < after some leading
		// text: "Ann" <a@x> gives Ann, with quotes removed and the name decoded. The character
		// just before < is dropped, which is the separating space in that form. A string starting
		// with < gives the address inside, and anything not ending in > comes back as is.
		String mailAddr;
		dout (" -----------------  string  " + string);
		for (int i=0; i<string.length (); i++)
	    	{
			mailAddr = null;
			if (string.substring (i, i+1).equals ("<") && string.substring (string.length ()-1, string.length ()).equals (">"))
			{
				mailAddr = string.substring (i+1, string.length ()-1);
				dout ("---------------- mailAddr " + mailAddr);
	    			if (i != 0)
			    	{
				    	String name = string.substring (0, i-1);
					Misc misc = new Misc ();
					name = misc.substitute (name, "\"", "");
				    	dout ("----------------  name " + name);
					
					try 
					{
						name = decode (name);
					} catch (Exception ep)
					{
					}

				    	return name;
				}
				return mailAddr;
		  	}// end if "<"
	    	}// end for
		return string;
	}

	/**
	 * Formats a received date for the list: hours, minutes and seconds for a date on the current
	 * calendar day, year/month/day otherwise. Only the seconds are zero-padded, so 9:05:07 today
	 * gives 9 : 5 : 07; on other days month and day are unpadded, so month 3 and day 4 appear as 3
	 * and 4.
	 */
	private String getTime (Date date)
	{
		String time = null;
		Calendar currentDate = Calendar.getInstance ();
		Date loacleDate = currentDate.getTime ();
		
		dout ("###################   --------------   " + loacleDate);
		
		if (compareTime (date, loacleDate))
		{
			String hour = String.valueOf (date.getHours ());
			String minutes = String.valueOf (date.getMinutes ());
			String seconds = String.valueOf (date.getSeconds ());

			if (date.getSeconds () < 10 ) seconds = "0"+String.valueOf (date.getSeconds ());
			time = hour + " : " + minutes + " : " + seconds;
		
			dout ("###################   --------------   " + time);
		} else
		{
			// getYear counts from 1900 and getMonth from 0, hence the additions.
			String year = String.valueOf (date.getYear () + 1900);
			String month = String.valueOf (date.getMonth () + 1);
			String day = String.valueOf (date.getDate ());
			time = year + "/" + month + "/" + day;
	
			dout ("###################   --------------   " + year);
			dout ("###################   --------------   " + month);
			dout ("###################   --------------   " + day);
			dout ("###################   --------------   " + time);
		}

		return time;
	}

	/**
	 * True for the same calendar day in the default time zone: year, month and day of month must
	 * all match, and the time of day is ignored.
	 */
	private boolean compareTime (Date date1, Date date2)
	{
		if (date1.getYear () != date2.getYear ()) return false;
		if (date1.getMonth () != date2.getMonth ()) return false;
		if (date1.getDate () != date2.getDate ()) return false;
		return true;
	}

    	// Debug
	public static void main (String[] args)
	throws Exception
	{
		// Debug entry point. It fills a user map that is never passed to setUserInfo, then decodes
		// two sample encoded words, one with MimeUtility.decodeWord and one through decode, and
		// prints both results.
		HashMap userinfo = new HashMap ();
		userinfo.put ("postmailhost", "mailhost.example");
		userinfo.put ("receivemailhost", "mailhost.example");
		userinfo.put ("mailusername", "user@mailhost.example");
		userinfo.put ("mailpasswd", "PASSWORD");
		userinfo.put ("comemail", "user@mailhost.example");

		Mail mu = new Mail ();

		String subject = "=?ISO-8859-1?Q?=B1=B1=B3=BDIP?=";
		String blank = "=?GB2312?Q?JAVA=D6=D0=1F=C5=E0?=";
		blank = MimeUtility.decodeWord (blank);
		System.out.println ("--------------------------************************* " + blank);
		subject = mu.decode (subject);
		System.out.println ("--------------------------************************* " + subject);
    	}
}
