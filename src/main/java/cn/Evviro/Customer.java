/*
 * Holds one customer's account, profile, identity document and registration data as a serializable
 * value object, together with two paging values and several display fields such as photo and
 * document image addresses. Each field is a String or Integer with its own getter and setter, and
 * no method checks, converts or links values, so callers can set and read fields independently in
 * any order. Every field starts as an empty string or 0, never null, so a fresh instance returns
 * non-null values until a setter is given null. toString renders all fields as quoted text.
 */
package cn.Evviro;

import java.io.Serializable;

/**
 * Every field type is immutable, so a getter hands out the stored value itself and an instance
 * changes only through its setters; no method synchronizes, so concurrent setting from several
 * threads is not coordinated here.
 */
public class Customer implements Serializable{
	/**
	 * Java serialization compares this value when reading a stream, so it must stay the same for
	 * stored or sent instances to remain readable; field initializers do not run during
	 * deserialization, so a field missing from an older stream reads back as null rather than ""
	 * or 0.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 用户标识
	 */
	private Integer id=0;
	/**
	 * 用户不可变标识
	 */
	private String uuId="";
	/**
	 * 用户名
	 */
	private String username="";
	/**
	 * 手机号
	 */
	private String telephone="";
	/**
	 * 密码
	 */
	private String pwd="";
	/**
	 * 邮箱
	 */
	private String email="";
	/**
	 * 昵称
	 */
	private String nickname="";
	/**
	 * 生日
	 */
	private String birthday="";
	/**
	 * 住址
	 */
	private String address="";
	/**
	 * 性别
	 */
	private Integer sex=0;
	/**
	 * 注册类型标识
	 */
	private Integer registerTypeId=0;
	/**
	 * 所在省份标识
	 */
	private Integer provinceId=0;
	/**
	 * 所在城市标识
	 */
	private Integer cityId=0;
	/**
	 * 注册IP
	 */
	private String regIp="";
	/**
	 * 注册时间
	 */
	private String regTime="";
	/**
	 * 职业
	 */
	private String occupation="";
	/**
	 * 最高学历
	 */
	private Integer topEducation=0;
	/**
	 * 密保问题
	 */
	private String question="";
	/**
	 * 密保问题答案
	 */
	private String answer="";
	/**
	 * Vzone币数量
	 */
	private Integer evviroCoinCount=0;
	/**
	 * 头像
	 */
	private String photo="";
	/**
	 * 审核是否通过
	 */
	private Integer auditApproved=0;
	/**
	 * 证件类型
	 */
	private Integer identificationType=0;
	/**
	 * 证件号码
	 */
	private String identificationNumber="";
	/**
	 * 正面证件照
	 */
	private String identificationFacePhoto="";
	/**
	 * 反面证件照
	 */
	private String identificationBackPhoto="";
	/**
	 * 真实姓名
	 */
	private String realName="";
	/**
	 * 开始页码
	 */
	private Integer pageNumber=0;
	/**
	 * 一次请求多少条记录
	 */
	private Integer amount=0;
	/**
	 * 最后一次登录时间
	 */
	private String lastLoginTime="";
	/**
	 * 账户状态
	 */
	private Integer accountState=0;
	/**
	 * 城市名称
	 */
	private String cityName="";
	/**
	 * 头像完整地址
	 */
	private String photoUrl="";
	/**
	 * 证件正面照地址
	 */
	private String identificationFacePhotoUrl="";
	/**
	 * 证件反面照地址
	 */
	private String identificationBackPhotoUrl="";
	
