package com.talnono.vvuser.entity;

import java.util.List;

/**
 * The whole SystemNotice reply: content is the list of system messages.
 */
public class MessageEntity {
	private List<Message> content;

	public List<Message> getContent() {
		return content;
	}

	/**
	 * One system message. mtype says what it is about (e.g. 4 update, 7/12 wallet record, 9 profit,
	 * 10 card, 11 bill, 13 renew) and original is the id of that thing; stime is
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static class Message {
		private String title;
		private String content;
		private String mtype;
		private String original;
		private String stime;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getMtype() {
			return mtype;
		}

		public String getOriginal() {
			return original;
		}

		public String getStime() {
			return stime;
		}
	}
}
