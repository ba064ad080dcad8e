/*
 * A holder with one getter and one setter per field. Setters store values as given, with no checks
 * or trimming, so a getter returns null only after null was set.
 */
package cn.Evviro.Data;

/**
 * One programme video row. Every field is a String and starts as "".
 */
public class LetsGoLawsListInfo {

	/**
	 * The id is kept as text, not as a number.
	 */
	private String id = "";
	private String photoNameUrl = "";
	private String title = "";
	private String updateTime = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoNameUrl() {
		return photoNameUrl;
	}

	public void setPhotoNameUrl(String photoNameUrl) {
		this.photoNameUrl = photoNameUrl;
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

}
