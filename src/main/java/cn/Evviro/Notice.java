/*
 * Holds one notice as a bean of content, effective flag and id, each starting at 0 or empty.
 */
package cn.Evviro;

/**
 * One notice.
 */
public class Notice {
	private String content="";
	private Integer effective=0;
	private Integer id=0;

	public void setContent(String content) {
		this.content = content;
	}
	public void setEffective(Integer effective) {
		this.effective = effective;
	}
	public void setId(Integer id) {
		this.id = id;
	}
}
