package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * A customer review and the shop's reply.
 */
public class Pingjia implements Serializable {

	/**
	 * A String; compare with equals, not ==.
	 */
	String id;
	String nickname;
	String avatar;
	String content;
	String create_time;
	/**
	 * The shop's reply; null when there is none.
	 */
	String bcomment_content;
	/**
	 * Set by the screen, not sent by the server.
	 */
	boolean replied;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Test for null before showing the reply, as a review with no reply has none.
	 */
	public String getBcomment_content() {
		return bcomment_content;
	}

	public void setBcomment_content(String bcomment_content) {
		this.bcomment_content = bcomment_content;
	}

	/**
	 * Independent of bcomment_content; setting one never changes the other, so keep the two in
	 * step when a reply is posted.
	 */
	public boolean isReplied() {
		return replied;
	}

	public void setReplied(boolean replied) {
		this.replied = replied;
	}
}
