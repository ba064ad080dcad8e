/*
 * Keeps the signed-in user's details in memory and mirrors them in the private SharedPreferences
 * file "UserInfo". The constructor loads every stored value, and each getter returns the in-memory
 * copy. Most setters update one field and then call save, which rewrites all thirteen stored keys
 * and commits. Because save writes every field, an instance holding out-of-date values overwrites
 * newer values saved by another instance.
 */
package cn.Evviro.Data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.Evviro.Lib.GlobalData;

public class UserInfoManager {

	/**
	 * load also yields an empty string for any key not yet stored.
	 */
	String   userName = "";
	String   userType       = "";
	String nickName      = "";
	String userId        = "";
	String sessionToken  = "";
	String passWord      = "";
	String sessionKey    = "";
	String staffId       = "";
	String phone         = "";
	String orgId         = "";
	String tempUserName  = "";
	String legalPersonType="";
	String acountName     = "";
	String firstStartFlag="";

	/**
	 * Construction reads the stored values immediately, so a new instance reflects whatever the
	 * last save committed.
	 */
	public UserInfoManager() {
		load();
	}

	/**
	 * commit writes the file synchronously before returning, so each setter call costs one disk
	 * write.
	 */
	void save() {
		SharedPreferences userSettingsV = GlobalData.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor userSettingsE = userSettingsV.edit();
		userSettingsE.putString("userName", userName);
		userSettingsE.putString("userType", userType);
		userSettingsE.putString("userId", userId);
		userSettingsE.putString("sessionToken", sessionToken);
		userSettingsE.putString("passWord", passWord);
		userSettingsE.putString("sessionKey", sessionKey);
		userSettingsE.putString("staffId", staffId);
		userSettingsE.putString("nickName", nickName);
		userSettingsE.putString("phone", phone);
		userSettingsE.putString("orgId", orgId);
		userSettingsE.putString("legalPersonType", legalPersonType);
		userSettingsE.putString("acountName", acountName);
		userSettingsE.putString("firstStartFlag", firstStartFlag);
		userSettingsE.commit();
	}
	/**
	 * Reads replace whatever the fields held, so calling load discards in-memory changes that were
	 * not saved.
	 */
	void load() {
		SharedPreferences userSettingsV = GlobalData.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		userName     = userSettingsV.getString("userName", "");
		userType     = userSettingsV.getString("userType", "");
		userId       = userSettingsV.getString("userId", "");
		sessionToken = userSettingsV.getString("sessionToken", "");
		passWord     = userSettingsV.getString("passWord", "");
		sessionKey   = userSettingsV.getString("sessionKey", "");
		staffId      = userSettingsV.getString("staffId", "");
		nickName     = userSettingsV.getString("nickName", "");
		phone        = userSettingsV.getString("phone", "");
		orgId        = userSettingsV.getString("orgId", "");
		legalPersonType = userSettingsV.getString("legalPersonType", "");
		acountName     = userSettingsV.getString("acountName", "");
		firstStartFlag = userSettingsV.getString("firstStartFlag", "");
	}

	public String getFirstStartFlag() {
		return firstStartFlag;
	}
	public void setFirstStartFlag(String firstStartFlag) {
		this.firstStartFlag = firstStartFlag;
		save();
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String mUserType) {
		this.userType = mUserType;
		save();
	}

	public String getAcountName() {
		return acountName;
	}

	public void setAcountName(String acountName) {
		this.acountName = acountName;
		save();
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String mUserName) {
		this.userName = mUserName;
		save();
	}

	public String getLegalPersonType() {
		return legalPersonType;
	}

	public void setLegalPersonType(String mLegalPersonType) {
		this.legalPersonType = mLegalPersonType;
		save();
	}

	public String getSessionToken() {
		return sessionToken;
	}
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
		save();
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
		save();
	}

	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		// Unlike the other setters, this does not call save. The new password reaches storage only
		// when a later setter writes all fields.
		this.passWord = passWord;
	}

	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String mOrgId) {
		this.orgId = mOrgId;
		save();
	}
	
	public String getSessionKey() {
		return sessionKey;
	}

	public String getStaffId() {
		return staffId;
	}
	/**
	 * Note the capital S in this setter's name; it saves like the others.
	 */
	public void SetStaffId(String mStaffId) {
		this.staffId = mStaffId;
		save();
	}

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
		save();
	}

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
		save();
	}
	/**
	 * sessionKey is saved together with every other field, so this call also stores any password
	 * set earlier through setPassWord.
	 */
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
		save();
	}

}
