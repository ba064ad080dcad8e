/*
 * phone starts empty, and getPhone returns it as stored.
 */
package cn.Evviro;

/**
 * One telephone number, shown by TelephoneAdapter.
 */
public class Telephone {
	private String phone="";

	public String getPhone() {
		return phone;
	}
}
