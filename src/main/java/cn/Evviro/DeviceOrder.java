/*
 * Holds one device order's identifiers, item, quantity, price and payment data as a serializable
 * value object, along with a time range and paging values used for queries. Fields are Strings,
 * Integers and Doubles with plain getters and setters, and no method derives one field from
 * another or needs calls in a set order. All fields start as "" or 0 except payment and
 * paymentState, which start null. toString writes every field, in declaration order, as a
 * single-quoted key and value.
 */
package cn.Evviro;

import java.io.Serializable;

public class DeviceOrder implements Serializable{
	/**
	 * Must stay unchanged for previously serialized orders to stay readable; a field missing from
	 * an older stream comes back null, not its initial value, because initializers do not run on
	 * deserialization.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 交易标识
	 */
	private Integer id=0;
	/**
	 * 订单号
	 */
	private String orderNumber="";
	/**
	 * 支付宝交易号
	 */
	private String alipayTransactionNumber="";
	/**
	 * 创建时间
	 */
	private String creationTime="";
	/**
	 * 付款时间
	 */
	private String paymentTime="";
	/**
	 * 商品名
	 */
	private String tradeName="";
	/**
	 * 数量
	 */
	private Integer tradeAmount=0;
	/**
	 * 设备ID
	 */
	private String deviceId="";
	/**
	 * 设备类型
	 */
	private Integer deviceType=0;
	/**
	 * 单价
	 */
	private Double unitPrice=0.0d;
	/**
	 * 支付方式
	 */
	private Integer paymentMethod=0;
	/**
	 * 项目类型
	 */
	private Integer itemType=0;
	/**
	 * 项目ID
	 */
	private Integer itemId=0;
	/**
	 * 总计
	 */
	private Double totalPayment=0.0d;
	/**
	 * 平台类型
	 */
	private Integer platformType=0;
	/**
	 * 起始时间
	 */
	private String startTime="";
	/**
	 * 终止时间
	 */
	private String deadline="";
	/**
	 * 页码
	 */
	private Integer pageNumber=0;
	/**
	 * 一次请求多少条记录
	 */
	private Integer amount=0;
	/**
	 * 商品照片地址
	 */
	private String tradePhotoUrl="";
	/**
	 * 提交者头像地址
	 */
	private String submitterPortraitUrl="";
	/**
	 * 提交者手机号
	 */
	private String submitterPhone="";
	/**
	 * 支付金额
	 */
	private Double payment;
	/**
	 * 微信号
	 */
	private String weChatNumber="";
	/**
	 * 支付状态
	 */
	private Integer paymentState;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getAlipayTransactionNumber() {
		return alipayTransactionNumber;
	}
	public void setAlipayTransactionNumber(String alipayTransactionNumber) {
		this.alipayTransactionNumber = alipayTransactionNumber;
	}
	public String getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
	public String getPaymentTime() {
		return paymentTime;
	}
	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}
	public String getTradeName() {
		return tradeName;
	}
	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}
	public Integer getTradeAmount() {
		return tradeAmount;
	}
	public void setTradeAmount(Integer tradeAmount) {
		this.tradeAmount = tradeAmount;
	}
	public Integer getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}
	/**
	 * Nothing here computes totals: with unitPrice 2.5 and tradeAmount 4, totalPayment stays 0.0
	 * until set, and payment is a separate field with no link to totalPayment.
	 */
	public Double getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}
	public Integer getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(Integer paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public Integer getItemType() {
		return itemType;
	}
	public void setItemType(Integer itemType) {
		this.itemType = itemType;
	}
	public Integer getItemId() {
		return itemId;
	}
	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}
	public Double getTotalPayment() {
		return totalPayment;
	}
	public void setTotalPayment(Double totalPayment) {
		this.totalPayment = totalPayment;
	}
	public Integer getPlatformType() {
		return platformType;
	}
	public void setPlatformType(Integer platformType) {
		this.platformType = platformType;
	}
	/**
	 * startTime and deadline are unchecked strings; no code here compares them, so a deadline
	 * earlier than startTime is stored as given.
	 */
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	/**
	 * Paging values default to 0 and travel with the order data, including in the toString text.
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
	public String getTradePhotoUrl() {
		return tradePhotoUrl;
	}
	public void setTradePhotoUrl(String tradePhotoUrl) {
		this.tradePhotoUrl = tradePhotoUrl;
	}
	public String getSubmitterPortraitUrl() {
		return submitterPortraitUrl;
	}
	public void setSubmitterPortraitUrl(String submitterPortraitUrl) {
		this.submitterPortraitUrl = submitterPortraitUrl;
	}
	public String getSubmitterPhone() {
		return submitterPhone;
	}
	public void setSubmitterPhone(String submitterPhone) {
		this.submitterPhone = submitterPhone;
	}
	/**
	 * payment has no initial value, so getPayment returns null on a new instance and unboxing it
	 * to double throws NullPointerException.
	 */
	public Double getPayment() {
		return payment;
	}
	public void setPayment(Double payment) {
		this.payment = payment;
	}
	public String getWeChatNumber() {
		return weChatNumber;
	}
	public void setWeChatNumber(String weChatNumber) {
		this.weChatNumber = weChatNumber;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * paymentState is likewise null until set, unlike the other Integer fields, which start at 0.
	 */
	public Integer getPaymentState() {
		return paymentState;
	}
	public void setPaymentState(Integer paymentState) {
		this.paymentState = paymentState;
	}
	@Override
    public String toString() {
        // Double fields print through Double.toString, so 0.0 prints as '0.0', 12.5 as '12.5' and
        // 10000000.0 as '1.0E7'; a null payment or paymentState prints as 'null'.
        return "{"+
               "'id':'" +this.id+
               "','orderNumber':'"+this.orderNumber+
               "','alipayTransactionNumber':'"+this.alipayTransactionNumber+
               "','creationTime':'" +this.creationTime+
               "','paymentTime':'"+this.paymentTime+
               "','tradeName':'" +this.tradeName+   
               "','tradeAmount':'"+this.tradeAmount+
               "','deviceId':'"+this.deviceId+
               "','deviceType':'"+this.deviceType+
               "','unitPrice':'"+this.unitPrice+
               "','paymentMethod':'"+this.paymentMethod+
               "','itemType':'"+this.itemType+
               "','itemId':'"+this.itemId+
               "','totalPayment':'"+this.totalPayment+
               "','platformType':'"+this.platformType+
               "','startTime':'"+this.startTime+
               "','deadline':'"+this.deadline+
               "','pageNumber':'"+this.pageNumber+
               "','amount':'"+this.amount+
               "','tradePhotoUrl':'"+this.tradePhotoUrl+
               "','submitterPortraitUrl':'"+this.submitterPortraitUrl+
               "','submitterPhone':'"+this.submitterPhone+
               "','payment':'"+this.payment+
               "','weChatNumber':'"+this.weChatNumber+
               "','paymentState':'"+this.paymentState+
               "'}";
    }
}
