/*
 * Maps each key to an ArrayList of distinct children and keeps a separate list of keys in the
 * order they were first added. addChild and remove keep the map and that order list together, and
 * getKeys exposes the order. printAll, findParent and findRoot walk the map's own unordered key
 * set instead.
 */
package cc.bralarel.ic.util;

import java.util.ArrayList;
import java.util.HashMap;

public final class HashArrayList extends HashMap {

  ArrayList keyOrder  = new ArrayList();
  public HashArrayList(){
    super();
  }

  /**
   * A child added twice is kept once, and the key joins keyOrder only on its first addChild: a→1
   * then a→2 gives a:[1,2] and keyOrder [a].
   */
  public void addChild(Object key, Object value){
    ArrayList tmpList = null;
    if (super.get(key) == null)
        tmpList = new  ArrayList();
    else
      tmpList = (ArrayList)super.get(key);
    if (!tmpList.contains(value))
      tmpList.add(value);
    if (!super.containsKey(key))
      keyOrder.add(key);
    super.put(key, tmpList);
  }

  public Object remove(Object key){
    Object tmpObj = super.get(key);
    super.remove(key);
    for (int i = 0 ; i < keyOrder.size(); i++){
      if (keyOrder.get(i).equals(key))
        keyOrder.remove(i);
    }
    return tmpObj;
  }

  /**
   * Returns the internal list itself, so any change a caller makes to it alters the recorded
   * order.
   */
  public ArrayList getKeys(){
    System.out.println("keys ==========>>>"+keyOrder.toString());
    return keyOrder;
  }

  public int childCount (Object key){
    ArrayList tmpList = (ArrayList)super.get(key);
    if (tmpList == null)
      return 0;
    return tmpList.size();
  }

  /**
   * Returns null for an unknown key; for a known key the index must be within that key's child
   * list.
   */
  public Object getChild(Object key , int index){
    ArrayList tmpList = (ArrayList)super.get(key);
    if (tmpList == null)
      return null;
    return tmpList.get(index);
  }

  public void printAll(){
    Object[] tmpKeys =  super.keySet().toArray();
    ArrayList tmpList = null;
    String str = null;
    for (int i = 0; i < tmpKeys.length ; i++){
      System.out.println("------------------------");
      System.out.println(tmpKeys[i].toString());
      tmpList = (ArrayList)super.get(tmpKeys[i]);
      if (tmpList != null){
        for (int j = 0; j < tmpList.size() ; j++){
          System.out.println("    "+tmpList.get(j).toString());
        }
      }
      System.out.println("------------------------");
    }
    System.out.println("------------------------");
  }

  /**
   * Scans every child list in turn; if the value sits under several keys, which key is returned
   * depends on HashMap iteration order.
   */
  public Object findParent(Object value){
    Object[] tmpKeys =  super.keySet().toArray();
    ArrayList tmpList = null;
    for (int i = 0; i < tmpKeys.length ; i++){
      tmpList = (ArrayList)super.get(tmpKeys[i]);
      if (tmpList != null){
        for (int j = 0; j < tmpList.size() ; j++){
          if (tmpList.get(j).equals(value)){
            return tmpKeys[i];
          }
        }
      }
    }
    return null;
  }
  /**
   * A root is a key that appears in no child list. In main's sample, a, 21 and 2111 are each some
   * key's child, so b is the only key without a parent and is returned.
   */
  public Object findRoot(){
    Object[] tmpKeys =  super.keySet().toArray();
    ArrayList tmpList = null;
    for (int i = 0; i < tmpKeys.length ; i++){
      if (findParent(tmpKeys[i]) == null){
        return tmpKeys[i];
      }
    }
    return null;
  }
  public static void main(String[] args) {
    HashArrayList ha = new HashArrayList();
    ha.addChild("a", "1");
    ha.addChild("a", "2");
    ha.addChild("a", "3");
    ha.addChild("b", "11");
    ha.addChild("b", "21");
    ha.addChild("b", "31");
    ha.addChild("b", "a");

    ha.addChild("21", "2111");
    ha.addChild("21", "2112");
    ha.addChild("2111", "2111y");
    ha.addChild("2111", "2111x");


    System.out.println("==============================");
    System.out.println(ha.getChild("a", 1).toString());
    System.out.println(ha.getChild("b", 1).toString());
    System.out.println(ha.childCount("b")+"");
    System.out.println("==============================");
    System.out.println("find parent ==> "+ha.findParent("2").toString());
    System.out.println("top level ==> "+ha.findRoot().toString());
    System.out.println(ha.getKeys().toString());
    ha.printAll();
  }
}
