/*
 * Lazily created singleton around one Gson instance; fromJSON parses text into the given Type and
 * the caller casts the returned Object.
 */
package gz.demo.trade.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON解析工具
 */
public class JsonUtil {
	private static JsonUtil instance;
	private Gson gson = new Gson();

	public static synchronized JsonUtil getInstance() {
		if (instance == null) {
			instance = new JsonUtil();
		}
		return instance;
	}

	public Object fromJSON(Type type, String json) {
		return gson.fromJson(json, type);
	}
}
