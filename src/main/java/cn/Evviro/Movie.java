/*
 * Holds one law movie as a bean. Text fields carry credits and description, and numeric fields
 * carry price, discount, free flag, clicks and paging. photoUrls holds its Photo entries. Every
 * field starts at 0, 0.0, an empty string or an empty list.
 */
package cn.Evviro;

import java.util.ArrayList;
import java.util.List;

/**
 * One law movie.
 */
public class Movie {
	private String actor="";
	private Integer amount=0;
	private String director="";
	/**
	 * Money values are Double, so sums and comparisons carry binary rounding.
	 */
	private Double discount=0.0d;
	private String explains="";
	private String fileName="";
	private String fileUrl="";
	private String formulaProducer="";
	private Integer id=0;
	/**
	 * isFree is an Integer flag, not a boolean, kept as received.
	 */
	private Integer isFree=0;
	private String movieName="";
	private Integer movieType=0;
	private Integer pageNumber=0;
	private String photoName="";
	/**
	 * Starts as an empty list, so getPhotoUrls can be iterated without a null check until
	 * setPhotoUrls stores null.
	 */
	private List<Photo> photoUrls=new ArrayList<Photo>();
	private Double price=0.0d;
	private Integer totalClick=0;

	public String getActor() {
		return actor;
	}
	public void setActor(String actor) {
		this.actor = actor;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public String getDirector() {
		return director;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public void setDiscount(Double discount) {
		this.discount = discount;
	}
	public String getExplains() {
		return explains;
	}
	public void setExplains(String explains) {
		this.explains = explains;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public String getFormulaProducer() {
		return formulaProducer;
	}
	public void setFormulaProducer(String formulaProducer) {
		this.formulaProducer = formulaProducer;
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
	public String getMovieName() {
		return movieName;
	}
	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}
	public void setMovieType(Integer movieType) {
		this.movieType = movieType;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
	/**
	 * Returns the stored list itself; a caller's changes alter this movie's photos.
	 */
	public List<Photo> getPhotoUrls() {
		return photoUrls;
	}
	/**
	 * Stores the given list without copying, so the caller and this movie share it.
	 */
	public void setPhotoUrls(List<Photo> photoUrls) {
		this.photoUrls = photoUrls;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public void setTotalClick(Integer totalClick) {
		this.totalClick = totalClick;
	}
}
