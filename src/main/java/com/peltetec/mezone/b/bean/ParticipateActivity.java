/*
 * Records one activity sign-up as three Strings: an id, the news name and the creation time. The
 * time stays text that is not parsed here, and the class does not implement Serializable.
 */
package com.peltetec.mezone.b.bean;

/**
 * An advisor activity the shop signed up for.
 */
public class ParticipateActivity {

	String id;
	String news_name;
	String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNews_name() {
		return news_name;
	}

	public void setNews_name(String news_name) {
		this.news_name = news_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
