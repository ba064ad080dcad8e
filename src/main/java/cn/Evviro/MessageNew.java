/*
 * Holds one activity news item as a plain bean whose fields start at 0 or an empty string, so
 * unset values are never null.
 */
package cn.Evviro;

/**
 * One activity news item.
 */
public class MessageNew {
	/**
	 * Setters store whatever they receive, null included, which replaces the default.
	 */
	private Integer amount=0;
	private String content="";
	private Integer id=0;
	private Integer pageNumber=0;
	private String photoName="";
	/**
	 * photoUrl is a single string here, unlike the Photo lists used for movies and youth news.
	 */
	private String photoUrl="";
	private String title="";
	private String updateTime="";
	private Integer viewCount=0;

	public void setAmount(Integer amount) {
		this.amount = amount;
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
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setViewCount(Integer viewCount) {
		this.viewCount = viewCount;
	}
}
