/*
 * Turns HTTP request parameters into a HashMap of field name to string value, for plain forms and
 * for multipart uploads, and logs each result through the inherited dout calls. The upload path
 * first creates a folder and id directory under the configured crmdir. It then lets
 * MultipartRequest save the files there, and adds file size, modification time and reference keys
 * to the map.
 */
package cc.bralarel.base;

import cc.bralarel.util.ReadProp;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class BaseJB extends DebugOutput {
  public BaseJB() {
    super();
  }

  /**
   * The argument is used as milliseconds since the epoch, because Date.setTime takes milliseconds.
   */
  public Date long2Date(long minutes) {
    Date date = new Date();
    date.setTime(minutes);
    return date;
  }

  /**
   * Fields are not zero padded, so 7 March 2009 at 09:05:02 gives 2009-3-7 9:5:2; 1900 and 1 are
   * added because the Date getters count years from 1900 and months from zero.
   */
  public String date2String(Date date) {
    String time = "";
    String year = String.valueOf(date.getYear() + 1900);
    String month = String.valueOf(date.getMonth() + 1);
    String day = String.valueOf(date.getDate());
    String hour = String.valueOf(date.getHours());
    String minutes = String.valueOf(date.getMinutes());
    String seconds = String.valueOf(date.getSeconds());
    time = year + "-" + month + "-" + day + " " + hour + ":" + minutes + ":" + seconds;
    dout(time);
    return time;
  }

  public HashMap getMultiPartFormInfo(HttpServletRequest req,String folder,String id) throws IOException {
		String slash = System.getProperty("file.separator");
		ReadProp prop = new ReadProp("cc.bralarel.base.config");
		String dir = prop.getValue("crmdir");
		dout("###################### folder:" + folder);
		dout("###################### id:" + id);
		// Only when both folder and id are non-empty is dir narrowed to crmdir + folder +
		// separator + id + separator; otherwise files land straight in crmdir, which must
		// therefore end in a separator.
		if (folder != null && ! folder.equals("") && id != null && ! id.equals("")){
			String dir1 = dir + folder + slash; 
			dir = dir1 + id + slash; 

			dout("@@@@@@@@@@@@@@ dir1 : " + dir1);
			dout("@@@@@@@@@@@@@@ dir : " + dir);
			File file;
			// mkdir makes a single level, so the folder directory is created before the id
			// directory; any failure is only logged and parsing still goes ahead.
			try {
				File file1 = new File(dir1);
				if (!file1.isDirectory())
				{
					dout("-------------- it is not a directory and create it -----");
					file1.mkdir();
				}else{
					dout("------------ it is directory exsist 1------");
				}
				dout("2");

				file = new File(dir);
				dout("3");
				if (!file.isDirectory())
				{
					dout("4");
					file.mkdir();
					dout("5");
				}else{
					dout("------------ it is directory exsist ------");
				}

			}catch (Exception ep){
				dout("----------- exception to judge if it is directory ----");
			}
		}

		// MultipartRequest saves every uploaded file into dir while parsing, rejects bodies over
		// 1895825408 bytes, and decodes fields as UTF-8.
		MultipartRequest up = new MultipartRequest(req,dir,1895825408,"utf-8");
		Enumeration para = up.getParameterNames();
		Enumeration files = up.getFileNames();
		String name = null;
		HashMap formInfo = new HashMap();

		while (para.hasMoreElements()) {
			name = (String) para.nextElement();
			if (up.getParameter(name) != null){
				String value = up.getParameter(name);
				formInfo.put(name, value);
			}else{
				formInfo.put(name, "");
			}
		}
		// size and modified are shared keys, so with several file fields only the last one's
		// values remain; a field without a saved file gets 0 and an empty time.
		while (files.hasMoreElements()){
			name = (String) files.nextElement();
			String filename = up.getFilesystemName(name);
			up.getContentType(name);
			File f = up.getFile(name);
			if (f != null){
				String size = String.valueOf(f.length());
				long time = f.lastModified();
				Date date = this.long2Date(time);
				formInfo.put("size",size);
				formInfo.put("modified",this.date2String(date));
			}else{
				formInfo.put("size","0");
				formInfo.put("modified","");
			}
			dout("==============>>>>" + name);
			formInfo.put(name, filename);
			dout2(formInfo);
		}

		// Put last, so these replace any form fields that are also named Method, ref_table or
		// ref_id.
		formInfo.put("Method",req.getMethod());
		formInfo.put("ref_table",folder);
		formInfo.put("ref_id",id);
		dout(formInfo);
		return formInfo;
  }

  public HashMap getFormInfo(HttpServletRequest req) {
    try {
      // Must come before the first parameter is read, or the container has already decoded them; a
      // failure is only logged.
      req.setCharacterEncoding("utf-8");
    }catch (Exception e){
      dout(e);
    }
    Enumeration para = req.getParameterNames();
    String name = null;
    HashMap formInfo = new HashMap();


    while (para.hasMoreElements()) {
      name = (String) para.nextElement();
      if (req.getParameter(name) != null){
        String value = req.getParameter(name);
        formInfo.put(name, value);
      }else{
        formInfo.put(name, "");
      }
    }

    formInfo.put("Method",req.getMethod());
    dout(formInfo);
    return formInfo;
  }

}
