/*
 * Plain pair of strings, content and go, that Statistics carries as its message; nothing is
 * validated.
 */
package com.peltetec.mezone.b.bean;

public class StatisticsMessage  {
	String content;
	String go;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getGo() {
		return go;
	}
	public void setGo(String go) {
		this.go = go;
	}
	
	
}
