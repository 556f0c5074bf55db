/*
 * Checks six optional fields of a form map, each with its own Misc validator, and collects a fixed
 * message such as "email wrong" for each that fails; a field absent from the map is not checked,
 * and an empty list means nothing failed.
 */
package cc.bralarel.crm;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckInfo extends DebugOutput{
	public ArrayList check(HashMap formInfo){
		ArrayList errList = new ArrayList();
		Misc util = new Misc();
		
		String result="";
		String mess="";
		
		if(formInfo.get("telephone")!=null){
			result=util.validatePhone((String)formInfo.get("telephone"));
			// A validator signals failure by returning a non-empty string; its text is not kept,
			// only the fixed message.
			if(!(result.equals(""))){
				mess="telephone wrong";
				errList.add(mess);
			}
			
		}
		if(formInfo.get("email")!=null){
			result=util.validateEmail((String)formInfo.get("email"));
			if(!(result.equals(""))){
				mess="email wrong";
				errList.add(mess);
			}
			
		}
		if(formInfo.get("company")!=null){
			result=util.validateCompany((String)formInfo.get("company"));
			if(!(result.equals(""))){
				mess="company wrong";
				errList.add(mess);
			}
			
		}
		if(formInfo.get("postcode")!=null){
			result=util.validatePostcode((String)formInfo.get("postcode"));
			if(!(result.equals(""))){
				mess="postcode wrong";
				errList.add(mess);
			}
			
		}
		if(formInfo.get("address")!=null){
			result=util.validateMailingAddress((String)formInfo.get("address"));
			if(!(result.equals(""))){
				mess="address wrong";
				errList.add(mess);
			}
			
		}
		if(formInfo.get("fax")!=null){
			result=util.validateFax((String)formInfo.get("fax"));
			if(!(result.equals(""))){
				mess="fax wrong";
				errList.add(mess);
			}
			
		}
		return errList;
	}
}
