/*
 * Keeps a one-to-many map from each key to a list of distinct values, and reads it as a tree in
 * which a key is the parent of the values in its list. add and remove keep the map and the
 * separate _keys list in step. findParent, getTopLevel and print scan every list to follow parent
 * links, in HashMap iteration order rather than insertion order.
 */
package cc.bralarel.util;

import java.util.ArrayList;
import java.util.HashMap;

public class HashArrayList extends HashMap{
	/**
	 * Keys in the order add first saw them; only add and remove update it, so keys put through the
	 * inherited HashMap methods are absent here.
	 */
	ArrayList _keys = new ArrayList();
    public HashArrayList() {
    }
	public void add(Object key, Object value) {
		ArrayList list = null;
		// A key with no list yet gets a new one; duplicate values are dropped by equals, so
		// add("a","1") twice leaves ["1"].
		if (super.get(key) == null) {
			list = new ArrayList();
		} else {
			list = (ArrayList)super.get(key);
		}
		if (list.contains(value) == false) {
			list.add(value);
		}
		// Checked before the put below, so a key is appended to _keys only on its first add.
		if (super.containsKey(key) == false) {
			_keys.add(key);
		}
		super.put(key, list);
	}
	public Object remove(Object key){
		Object removed = super.get(key);
		super.remove(key);
		for (int i=0; i < _keys.size(); i++) {
			if (_keys.get(i).equals(key)) {
				_keys.remove(i);
			}
		}
		return removed;
	}
	public ArrayList getKeys() {
		System.out.println("keys ==========>>>" + _keys.toString());
		// Returns the live list, so a caller that changes it changes this map's key list.
		return _keys;
	}
	public int size(Object key) {
		ArrayList list = (ArrayList)super.get(key);
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}
	/**
	 * Null for an unknown key; an index outside the list throws IndexOutOfBoundsException from
	 * ArrayList.get.
	 */
	public Object get(Object key, int index) {
		ArrayList list = (ArrayList)super.get(key);
		if (list == null) {
			return null;
		}
		return list.get(index);
	}
	// prints every descendant of the given parent, recursively
	public void print(Object parent) {
		Object[] keys = (Object[])super.keySet().toArray();
		Object owner = null;
		Object child = null;
		ArrayList list = null;
		for (int i = 0; i < keys.length; i++){
			list = (ArrayList)super.get(keys[i]);
			for (int j = 0; j < list.size(); j++) {
				child = list.get(j);
				// A child counts only under the first key, in iteration order, whose list holds
				// it. With main's data, print("b") prints 11, 21, 31 and a, and on reaching a
				// recurses to print 1, 2 and 3.
				owner = findParent(child);
				if (owner!=null && owner.equals(parent)) {
					System.out.println(child);
					print(child);
				}
			}
		}
	}

	public void print() {
		Object[] keys = (Object[])super.keySet().toArray();
		ArrayList list = null;
		for (int i=0; i < keys.length; i ++) {
			System.out.println("------------------------");
			System.out.println(keys[i].toString());
			list = (ArrayList)super.get(keys[i]);
			if (list != null) {
				for (int j=0; j < list.size(); j++){
					System.out.println("    " + list.get(j).toString());
				}
			}
			System.out.println("------------------------");
		}
		System.out.println("------------------------");
		// Null when the map is empty or every key is also a child; print(null) then prints
		// nothing, since owner must be non-null.
		Object top = getTopLevel();
		print(top);
	}

	public Object findParent(Object child) {
		Object[] keys = (Object[])super.keySet().toArray();
		ArrayList list = null;
		for (int i=0; i < keys.length; i ++) {
			list = (ArrayList)super.get(keys[i]);
			if (list != null) {
				for (int j=0; j < list.size(); j++){
					if (list.get(j).equals(child)){
						return keys[i];
					}
				}
			}
		}
		return null;
	}

	public Object getTopLevel() {
		Object[] keys = (Object[])super.keySet().toArray();
		ArrayList list = null;
		for (int i=0; i < keys.length; i ++) {
			// With main's data a is a value under b, so b is returned.
			if (findParent(keys[i]) == null) {
				return keys[i];
			}
		}
		return null;
	}

	public static void main(String[] args) {

		HashArrayList ha = new HashArrayList();
		ha.add("a","1");
		ha.add("a","2");
		ha.add("a","3");
		ha.add("b","11");
		ha.add("b","21");
		ha.add("b","31");
		ha.add("b","a");
		System.out.println(HashArrayList.class.getName() + ha.get("a",1).toString());
		System.out.println(HashArrayList.class.getName() + ha.get("b",1).toString());
		System.out.println(HashArrayList.class.getName() + "" + ha.size("b"));
		System.out.println(HashArrayList.class.getName() + "find parent ==> " + ha.findParent("31").toString());
		System.out.println(HashArrayList.class.getName() + "top level ==> " + ha.getTopLevel().toString());
		System.out.println(HashArrayList.class.getName() + ha.getKeys().toString());
		ha.print("b");
	}
}
