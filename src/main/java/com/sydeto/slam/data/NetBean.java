/*
 * Mutable holder of a network mode, SSID and IP address as strings. The no-argument constructor
 * leaves all three null, and the setters accept any value.
 */
package com.sydeto.slam.data;

public class NetBean {
	private String mode;
	private String ssid;
	private String ip;
	public NetBean(){
		
	}
	public NetBean(String mode, String ssid, String ip){
		this.mode = mode;
		this.ssid = ssid;
		this.ip = ip;
	}
	
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
}
