/*
 * Holds a grade's id, class type id and explanation with non-null defaults; classTypeId can be set
 * but is never read back here.
 */
package cn.Evviro;

/**
 * One grade of the grade list.
 */
public class Grade {
	private Integer classTypeId=0;
	private String explains="";
	private Integer id=0;

	public void setClassTypeId(Integer classTypeId) {
		this.classTypeId = classTypeId;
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
}
