/*
 * Holds one photo's name and URL as a serializable bean, both starting empty.
 */
package cn.Evviro;

import java.io.Serializable;

/**
 * One photo of an item (photoName, photoUrl).
 */
public class Photo implements Serializable{
	/**
	 * A fixed version keeps serialized photos readable inside serialized items.
	 */
	private static final long serialVersionUID = 1L;
	private String photoName="";
	private String photoUrl="";

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
