package com.melnevex.base.utils;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * JSON text of an object (maps, lists, beans) through Jackson; "" when it cannot be written, so a
 * log line never breaks its caller.
 */
public class UtilsJsonMapper {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
	}

	public static String toLogJson(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			UtilsLog.e("UtilsJsonMapper", "##-->>toLogJson:", UtilsJsonMapperNestedException.wrap(e));
			return "";
		}
	}
}
