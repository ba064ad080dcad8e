/*
 * Plain data holder for one recommended supplementary reading: file, cover photo, publisher, price
 * and counts. Every field starts at 0, 0.0 or an empty string, so a getter returns non-null until
 * a setter is given null. Only photoUrl, supplementaryExplain and supplementaryName have getters;
 * the other setters just store values.
 */
package cn.Evviro;

/**
 * One recommended reading (textbook supplementary).
 */
public class ReadRecommended {
	/**
	 * Boxed types let a setter store null, which the defaults here otherwise avoid.
	 */
	private Integer amount=0;
	private String author="";
	private Integer collectCount=0;
	private Double discount=0.0d;
	private String fileName="";
	private String fileType="";
	private String fileUrl="";
	private Integer id=0;
	private Integer pageNumber=0;
	private String photoName="";
	private String photoUrl="";
	private String press="";
	private Double price=0.0d;
	private String supplementaryExplain="";
	private String supplementaryName="";
	private String uploadTime="";

	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setCollectCount(Integer collectCount) {
		this.collectCount = collectCount;
	}
	public void setDiscount(Double discount) {
		this.discount = discount;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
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
	public void setPress(String press) {
		this.press = press;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public String getSupplementaryExplain() {
		return supplementaryExplain;
	}
	public void setSupplementaryExplain(String supplementaryExplain) {
		this.supplementaryExplain = supplementaryExplain;
	}
	public String getSupplementaryName() {
		return supplementaryName;
	}
	public void setSupplementaryName(String supplementaryName) {
		this.supplementaryName = supplementaryName;
	}
	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
}
