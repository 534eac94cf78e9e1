/*
 * A driver returned by the nearby-driver request, holding identity, position, photo, ranking,
 * order counts, experience, distance, state, phone and VIP data, mostly as text.
 * FavDriverDao.insert copies it into the favourites table, reading getNum as times,
 * getDriving_experience as years, getDriverName as tel and getDocument_No as type.
 */
package com.gc.daijia.pojo;

import com.gc.daijia.utils.CommonUtil;

import java.io.Serializable;

/**
 * 类描述：请求附近司机实体类 此信息存于地图点上，因此要序列化
 */
public class NearbyDriverInfo implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized copies fail to load.
	 */
	private static final long serialVersionUID = -1947733393633190202L;
	
	/**
	 * The only numeric field; FavDriverDao stores it as text.
	 */
	private int Id;// 司机ID
	private String Name;// 司机姓名
	private String XPoint;// X坐标
	/**
	 * Coordinates are text and need parsing before use as a map point.
	 */
	private String YPoint;// Y坐标
	private String Pic;// 代表图片
	private String Grade;// 代驾点评排名
	private String Num;// 订单被接总数
	private String Bao;// 最近一个月订单被接总数
	private String Driving_experience;// 驾龄
	private String Distance;// 司机距离用户距离
	/**
	 * Held as text, so the codes above compare as strings, e.g. "1" rather than 1.
	 */
	private String State;// 是否正在出租订单1.空闲2,正忙3禁用
	private String Tel;// 司机联系电话
	private String Nation; // 代驾点名称
	private String VIP; //VIP星级
	private String VIPTimeS; //商家地址
	private String VIPTimeE; //司机所属城市
	private String Document_No; //代驾类型
	private String DriverName; //0专业代驾 1兼职代驾
	

	public String getDocument_No() {
		return Document_No;
	}

	public void setDocument_No(String document_No) {
		Document_No = document_No;
	}

	public String getDriverName() {
		return DriverName;
	}

	public void setDriverName(String driverName) {
		DriverName = driverName;
	}

	public String getVIP() {
		return VIP;
	}

	public void setVIP(String vIP) {
		VIP = vIP;
	}

	public String getVIPTimeS() {
		return VIPTimeS;
	}

	public void setVIPTimeS(String vIPTimeS) {
		VIPTimeS = vIPTimeS;
	}

	public String getVIPTimeE() {
		return VIPTimeE;
	}

	public void setVIPTimeE(String vIPTimeE) {
		VIPTimeE = vIPTimeE;
	}

	public String getNation() {
		return Nation;
	}

	public void setNation(String nation) {
		Nation = nation;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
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

	public String getPic() {
		return Pic;
	}

	public void setPic(String pic) {
		Pic = pic;
	}

	public String getGrade() {
		return Grade;
	}

	public void setGrade(String grade) {
		Grade = grade;
	}

	public String getNum() {
		return Num;
	}

	public void setNum(String num) {
		Num = num;
	}

	public String getBao() {
		return Bao;
	}

	public void setBao(String bao) {
		Bao = bao;
	}

	public String getDriving_experience() {
		// Returns the stored value passed through CommonUtil.getDrivingExperience, not the raw
		// text, so FavDriverDao saves that converted form in its years column.
		return CommonUtil.getDrivingExperience(Driving_experience);
	}

	public void setDriving_experience(String driving_experience) {
		Driving_experience = driving_experience;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

}
