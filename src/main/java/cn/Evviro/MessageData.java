/*
 * Holds one message as a serializable bean whose fields start at 0 or an empty string, never null.
 */
package cn.Evviro;

import java.io.Serializable;

/**
 * One system or order message.
 */
public class MessageData implements Serializable{
	/**
	 * A fixed version keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Integer fields start at 0, so getters return 0 until a setter is given null.
	 */
	private Integer id=0;
	private String messageContent="";
	private String messageName="";
	private String messageTime="";
	private Integer messageType=0;
	/**
	 * readOrNot is stored as given; this class checks no range for it.
	 */
	private Integer readOrNot=0;
	private Integer userId=0;
	private Integer userType=0;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public String getMessageName() {
		return messageName;
	}
	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}
	public String getMessageTime() {
		return messageTime;
	}
	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}
	public void setMessageType(Integer messageType) {
		this.messageType = messageType;
	}
	public Integer getReadOrNot() {
		return readOrNot;
	}
	public void setReadOrNot(Integer readOrNot) {
		this.readOrNot = readOrNot;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public void setUserType(Integer userType) {
		this.userType = userType;
	}
}