	/**
	 * Integer fields are boxed, so after setId(null) the getter returns null and unboxing it to
	 * int throws NullPointerException; on a new instance it returns 0.
	 */
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUuId() {
		return uuId;
	}
	public void setUuId(String uuId) {
		this.uuId = uuId;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	/**
	 * The password is kept exactly as passed to setPwd, with no transformation in this class, and
	 * toString prints it as the second entry.
	 */
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public Integer getRegisterTypeId() {
		return registerTypeId;
	}
	public void setRegisterTypeId(Integer registerTypeId) {
		this.registerTypeId = registerTypeId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public Integer getSex() {
		return sex;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	public Integer getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(Integer provinceId) {
		this.provinceId = provinceId;
	}
	public Integer getCityId() {
		return cityId;
	}
	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}
	public String getRegIp() {
		return regIp;
	}
	public void setRegIp(String regIp) {
		this.regIp = regIp;
	}
	public String getOccupation() {
		return occupation;
	}
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}
	public Integer getTopEducation() {
		return topEducation;
	}
	public void setTopEducation(Integer topEducation) {
		this.topEducation = topEducation;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	/**
	 * The security answer, like the question, is stored as given and printed by toString.
	 */
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getRegTime() {
		return regTime;
	}
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	/**
	 * photo and photoUrl are separate fields: setting one leaves the other unchanged, so code that
	 * changes the photo must set both if both are read later.
	 */
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public Integer getAuditApproved() {
		return auditApproved;
	}
	public void setAuditApproved(Integer auditApproved) {
		this.auditApproved = auditApproved;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public Integer getIdentificationType() {
		return identificationType;
	}
	public void setIdentificationType(Integer identificationType) {
		this.identificationType = identificationType;
	}
	public String getIdentificationNumber() {
		return identificationNumber;
	}
	public void setIdentificationNumber(String identificationNumber) {
		this.identificationNumber = identificationNumber;
	}
	/**
	 * The two identification photo fields likewise have separate Url counterparts, and none of
	 * them is derived from another here.
	 */
	public String getIdentificationFacePhoto() {
		return identificationFacePhoto;
	}
	public void setIdentificationFacePhoto(String identificationFacePhoto) {
		this.identificationFacePhoto = identificationFacePhoto;
	}
	public String getIdentificationBackPhoto() {
		return identificationBackPhoto;
	}
	public void setIdentificationBackPhoto(String identificationBackPhoto) {
		this.identificationBackPhoto = identificationBackPhoto;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	/**
	 * The coin count is only stored; no method adds to it or checks its range, so a negative value
	 * or null is kept as set.
	 */
	public Integer getEvviroCoinCount() {
		return evviroCoinCount;
	}
	public void setEvviroCoinCount(Integer evviroCoinCount) {
		this.evviroCoinCount = evviroCoinCount;
	}
	/**
	 * pageNumber and amount are paging values stored beside the record data; they default to 0 and
	 * are also printed by toString, so any printed customer includes them.
	 */
	public Integer getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	public Integer getAmount() {
		return amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	/**
	 * Time and date fields such as lastLoginTime, regTime and birthday are plain strings; no
	 * format is checked or parsed here, so whatever text is set is returned and printed unchanged.
	 */
	public String getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
    public Integer getAccountState() {
		return accountState;
	}
	public void setAccountState(Integer accountState) {
		this.accountState = accountState;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
    public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getIdentificationFacePhotoUrl() {
		return identificationFacePhotoUrl;
	}
	public void setIdentificationFacePhotoUrl(String identificationFacePhotoUrl) {
		this.identificationFacePhotoUrl = identificationFacePhotoUrl;
	}
	public String getIdentificationBackPhotoUrl() {
		return identificationBackPhotoUrl;
	}
	public void setIdentificationBackPhotoUrl(String identificationBackPhotoUrl) {
		this.identificationBackPhotoUrl = identificationBackPhotoUrl;
	}
	/**
	 * Builds a JSON-like text by hand using single quotes. Every value is wrapped as a string,
	 * numbers included, and a null field prints as 'null'. For a new instance with id set to 5,
	 * the text begins {'id':'5','pwd':'','uuId':''. Fields follow the fixed order written below,
	 * which is not the declaration order: pwd comes second, and photo precedes evviroCoinCount. A
	 * newly added field is printed only if it is also added here.
	 */
	@Override
    public String toString() {
        // The coin count is written under the key vzoneCoinCount while the field is
        // evviroCoinCount, so anything reading this text must look for vzoneCoinCount; every other
        // key matches its field name.
        return   "{"+
                 "'id':'"+this.id+
                 "','pwd':'"+this.pwd+
                 "','uuId':'"+this.uuId+
                 "','username':'"+this.username+
                 "','telephone':'"+this.telephone+
                 "','email':'"+this.email+
                 "','nickname':'"+this.nickname+
                 "','birthday':'"+this.birthday+
                 "','address':'"+this.address+
                 "','sex':'"+this.sex+
                 "','registerTypeId':'"+this.registerTypeId+
                 "','provinceId':'"+this.provinceId+
                 "','cityId':'"+this.cityId+
                 "','regIp':'"+this.regIp+
                 "','regTime':'"+this.regTime+
                 "','occupation':'"+this.occupation+
                 "','topEducation':'"+this.topEducation+
                 "','question':'"+this.question+
                 "','answer':'"+this.answer+
                 "','photo':'"+this.photo+
                 "','auditApproved':'"+this.auditApproved+
                 "','identificationType':'"+this.identificationType+
                 "','identificationNumber':'"+this.identificationNumber+
                 "','identificationFacePhoto':'"+this.identificationFacePhoto+
                 "','identificationBackPhoto':'"+this.identificationBackPhoto+
                 "','realName':'"+this.realName+
                 "','vzoneCoinCount':'"+this.evviroCoinCount+
                 "','pageNumber':'"+this.pageNumber+
                 "','amount':'"+this.amount+
                 "','lastLoginTime':'"+this.lastLoginTime+
                 "','accountState':'"+this.accountState+
                 "','cityName':'"+this.cityName+
                 "','photoUrl':'"+this.photoUrl+
                 "','identificationFacePhotoUrl':'"+this.identificationFacePhotoUrl+
                 "','identificationBackPhotoUrl':'"+this.identificationBackPhotoUrl+
                 "'}";
    }
}
