/*
 * Holds one delayed route as seven strings, each null until its setter is called; RouteAdapter
 * reads them through the getters to build a row's text and to match searches.
 */
package com.prilelix.opendata.objects;

/**
 * One row of the delay page: route, direction, company, school, stop time, delay and reason.
 */
public class Route {
	private String	route;
	private String	direction;
	private String	company;
	private String	school;
	/**
	 * Kept as text, such as "8:40", not as a time value.
	 */
	private String	stopTime;
	/**
	 * Also text with its unit, such as "10 min".
	 */
	private String	delay;
	private String	reason;
	
	public String getRoute() {
		return route;
	}
	
	public void setRoute(String route) {
		this.route = route;
	}
	
	public String getDirection() {
		return direction;
	}
	
	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	public String getCompany() {
		return company;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public String getSchool() {
		return school;
	}
	
	public void setSchool(String school) {
		this.school = school;
	}
	
	public String getStopTime() {
		return stopTime;
	}
	
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
	
	public String getDelay() {
		return delay;
	}
	
	public void setDelay(String delay) {
		this.delay = delay;
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
}
