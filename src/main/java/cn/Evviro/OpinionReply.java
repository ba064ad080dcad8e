/*
 * Holds one reply to a feedback entry as a bean whose fields start at 0 or an empty string.
 */
package cn.Evviro;

/**
 * One reply to an opinion feedback.
 */
public class OpinionReply {
	private String commitTime="";
	private String content="";
	private Integer id=0;
	/**
	 * opinionId holds the id of the feedback entry this reply answers.
	 */
	private Integer opinionId=0;
	private Integer userId=0;
	private Integer userType=0;

	/**
	 * commitTime is returned as the string received, unparsed.
	 */
	public String getCommitTime() {
		return commitTime;
	}
	public void setCommitTime(String commitTime) {
		this.commitTime = commitTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setOpinionId(Integer opinionId) {
		this.opinionId = opinionId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public void setUserType(Integer userType) {
		this.userType = userType;
	}
}
