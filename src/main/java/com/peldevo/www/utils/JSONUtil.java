package com.peldevo.www.utils;

import com.google.gson.Gson;

public class JSONUtil {

    /**
     * JSON text to an object of the given class. Text that does not parse throws.
     */
    public static <T> T json2Object(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
