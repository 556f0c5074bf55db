/*
 * Turns a string into a ten-character code: the absolute product of its hash code and pi is
 * printed, the point dropped, and ten characters kept.
 */
package cc.bralarel.ic.util;

/**
 * 根据字符串的哈希值生成10位编码
 */

public class CodeGenerator {
  public CodeGenerator() {
  }
  public static String generateCode(String  codeText) {
    double tmpD = Math.abs(codeText.hashCode() * Math.PI);
    String codeString = String.valueOf(tmpD);
    int fPoint = codeString.indexOf(".");
    String code = codeString.substring(0,fPoint) + codeString.substring(fPoint + 1,codeString.length());
    try {
      code=code.substring(0,10);
    }catch(Exception e) {
      // Reached when fewer than ten characters remain: the digits are re-read as a number, scaled
      // by 15 and cut again.
      double tmpDub = Double.parseDouble(code)* 15;      
      code = String.valueOf(tmpDub).substring(0,10);
    }
    
    return code;
  }

}
