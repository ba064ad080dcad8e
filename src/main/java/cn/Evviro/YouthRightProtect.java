/*
 * Adds four setter-only fields to YouthNews; the inherited id, title, content and photo list work
 * unchanged, and YouthRightPrevent reuses this class as it is.
 */
package cn.Evviro;

/**
 * One youth right protection article: a news item with its author, source, summary and release flag.
 */
public class YouthRightProtect extends YouthNews {
	private String author="";
	private Integer isRelease=0;
	private String newsSource="";
	private String summary="";

	public void setAuthor(String author) {
		this.author = author;
	}
	public void setIsRelease(Integer isRelease) {
		this.isRelease = isRelease;
	}
	public void setNewsSource(String newsSource) {
		this.newsSource = newsSource;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
