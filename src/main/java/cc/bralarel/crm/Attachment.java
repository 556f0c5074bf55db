/*
 * Stores and removes notes and attachment rows. New rows take the next sequence value as their id
 * and get adder fields from Account.addAdder before XmlAddData.insertData writes them, while note
 * updates get modifier fields and run the statement Mysql.updateSql builds. Deletes take the ids
 * ticked as checkboxes and remove a row only after XmlAddData.backup reports success for it.
 * Removing an attachment also reads its ref_table, ref_id and name first, then deletes the stored
 * file under the configured crmdir folder.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.ReadProp;
import cc.bralarel.util.XmlAddData;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Attachment extends BaseJB{

	/**
	 * formInfo must hold notes_id, which Mysql.updateSql is given as the key column; an exception
	 * from the update is logged through dout and not rethrown, so a caller cannot tell a failed
	 * update from a good one.
	 */
	public void updateNote(HttpServletRequest request, HashMap formInfo) {
		
		Mysql mysql = new Mysql();
		
		formInfo = Account.addModifier(request,formInfo);
		
    	String updateSql = mysql.updateSql(formInfo, "notes", "notes_id");
    	dout(updateSql);
    	
    	UConnPool p = new UConnPool();
    	Connection conn = null;
    	PreparedStatement ps = null;
    	String sql = updateSql;
    	
    	try{
    		conn = p.getConn();
    		ps = conn.prepareStatement(sql);
    		ps.executeUpdate();
    		dout("update is ok");
    	}catch(Exception e){
    		dout(e);
    	}finally{
    		try{
    			// Runs in finally so the pooled connection goes back whether or not the update
    			// failed.
    			p.returnConn(conn);
    		}catch(Exception e){dout(e);}
    	}
    	
	}

	public void addNote(HttpServletRequest request, HashMap formInfo) {
		Mysql mysql = new Mysql();
    	
    	// attachment_id here holds the next notes_id value, which becomes the new row's key.
    	int attachment_id = mysql.getNextVal("notes_id");
    	
    	formInfo.put("notes_id", String.valueOf(attachment_id));
    	
    	formInfo = Account.addAdder(request,formInfo);
    	
    	XmlAddData.insertData(formInfo, "notes");
		
	}
	

	/**
	 * One pooled connection serves every selected id. A value that does not parse as an int throws
	 * NumberFormatException, which the outer catch logs, so ids after it are skipped while ids
	 * before it stay deleted.
	 */
	public void deleteNote(HttpServletRequest request, HashMap formInfo) {
    	ArrayList noteArray = Misc.getCheckboxInfo(formInfo);
    	
    	UConnPool p = new UConnPool();
    	Connection conn = null;
    	PreparedStatement ps = null;
    	
    	try{
    		conn = p.getConn();
        	for(int i=0;i<noteArray.size();i++){
        		int notes_id = Integer.parseInt((String)noteArray.get(i));
        		//backup delete data
        	    String backupSql = "select * from notes where notes_id="+notes_id;
        	    // An id whose backup fails is not deleted.
        	    if(XmlAddData.backup(request, backupSql, "notes"))
            	{	
        	    	//delete option
                    String deleteSql = "delete from notes where notes_id="+notes_id;
                    dout(deleteSql);
                    ps = conn.prepareStatement(deleteSql);
            		ps.executeUpdate();
            		dout("delete note is ok");
                }
        		
        	}
    	}catch(Exception e){
    		dout(e);
    	}finally{
    		try{
    			p.returnConn(conn);
    		}catch(Exception e){dout(e);}
    	}

	}
	
	public void addAttachment(HttpServletRequest request, HashMap formInfo) {
		
		Mysql mysql = new Mysql();
    	
    	int attachment_id = mysql.getNextVal("attachment_id");
    	
    	formInfo.put("attachment_id", String.valueOf(attachment_id));
    	
    	formInfo = Account.addAdder(request,formInfo);
    	
    	XmlAddData.insertData(formInfo, "attachment");
		
		
	}

	/**
	 * Builds crmdir + ref_table + separator + ref_id + separator + name, so crmdir must already
	 * end in a separator; crmdir "/data/crm/", ref_table "account", ref_id "12" and name "a.pdf"
	 * give "/data/crm/account/12/a.pdf". Without ref_id the file is looked for directly in the
	 * table folder.
	 */
	public void deleteFile(HttpServletRequest request, HashMap formInfo){
		
		String slash = System.getProperty("file.separator");
		ReadProp prop = new ReadProp("cc.bralarel.base.config");
		
		String dir = prop.getValue("crmdir");
		
		String folder = (String)formInfo.get("ref_table");
		String id = (String)formInfo.get("ref_id");
		String fileName = (String)formInfo.get("name");
		// files are only removed when the owning table is known
		if(folder!=null && !folder.equals("")){
			// each part is taken by its last name, so the file stays inside the attachment folder
			dir = dir+new File(folder).getName()+slash;
			if(id!=null && !id.equals("")){
				dir = dir + new File(id).getName()+slash;
			}
			// String.valueOf turns a null name into the text "null", so new File never gets a null
			// argument.
			String f = dir+new File(String.valueOf(fileName)).getName();
			File file = new File(f);
			if(file.exists()){
				file.delete();
				dout(" delete file ok");
			}
		}
	}
	
	/**
	 * Nothing here catches exceptions: a non-numeric id stops the loop and reaches the caller, and
	 * ids handled before it stay deleted.
	 */
	public void deleteAttachment(HttpServletRequest request, HashMap formInfo) {
		XmlAddData data = new XmlAddData();
    	ArrayList attachmentArray = Misc.getCheckboxInfo(formInfo);
    	
    	for(int i=0;i<attachmentArray.size();i++){
    		int attachment_id = Integer.parseInt((String)attachmentArray.get(i));
    		//backup delete data
    		String backupSql = "select * from attachment where attachment_id="+attachment_id;
    	    if(XmlAddData.backup(request, backupSql, "attachment"))
        	{	
	    		String selectSql = "select ref_id, ref_table, name from attachment where attachment_id="+attachment_id;
	    		
	    		String deleteSql = "delete from attachment where attachment_id="+attachment_id;
	    		
	    		
	    		dout(selectSql);
	    		// The file details must be read before the delete runs, since afterwards the row
	    		// is gone.
	    		HashMap fileHash = Misc.getHash(selectSql);
	    		data.operationData(deleteSql);
	    		deleteFile(request, fileHash);
        	}
    	}

	}

}
