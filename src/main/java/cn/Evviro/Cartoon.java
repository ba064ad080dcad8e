/*
 * Holds one cartoon's fields with non-null defaults (zeros, empty strings and an empty photo
 * list), so a getter never returns null unless a setter was given null. Only id, photos and title
 * can be read back; every other field is write-only in this class.
 */
package cn.Evviro;

import java.util.ArrayList;
import java.util.List;

/**
 * One cartoon.
 */
public class Cartoon {
	private Integer amount=0;
	private String author="";
	private Integer clickCount=0;
	private Integer collectCount=0;
	private String content="";
	private Double discount=0.0d;
	private Integer id=0;
	private Integer isFree=0;
	private Integer pageNumber=0;
	private String photoName="";
	/**
	 * Starts as a fresh empty list per instance; setPhotos stores the caller's list object by
	 * plain assignment instead of copying its elements.
	 */
	private List<Photo> photos=new ArrayList<Photo>();
	private Double price=0.0d;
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
	public void setContent(String content) {
		this.content = content;
	}
	public void setDiscount(Double discount) {
		this.discount = discount;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setIsFree(Integer isFree) {
		this.isFree = isFree;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
	/**
	 * Returns the stored list itself, so adding to or clearing it changes this cartoon's photos.
	 */
	public List<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
	public void setPrice(Double price) {
		this.price = price;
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
