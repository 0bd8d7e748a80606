/*
 * Joins parameters into a key=value&... string and passes it with the token to AES.encrypt.
 * Returns an empty string on any failure.
 */
package com.cydaria.xiaoketang.core.util;

import java.util.Map;

public class EncryptUtil {

    public static String encryptParameters(String token, Map<String, Object> params)
    {
    	String content = "";
    	
    	try{
    		
    		for(String key : params.keySet()){
    			content += key + "=" + params.get(key) + "&";
    		}
    		// Drops the trailing '&'. An empty map makes this substring throw, which is caught, so
    		// the result is "".
    		content = content.substring(0, content.length() - 1);
    		
    		content = AES.encrypt(token, content);
    		LoggerUtil.debug(content);
    		return content;
    	} catch (Exception e){
    		LoggerUtil.error("Encrypt Parameters", e);
    	}
    	
        return "";
    } 
}
