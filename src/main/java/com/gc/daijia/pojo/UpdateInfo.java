/*
 * Holds five strings, iversion, aversion, type, Ainfo and infoStr, behind accessors that store and
 * return them unchanged; every field starts null, and nothing here checks or compares the values.
 */
package com.gc.daijia.pojo;

public class UpdateInfo {
	private String iversion;
	private String aversion;
	private String type;
	private String Ainfo;
	private String infoStr;

	public String getIversion() {
		return iversion;
	}

	public void setIversion(String iversion) {
		this.iversion = iversion;
	}

	public String getAversion() {
		return aversion;
	}

	public void setAversion(String aversion) {
		this.aversion = aversion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAinfo() {
		return Ainfo;
	}

	public void setAinfo(String ainfo) {
		Ainfo = ainfo;
	}

	public String getInfoStr() {
		return infoStr;
	}

	public void setInfoStr(String infoStr) {
		this.infoStr = infoStr;
	}

}
