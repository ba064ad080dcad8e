/*
 * Holds one picture book as a bean of id, free flag, name, cover URL and remark, each starting at
 * 0 or empty.
 */
package cn.Evviro;

/**
 * One picture book; photoUrl holds the reply's photoNameUrl.
 */
public class PictureBook {
	private Integer id=0;
	/**
	 * isFree is an Integer flag kept as received, not a boolean.
	 */
	private Integer isFree=0;
	private String name="";
	private String photoUrl="";
	private String remark="";

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setIsFree(Integer isFree) {
		this.isFree = isFree;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
