/*
 * Holds form-related state for mail pages in five maps and one list. The maps cover form, mail,
 * message, checkbox and term values. Most setters merge into what is already stored rather than
 * replace it. Getters return the live collections, so changes a caller makes to them change this
 * object's state. Each collection has its own clear method.
 */
package cc.bralarel.mail;

import cc.bralarel.base.BaseJB;

import java.util.ArrayList;
import java.util.HashMap;

public class MailFormInfo extends BaseJB
{
	private HashMap _formInfo=new HashMap();
	private HashMap _mailInfo=new HashMap();
	private HashMap _msgInfo=new HashMap();

	private HashMap _checkboxInfo=new HashMap();//store checkbox state

	private HashMap _termInfo=new HashMap();	
	private ArrayList _array=new ArrayList();

	public void clearTermInfo(){
		_termInfo.clear();
	}
	public HashMap getTermInfo(){
		return _termInfo;
	}
	/**
	 * Flag mode replaces any earlier term with exactly two entries, "termtype" set to "flag" and
	 * "selectflag" set to the condition.
	 */
	public void setTermInfo(String condition){
		_termInfo.clear();
		_termInfo.put("termtype","flag");
		_termInfo.put("selectflag",condition);
	}
	public void setTermInfo(HashMap formInfo){
		_termInfo.clear();
		// Copies the form first, so "termtype" is always "content" even if the form map held its
		// own "termtype".
		_termInfo.putAll(formInfo);
		_termInfo.put("termtype","content");
	}

	public void clearCheckboxInfo(){
		_checkboxInfo.clear();
	}
	public HashMap getCheckboxInfo(){
		return _checkboxInfo;
	}
	public void setCheckboxInfo(HashMap formInfo){
		_checkboxInfo.putAll(formInfo);
	}

	public void clearMsgInfo(){
		_msgInfo.clear();
	}
	public HashMap getMsgInfo(){
		return _msgInfo;
	}
	public void setMsgInfo(HashMap formInfo){
		_msgInfo.putAll(formInfo);
	}

	public void clearFormInfo(){
		_formInfo.clear();
	}
	public HashMap getFormInfo(){
		return _formInfo;
	}
	public void setFormInfo(HashMap formInfo){
		_formInfo.putAll(formInfo);
	}

	public void clearMailInfo(){
		_mailInfo.clear();
	}
	public HashMap getMailInfo(){
		return _mailInfo;
	}
	/**
	 * Merges rather than replaces, and returns the same live map it stores.
	 */
	public HashMap setMailInfo(HashMap formInfo){
		_mailInfo.putAll(formInfo);
		return _mailInfo;
	}

	public void clearArrayList(){
		_array.clear();
	}
	public ArrayList getArrayList(){
		return _array;
	}
	/**
	 * Appends each element to the stored list. Every element must be a String or the cast throws.
	 */
	public ArrayList setArrayList(ArrayList array){
		for(int i=0;i<array.size();i++){
			String string=(String)array.get(i);
			_array.add(string);
		}
		return _array;
	}
}
