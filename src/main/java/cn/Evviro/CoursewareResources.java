/*
 * Holds one courseware item's fields with non-null defaults. It implements Serializable so an
 * instance can be written with Java serialization, for example as an Intent extra. Getters exist
 * only for the fields that are read back; fileName, fileUrl, pageNumber, photoName and uploadTime
 * are write-only here.
 */
package cn.Evviro;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One courseware resource.
 */
public class CoursewareResources implements Serializable{
	/**
	 * Fixed at 1 so data serialized earlier can still be read. After an incompatible change to the
	 * fields, this value has to change as well.
	 */
	private static final long serialVersionUID = 1L;
	private Integer amount=0;
	private String author="";
	private Integer collectCount=0;
	private String courswareExplain="";
	private String courswareName="";
	private Double discount=0.0d;
	private String fileName="";
	private String fileType="";
	private String fileUrl="";
	private Integer id=0;
	private Integer pageNumber=0;
	private String photoName="";
	/**
	 * Serializing a courseware also serializes this list, which only works if every Photo in it is
	 * serializable.
	 */
	private List<Photo> photoUrls=new ArrayList<Photo>();
	private Double price=0.0d;
	private String uploadTime="";

	public Integer getAmount() {
		return amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public Integer getCollectCount() {
		return collectCount;
	}
	public void setCollectCount(Integer collectCount) {
		this.collectCount = collectCount;
	}
	public String getCourswareExplain() {
		return courswareExplain;
	}
	public void setCourswareExplain(String courswareExplain) {
		this.courswareExplain = courswareExplain;
	}
	public String getCourswareName() {
		return courswareName;
	}
	public void setCourswareName(String courswareName) {
		this.courswareName = courswareName;
	}
	public Double getDiscount() {
		return discount;
	}
	public void setDiscount(Double discount) {
		this.discount = discount;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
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
	/**
	 * Stores the caller's list itself; later changes to that list show up here.
	 */
	public void setPhotoUrls(List<Photo> photoUrls) {
		this.photoUrls = photoUrls;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
}
