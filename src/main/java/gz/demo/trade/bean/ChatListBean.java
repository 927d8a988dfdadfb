/*
 * Holds one conversation entry for the message list with plain getters and setters and no checks,
 * so any field may be null until set. The adapter shows name, message and time, and a click uses
 * toUid to open the chat with that contact.
 */
package gz.demo.trade.bean;

/**
 * 信息列表的一项：toUid对方，fromUid自己，username对方名字
 */
public class ChatListBean {
	private String toUid;
	private String fromUid;
	private String msg;
	private String username;
	private String lastChatTime;

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLastChatTime() {
		return lastChatTime;
	}

	public void setLastChatTime(String lastChatTime) {
		this.lastChatTime = lastChatTime;
	}
}
