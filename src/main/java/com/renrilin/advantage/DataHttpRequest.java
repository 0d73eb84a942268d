/*
 * Carries a controller request's path and query string, the device it goes to, and a retried flag
 * that starts false.
 */
package com.renrilin.advantage;

/**
 * One request to a controller: http://ip:port/requestString?params. device must be set, with
 * target.setDevice, before RequestThread runs it.
 */
class DataHttpRequest {

	final String requestString;
	final String params;
	boolean retried = false;
	DeviceInfo device;
	/**
	 * The request itself, so request.target.setDevice(d) sets this request's device.
	 */
	final DataHttpRequest target = this;

	DataHttpRequest(String requestString, String params) {
		this.requestString = requestString;
		this.params = params;
	}

	void setDevice(DeviceInfo device) {
		this.device = device;
	}
}
