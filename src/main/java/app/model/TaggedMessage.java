package app.model;

/**
 * size defaults to 0 and the strings to null.
 */
public class TaggedMessage {
	public String title, body, tag;
	public int size;
	
	public TaggedMessage() {
		
	}
	/**
	 * Leaves body null. Use createFull() when a body is needed.
	 */
	public static TaggedMessage create(String tag, int size, String title) {
		TaggedMessage msg = new TaggedMessage();
		msg.setTag(tag);
		msg.setSize(size);
		msg.setTitle(title);
		return msg;
	}
	
	public static TaggedMessage createFull(String tag, int size, String title, String body) {
		TaggedMessage msg = new TaggedMessage();
		msg.setTag(tag);
		msg.setSize(size);
		msg.setTitle(title);
		msg.setBody(body);
		return msg;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public int getSize() {
		return size;
	}

	public String getTag() {
		return tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	// A face (emoticon) of FaceTable: tag is its set, title its code in the text ("{:4_752:}") and
	// size its drawable. The post and list screens read the code as getCode()/getText() and the
	// drawable as getDrawableId()/getResId().

	public String getCode() {
		return title;
	}

	public String getText() {
		return title;
	}

	public int getDrawableId() {
		return size;
	}

	public int getResId() {
		return size;
	}
}
