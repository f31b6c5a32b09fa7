/*
 * String helpers that read a UTF-8 stream into one string, remove hyphens, join strings with a
 * separator and take one regex group.
 */
package com.elravo.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    
    public static final String ENCODING="UTF8";
    
	/**
	 * readLine drops line terminators, so "a\nb\n" yields "ab". Closing the reader also closes the
	 * stream, and on IOException the text read so far is returned.
	 */
	public static String getStringFromInputStream(InputStream is){
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader  isr=new InputStreamReader(is, ENCODING);
			BufferedReader br=new BufferedReader(isr);
			while(true){
				String str=br.readLine();
				if(str == null) break;
				sb.append(str);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * 删除字符串中所有“-”
	 * @param str
	 * @return
	 */
	public static String trimHyphens(String str){
		return str.replaceAll("-+", "");
	}
	
	/***
	 * 将一个字符串数组，连接成为一个字符串
	 * @return  String.
	 */
	public static String arrayToString(String[] strArray, String splitChar) {
		// Appends the separator after every element, then cuts from its last occurrence: {"a","b"}
		// with "," builds "a,b," and deleting from index 3 leaves "a,b". An empty array gives "".
		if(strArray.length > 0) {
			StringBuffer sb = new StringBuffer();
			for(String str:strArray) {
				sb.append(str).append(splitChar);
			}
			if(strArray.length > 0) {
				sb.delete(sb.lastIndexOf(splitChar), sb.length());
			}
			return sb.toString();
		} else {
			return "";
		}
	}
	
	/***
	 * 将一个字符串列表，连接成为一个字符串
	 * @param arrayList 要连接起来的所有字符串
	 * @param splitChar 用来连接字符串的分隔字符串.
	 * @return  String.
	 */
	public static String arrayToString(List<String> arrayList, String splitChar) {
		String value = null;
		// A null list gives null, while an empty list gives "" through the array version.
		if(arrayList == null) {
			value = null;
		} else {
			String[] s = new String[arrayList.size()];
			arrayList.toArray(s);
			value = arrayToString(s, splitChar);
		}
		return value;
	}
	
	
	/**
	 * With no match the result is an empty array, never null. For "id=42", pattern "id=(\\d+)" and
	 * group 1, the result is {"42"}.
	 */
	public static String[] getMatchedStrings(String str, String parttern, int group) {
		List<String> resultList = new ArrayList<String>();
			
		Pattern p = Pattern.compile(parttern);
		Matcher m = p.matcher(str);
        //只取第一个匹配项的指定分组
		if(m.find())
			resultList.add(m.group(group));

		String[] rs = new String[resultList.size()];
		return resultList.toArray(rs);
	}	
}
