/*
 * HTTP methods, each holding the name passed to setRequestMethod.
 */
package com.peldevo.www.http.base;

public enum HTTPType {
	POST("POST"), GET("GET");
	String value;

	HTTPType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
