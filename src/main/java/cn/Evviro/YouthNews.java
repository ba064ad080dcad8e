/*
 * Data holder for one news item: title, content, times, paging strings and photos. Strings default
 * to empty and numbers to 0, so unset fields read as those values. YouthRightProtect extends it,
 * so these fields and accessors are shared with it and its subclass.
 */
package cn.Evviro;

import java.util.ArrayList;
import java.util.List;

/**
 * One youth news item; photoUrl is the photo list.
 */
public class YouthNews {
	private Integer amount=0;
	private Integer category=0;
	private Integer clicks=0;
	private Integer id=0;
	private String laterPage="";
	private String newsContent="";
	private String newsTime="";
	private String newsTitle="";
	private Integer pageNumber=0;
	private String photoName="";
	/**
	 * Starts as an empty ArrayList; setPhotoUrl stores the caller's list itself and getPhotoUrl
	 * returns that same list, so changes a caller makes show up here.
	 */
	private List<Photo> photoUrl=new ArrayList<Photo>();
	private String previousPage="";
	private String submissionTime="";

	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public void setCategory(Integer category) {
		this.category = category;
	}
	public void setClicks(Integer clicks) {
		this.clicks = clicks;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setLaterPage(String laterPage) {
		this.laterPage = laterPage;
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
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
	public List<Photo> getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(List<Photo> photoUrl) {
		this.photoUrl = photoUrl;
	}
	public void setPreviousPage(String previousPage) {
		this.previousPage = previousPage;
	}
	public String getSubmissionTime() {
		return submissionTime;
	}
	public void setSubmissionTime(String submissionTime) {
		this.submissionTime = submissionTime;
	}
}
