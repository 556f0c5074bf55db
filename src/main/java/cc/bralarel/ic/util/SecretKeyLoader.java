/*
 * Builds a SecretKey from the text in column key of table other. The part before the first "~" is
 * the algorithm name, and the rest is split on a fixed separator into decimal byte values that
 * form the key material.
 */
package cc.bralarel.ic.util;

import java.util.HashMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecretKeyLoader {
    public static SecretKey loadSecretKey(){
        HashMap hm = DbQuery.queryRow("select key from other");
        String str = (String)hm.get("key");
        SecretKey key = null;
        if(str.length()>0){
            String algo = str.substring(0,str.indexOf("~"));
            String temp = str.substring(str.indexOf("~")+1,str.length());
            String[] strs = temp.split("hgbo");
            byte[] keyValue = new byte[strs.length];
            for(int i=0;i<strs.length;i++){
                // Each piece is parsed as a signed decimal byte, so it must lie in -128..127 or a
                // NumberFormatException is thrown.
                keyValue[i] = (new Byte(strs[i])).byteValue();
            }
            key = new SecretKeySpec(keyValue,algo);
            return key;
        }else{
            key = new SecretKeySpec(new byte[0],"algo");
            return key;
        }
    }
}
