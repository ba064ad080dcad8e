/*
 * Holds one record of twenty text fields, with a plain getter and setter for each; nothing here
 * validates, converts or links the fields.
 */
package cn.Evviro.Data;

/**
 * There is no explicit constructor, so a new instance has every field empty until callers fill it
 * through the setters.
 */
public class PictureBookListInfo {

	/**
	 * Every field starts as an empty string rather than null, so reading an unset field gives "".
	 */
	private String id = "";
	private String name = "";
	private String author = "";
	/**
	 * Counts, flags, prices and times are all kept as text, so callers must parse clickCount,
	 * isFree, price, discount and similar values themselves.
	 */
	private String clickCount = "";
	private String isFree = "";
	private String timeCount = "";
	private String photoName = "";
	private String fileName = "";
	private String audioName = "";
	private String remark = "";
	private String pictureInterval = "";
	private String price = "";
	private String discount = "";
	private String imageDirection = "";
	private String updateTime = "";
	private String mobilePhotoName = "";
	/**
	 * audioNames and fileNames are separate from audioName and fileName; setting one leaves the
	 * other as it was.
	 */
	private String audioNames = "";
	private String fileNames = "";
	/**
	 * The Url fields are likewise independent of photoName and mobilePhotoName; nothing derives
	 * one from the other.
	 */
	private String photoNameUrl = "";
	private String mobilePhotoNameUrl = "";

	public String getId() {
		return id;
	}

	/**
	 * Setters store the argument as given, including null, which then replaces the empty-string
	 * default.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getClickCount() {
		return clickCount;
	}

	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(String timeCount) {
		this.timeCount = timeCount;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPictureInterval() {
		return pictureInterval;
	}

	public void setPictureInterval(String pictureInterval) {
		this.pictureInterval = pictureInterval;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getImageDirection() {
		return imageDirection;
	}

	public void setImageDirection(String imageDirection) {
		this.imageDirection = imageDirection;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getMobilePhotoName() {
		return mobilePhotoName;
	}

	public void setMobilePhotoName(String mobilePhotoName) {
		this.mobilePhotoName = mobilePhotoName;
	}

	public String getAudioNames() {
		return audioNames;
	}

	public void setAudioNames(String audioNames) {
		this.audioNames = audioNames;
	}

	public String getFileNames() {
		return fileNames;
	}

	public void setFileNames(String fileNames) {
		this.fileNames = fileNames;
	}

	public String getPhotoNameUrl() {
		return photoNameUrl;
	}

	public void setPhotoNameUrl(String photoNameUrl) {
		this.photoNameUrl = photoNameUrl;
	}

	public String getMobilePhotoNameUrl() {
		return mobilePhotoNameUrl;
	}

	/**
	 * Like every setter here, this only assigns the field; there is no persistence or change
	 * notification.
	 */
	public void setMobilePhotoNameUrl(String mobilePhotoNameUrl) {
		this.mobilePhotoNameUrl = mobilePhotoNameUrl;
	}

}
