/*
 * Loads a table's rows ordered by parent_id and records each row's parent_id in a HashArrayList
 * under that row's menu_id. Then, for each menu_id in first-seen order, it queries the menus table
 * for rows whose parent_id is in that key's list, prints their names and returns the map.
 */
package cc.bralarel.ic.util;

import java.util.ArrayList;
import java.util.HashMap;

public final class HashArray {
	public HashArrayList buildTree(String tableName) {
		HashArrayList houses = new HashArrayList();
		String sql = "select * from " + tableName + " order by parent_id";
		ArrayList houseList = DbQuery.queryList(sql);
		HashMap tmpHashMap;
		for (int i = 0; i < houseList.size(); i++) {
			tmpHashMap = (HashMap) houseList.get(i);
			houses
					.addChild((String) tmpHashMap.get("menu_id"),
							(String) tmpHashMap.get("parent_id"));
		}
		ArrayList keySet = houses.getKeys();
		ArrayList tmpNodes;
		String tmpStr = null;
		for (int i = 0; i < keySet.size(); i++) {
			tmpStr = null;
			tmpNodes = (ArrayList) houses.get((String) keySet.get(i));
			// Joins the key's list with commas, e.g. [3,5] becomes 3,5, which goes unquoted into
			// the IN list.
			for (int j = 0; j < tmpNodes.size(); j++) {
				if (j==0)
					tmpStr = (String) tmpNodes.get(j);
				else
					tmpStr = tmpStr+","+ (String) tmpNodes.get(j);
				
			}
			houseList = DbQuery
					.queryList("select * from menus where parent_id in("
							+ tmpStr
							+ ") order by id");
			for (int j = 0; j < houseList.size(); j++) {
				System.out.println((String) ((HashMap)houseList.get(j)).get("name"));
				}
		}
		return houses;
	}
	
	
	
	
	
	public static void main(String [] args) {
		HashArray ha  = new HashArray();
		ha.buildTree("menus");

	}
}
