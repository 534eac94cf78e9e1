/*
 * A hotel entry with ID, title, picture, text, time, address, rates and phone, all text except the
 * int Iid. It has the same fields as CompanyInfo minus grade and coordinates, and unlike it is not
 * Serializable.
 */
package com.gc.daijia.pojo;

public class HotelInfo {

	private int Iid;
	private String Title;
	private String Pic;
	private String Dbid;
	private String Orderid;
	private String Info;
	private String Addtime;
	private String Address;
	private String Rates;
	private String Tel;
	

	public String getTel() {
		return Tel;
	}
	/**
	 * The parameter has the field's name, so this.Tel is needed to assign the field instead of the
	 * parameter to itself.
	 */
	public void setTel(String Tel) {
		this.Tel = Tel;
	}
	public int getIid() {
		return Iid;
	}
	public void setIid(int iid) {
		Iid = iid;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getPic() {
		return Pic;
	}
	public void setPic(String pic) {
		Pic = pic;
	}
	public String getDbid() {
		return Dbid;
	}
	public void setDbid(String dbid) {
		Dbid = dbid;
	}
	public String getOrderid() {
		return Orderid;
	}
	public void setOrderid(String orderid) {
		Orderid = orderid;
	}
	public String getInfo() {
		return Info;
	}
	public void setInfo(String info) {
		Info = info;
	}
	public String getAddtime() {
		return Addtime;
	}
	public void setAddtime(String addtime) {
		Addtime = addtime;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getRates() {
		return Rates;
	}
	public void setRates(String rates) {
		Rates = rates;
	}
	
}
