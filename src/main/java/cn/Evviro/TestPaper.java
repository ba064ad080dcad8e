/*
 * Holds one test paper's fields, all defaulting to 0 or an empty string, so getters return
 * non-null values until a setter stores null. Only content, explains and id have getters; the
 * other setters just store values.
 */
package cn.Evviro;

/**
 * One test paper.
 */
public class TestPaper {
	private Integer amount=0;
	private Integer collectCount=0;
	private String content="";
	private String explains="";
	private Integer id=0;
	private Integer pageNumber=0;
	private Integer paperType=0;

	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public void setCollectCount(Integer collectCount) {
		this.collectCount = collectCount;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getExplains() {
		return explains;
	}
	public void setExplains(String explains) {
		this.explains = explains;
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
	public void setPaperType(Integer paperType) {
		this.paperType = paperType;
	}
}
