/*
 * A holder with one getter and one setter per field. Setters store values as given, with no
 * checks, so a getter returns null only after null was set. newsContent and summary are separate
 * fields; neither is derived from the other.
 */
package cn.Evviro.Data;

/**
 * One row of a list screen. Every field is a String and starts as "".
 */
public class YouthRightPreventListInfo {

	private String id = "";
	private String newsContent = "";
	private String newsTime = "";
	private String photoUrl = "";
	private String summary = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsTime() {
		return newsTime;
	}

	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
