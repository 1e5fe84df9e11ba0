/*
 * Thin wrappers over fastjson's JSON class: parse one object, parse a list of objects, or
 * serialize an object to a JSON string.
 */
package com.torletor.readdog.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON解析
 */
public class FastJSONParser {

    public static <T> T getBean(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getBeanList(String json, Class<?> clazz) {
        // The cast is unchecked: the elements are built from clazz, not T, so a mismatched T only
        // fails later, where an element is used.
        return (List<T>) JSON.parseArray(json, clazz);
    }

    public static String getJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
