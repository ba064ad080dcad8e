/*
 * Holds one comment's fields with non-null defaults, so nothing reads null until a setter is given
 * null. Only id, comment text, isFavorFlag, nick name, photo URL, totalFaver and update time can
 * be read back. amount, itemId, itemType, pageNumber, photo, telephone, untilNow, userId and
 * userType are write-only here.
 */
package cn.Evviro;

/**
 * One comment on an item.
 */
public class ItemComment {
	private Integer amount=0;
	private String commentContent="";
	private Integer id=0;
	/**
	 * Stored as an Integer with no fixed set of values; nothing here checks or limits what is set.
	 */
	private Integer isFavorFlag=0;
	private Integer itemId=0;
	private Integer itemType=0;
	private String nickName="";
	private Integer pageNumber=0;
	/**
	 * photo and photoUrl are separate fields; only photoUrl has a getter.
	 */
	private String photo="";
	private String photoUrl="";
	private String telephone="";
	/**
	 * A plain stored count; setting isFavorFlag does not change it, and nothing here keeps the two
	 * consistent.
	 */
	private Integer totalFaver=0;
	/**
	 * untilNow and updateTime are stored separately; neither is computed from the other.
	 */
	private String untilNow="";
	private String updateTime="";
	private Integer userId=0;
	private Integer userType=0;

	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getIsFavorFlag() {
		return isFavorFlag;
	}
	public void setIsFavorFlag(Integer isFavorFlag) {
		this.isFavorFlag = isFavorFlag;
	}
	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}
	public void setItemType(Integer itemType) {
		this.itemType = itemType;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public Integer getTotalFaver() {
		return totalFaver;
	}
	public void setTotalFaver(Integer totalFaver) {
		this.totalFaver = totalFaver;
	}
	public void setUntilNow(String untilNow) {
		this.untilNow = untilNow;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public void setUserType(Integer userType) {
		this.userType = userType;
	}
}
