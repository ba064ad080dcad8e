/*
 * Holds one feedback entry as a serializable bean whose fields start at 0 or an empty string.
 */
package cn.Evviro;

import java.io.Serializable;

/**
 * One opinion feedback of the user.
 */
public class MyFeedback implements Serializable{
	/**
	 * A fixed version keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * commitTime is kept as the string received; this class parses no date.
	 */
	private String commitTime="";
	private Integer id=0;
	private String opinionContent="";
	/**
	 * opinionType and the user fields are Integer codes, stored without any range check.
	 */
	private Integer opinionType=0;
	private Integer userId=0;
	private Integer userType=0;

	public String getCommitTime() {
		return commitTime;
	}
	public void setCommitTime(String commitTime) {
		this.commitTime = commitTime;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getOpinionContent() {
		return opinionContent;
	}
	public void setOpinionContent(String opinionContent) {
		this.opinionContent = opinionContent;
	}
	public void setOpinionType(Integer opinionType) {
		this.opinionType = opinionType;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public void setUserType(Integer userType) {
		this.userType = userType;
	}
}
