/*
 * Supplies key-value pairs merged into the body of each proxied call.
 */
package com.peldevo.www.http.base;

import java.util.Map;

public interface IFTHttpCommParams {
	Map<String, Object> getParams();
}
