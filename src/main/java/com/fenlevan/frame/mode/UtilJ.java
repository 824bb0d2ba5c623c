package com.fenlevan.frame.mode;

import org.json.simple.JSONValue;

/**
 * JSON 工具.
 */
public class UtilJ {
	/**
	 * JSON 字符串转为对象: 对象为 HashMap, 不是 JSON 时返回 null.
	 */
	public static Object decode(String json) {
		// Integers come back as Long, decimals as Double.
		return JSONValue.parse(json);
	}
}
