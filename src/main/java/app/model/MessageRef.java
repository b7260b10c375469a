package app.model;

/**
 * One system notice (forum/systemnotice row) as MySystemMsgList fills it: id and type name it
 * for forum/systemnoticeviews and forum/delsystem, status "0" is unread, time is
 * yyyy-MM-dd HH:mm, content is HTML.
 */
public class MessageRef {
	public String id;
	public String type;
	public String content;
	public String status;
	public String time;

	public MessageRef() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
