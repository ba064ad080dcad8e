/*
 * Only a getter exists, so shown code never changes the name from its "" default.
 */
package cn.Evviro;

/**
 * One education level, shown by EducationAdapter.
 */
public class Education {
	private String educationName="";

	public String getEducationName() {
		return educationName;
	}
}
