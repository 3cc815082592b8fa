/*
 * One comment as CommentFragment parses it from the list response's data array: the author's head
 * picture, the author, the date and the text.
 */
package com.jl.songyuan.model;

public class Comment {
	private String user_head;
	private String comment_author;
	private String comment_date;
	private String comment_content;

	public String getUser_head() {
		return user_head;
	}

	public String getComment_author() {
		return comment_author;
	}

	public String getComment_date() {
		return comment_date;
	}

	public String getComment_content() {
		return comment_content;
	}

}
