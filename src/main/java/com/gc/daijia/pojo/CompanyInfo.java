/*
 * Details of a driving company for map and list display: position, title, picture, review text,
 * rates, address, phone and ranking. It is Serializable, as is MapMarker, which holds one of
 * these.
 */
package com.gc.daijia.pojo;

import java.io.Serializable;

/**
 * 类描述：代驾公司实体类
 */
public class CompanyInfo implements Serializable{
	
	/**
	 * Fixed serialization version; changing it makes previously serialized records fail to load.
	 */
	private static final long serialVersionUID = 120320511324415602L;

	private String Grade;//代驾点评排名
	/**
	 * Coordinates are kept as text, so they have to be parsed before building a map point.
	 */
	private String XPoint;//公司X坐标
	private String YPoint;//公司Y坐标
	/**
	 * The company ID is an int, while Dbid and Orderid are text.
	 */
	private int Iid; //公司ID
	private String Title; //标题
	private String Pic; //代表图片
	private String Dbid; //代驾ID
	private String Orderid; //广告次序
	private String Info; //评测
	private String Addtime; //添加时间
	private String Rates; //代驾费用
	private String Address; //地址
	private String Tel; //电话
	
	
	
	public String getGrade() {
		return Grade;
	}
	public void setGrade(String grade) {
		Grade = grade;
	}
	public String getXPoint() {
		return XPoint;
	}
	public void setXPoint(String xPoint) {
		XPoint = xPoint;
	}
	public String getYPoint() {
		return YPoint;
	}
	public void setYPoint(String yPoint) {
		YPoint = yPoint;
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
	public String getRates() {
		return Rates;
	}
	public void setRates(String rates) {
		Rates = rates;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String tel) {
		Tel = tel;
	}
	
	
}
