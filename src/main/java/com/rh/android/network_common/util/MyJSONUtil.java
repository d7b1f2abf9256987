/*
 * One static helper that chooses between handing back the raw text and parsing it with fastjson,
 * so a caller that asks for String gets the body as it came.
 */
package com.rh.android.network_common.util;

import com.alibaba.fastjson.JSON;

public class MyJSONUtil {
    /**
     * Parses json into clazz. A null clazz or String.class gives the text back unchanged; text
     * that is not JSON of that class throws.
     */
    public static Object parseObject(String json, Class clazz) {
        if (clazz == null || clazz == String.class) {
            return json;
        }
        return JSON.parseObject(json, clazz);
    }
}
