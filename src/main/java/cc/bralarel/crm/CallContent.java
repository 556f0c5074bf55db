/*
 * Reads the faq row with the given faq_id, quoted through Misc.toSqlStr, as a column map.
 */
package cc.bralarel.crm;

import cc.bralarel.util.Misc;

import java.util.HashMap;

public class CallContent {
	
	public HashMap callContent(String faq_id){
		String sql = "select * from faq where faq_id='"+new Misc().toSqlStr(String.valueOf(faq_id))+"'";
		
		HashMap info = Misc.getHash(sql);
		
		return info;
	}
}
