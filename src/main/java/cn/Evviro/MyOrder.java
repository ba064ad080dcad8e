/*
 * Holds one order as a DeviceOrder with payment, contact, expiry and state fields added, each
 * starting at 0, 0.0 or an empty string.
 */
package cn.Evviro;

/**
 * One order of the user: a DeviceOrder with the fields the order detail adds.
 */
public class MyOrder extends DeviceOrder{
	/**
	 * This class sets its own version for the fields it adds.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * actualPayment is a Double, so amounts carry binary rounding.
	 */
	private Double actualPayment=0.0d;
	private String contactNumber="";
	private String expirationTime="";
	/**
	 * orderState and taskState are Integer codes kept as received.
	 */
	private Integer orderState=0;
	private String purchaser="";
	private Integer taskState=0;

	public Double getActualPayment() {
		return actualPayment;
	}
	public void setActualPayment(Double actualPayment) {
		this.actualPayment = actualPayment;
	}
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}
	public void setOrderState(Integer orderState) {
		this.orderState = orderState;
	}
	public void setPurchaser(String purchaser) {
		this.purchaser = purchaser;
	}
	public void setTaskState(Integer taskState) {
		this.taskState = taskState;
	}
}
