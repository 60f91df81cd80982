/*
 * String helpers: MD5 as uppercase hex, mapping a side name to a Gravity constant, equality and
 * emptiness tests that accept null, number parsing with a default, and joining with a separator.
 * Other utilities here use parseInt to read ids and pids, with 0 as the fallback.
 */
package com.nortetia.flyme.common.utils;

import android.view.Gravity;

import java.security.MessageDigest;

public class StringUtils {

	public static final String md5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// getBytes uses the platform default charset, so for non-ASCII input the digest
			// depends on that charset.
			byte[] strTemp = s.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte tmp[] = mdTemp.digest();
			char str[] = new char[tmp.length * 2];
			int k = 0;
			for (int i = 0; i < tmp.length; i++) {
				byte byte0 = tmp[i];
				// Each byte becomes two hex characters, high nibble first; the & 0xf removes the
				// sign bits that remain after the byte is widened to int and shifted. Example:
				// byte 0xA7 (-89) gives 'A' then '7', and a 16-byte digest gives 32 characters.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	public static int getGravity(final String where){
		// RIGHT is the result for null, empty or unrecognized input; the match ignores case, so
		// "Top" maps to TOP.
		int gravity = Gravity.RIGHT;
		if (StringUtils.isNotEmpty(where)) {
			final String whereLower = where.toLowerCase();
			if (whereLower.equals("left")) {
				gravity = Gravity.LEFT;
			} else if (whereLower.equals("right")) {
				gravity = Gravity.RIGHT;
			} else if (whereLower.equals("top")) {
				gravity = Gravity.TOP;
			} else if (whereLower.equals("bottom")) {
				gravity = Gravity.BOTTOM;
			}
		}
		return gravity;
	}
	
	/**
	 * 在字符串不为空的情况下比较两个字符串（区分大小写）<br>
	 * 如果两个字符串都为空，那么返回true,如果一方为空，返回false
	 */
	public static boolean isEqual(final String str1,final String str2){
		return isEqual(str1, str2, true);
	}
	
	/**
	 * 在字符串不为空的情况下比较两个字符串（区分大小写）
	 * @param bothNullResult 两个字符串都为空时返回的值
	 */
	public static boolean isEqual(final String str1,final String str2,boolean bothNullResult){
		if (str1 == null && str2 == null) {
			return bothNullResult;
		}
		// When only one side is null the result is false, because equals(null) is false.
		if (str1 != null) {
			return str1.equals(str2);
		}
		else if(str2!=null){
			return str2.equals(str1);
		}
		return false;
	}
		
	public static boolean isEmpty(final String str){
		return (str == null || str.length() <= 0);
	}
	
	public static boolean isNotEmpty(final String str){
		return (str != null && str.length() > 0);
	}
	
	public static boolean isEmptyOrNullLiteral(final String str,boolean containNullLiteral){
		// With containNullLiteral true, the exact lowercase string "null" also counts as empty.
		return containNullLiteral?isEmpty(str)||"null".equals(str):isEmpty(str);
	}
	
	/**
	 * Both parsers return def for null input and for any parse failure; for example,
	 * parseInt("12a", 0) gives 0.
	 */
	public static float parseFloat(final String floatStr,float def){
        try{
            return floatStr != null?Float.parseFloat(floatStr):def;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return def;
    }

    public static int parseInt(final String intStr,int def){
        try{
            return intStr != null?Integer.parseInt(intStr):def;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return def;
    }
    
    /**
     * Returns null for a null array and "" for an empty one. Elements are joined by string
     * concatenation, so a null element appears as "null". Example: join([1, 2, 3], ",") gives
     * "1,2,3".
     */
    public static String join(Object[] param,String str){
    	String result = null;
    	if(param != null){
    		result =  "";
    		for(int i=0;i<param.length;i++){
            	if(i<param.length-1){
            		result = result+param[i] + str;
            	}else{
            		result = result+param[i];
            	}
            }
    	}
        return result;
    }
	
}
