/*
 * Adds a write-only photo name to LawStory's fields; LawLibrary reuses it unchanged.
 */
package cn.Evviro;

/**
 * One law knowledge article: a law story's fields and a photo name.
 */
public class LawKnowledge extends LawStory {
	private String photoName="";

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
}
