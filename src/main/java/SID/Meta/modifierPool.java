/*
 * Keeps a two-way mapping between integer codes and names in two hashtables that insert and both
 * remove methods update together. Two factories fill preset tables: modifier keywords from code 1
 * and primitive type names from code 0. mapMod translates in either direction, and
 * resolveModifiers turns a BitSet of codes into a space-separated list of names.
 */
package SID.Meta;

import java.util.BitSet;
import java.util.Hashtable;

public class modifierPool {
  
  private Hashtable codePool = new Hashtable(15);
  private Hashtable stringPool = new Hashtable(15);

  /**
   * Each map's entry for its key is overwritten, so codes and names must stay unique for the two
   * maps to remain inverses.
   */
  public void insert(int i, String s) {
  	codePool.put(new Integer(i), s);
      stringPool.put(s, new Integer(i));
  }

  public static modifierPool javaMods() {
      modifierPool result = new modifierPool();
      result.insert(1, "public");
      result.insert(2, "private");
      result.insert(3, "protected");
      result.insert(4, "static");
      result.insert(5, "abstract");
      result.insert(6, "final");
      result.insert(7, "synchronized");
      result.insert(8, "native");
      result.insert(9, "volatile");
      result.insert(10, "transient");
      return result;
  }
  public static modifierPool javaTypes() {
    modifierPool result = new modifierPool();
    result.insert(0, "byte");
    result.insert(1, "short");
    result.insert(2, "int");
    result.insert(3, "long");
    result.insert(4, "float");
    result.insert(5, "double");
    result.insert(6, "char");
    result.insert(7, "boolean");
    result.insert(8, "void");
    return result;
  }
  
  public String mapMod(int i) {
      String s = (String) codePool.get(new Integer(i));
      if (s == null) s = "unknown";
      return s;
  }
  
  /**
   * An unknown name is registered under the first free code from size()+1 on.
   */
  public int mapMod(String s) {
    Integer result = (Integer) stringPool.get(s);
    if (result == null) {
      // For javaMods, which has codes 1 to 10, a new name is given 11; after remove(3) the search
      // starts at 10, finds 10 taken, and uses 11.
      int i = stringPool.size()+1;
      while (codePool.containsKey(new Integer(i))) i++;
      insert(i,s);
      result = (Integer) stringPool.get(s);
    }
    return result.intValue();
  }
  
  public void remove(int i) {
    Object tmp = codePool.get(new Integer(i));
    if (tmp != null) {
      codePool.remove(new Integer(i));
      stringPool.remove((String) tmp);
    }
  }

  public void remove(String s) {
    Object tmp = stringPool.get(s);
    if (tmp != null) {
      stringPool.remove(s);
      codePool.remove((Integer) tmp);    
    }
  }
  
  public String resolveModifiers (BitSet b) {
    String result = "";
    // size() is the allocated bit capacity, so every set bit is visited; bits 1 and 4 on javaMods
    // give "public static ", and an empty set gives "".
    int max = b.size();
    for (int i=0;i<max;i++) 
      if (b.get(i)) result += mapMod(i) + " ";
    return result;
  }
}
