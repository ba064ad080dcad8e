package cn.Evviro;

import java.util.ArrayList;
import java.util.List;

/**
 * One law knowledge article.
 */
public class LawKnowledge {
	private Integer amount=0;
	private String author="";
	private Integer clickCount=0;
	private Integer collectCount=0;
	private String content="";
	private Integer id=0;
	private Integer pageNumber=0;
	private String photoName="";
	private List<Photo> photoUrls=new ArrayList<Photo>();
	private String releaseTime="";
	private String title="";

	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setClickCount(Integer clickCount) {
		this.clickCount = clickCount;
	}
	public void setCollectCount(Integer collectCount) {
		this.collectCount = collectCount;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getId() {
		return id;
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
	public List<Photo> getPhotoUrls() {
		return photoUrls;
	}
	public void setPhotoUrls(List<Photo> photoUrls) {
		this.photoUrls = photoUrls;
	}
	public String getReleaseTime() {
		return releaseTime;
	}
	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
