/*
 * Lists four kinds of JSON value: object, array, string and null.
 */
package com.melnevex.base.enums;

/**
 * JSON数据类型
 */
public enum JSON_TYPE {
    JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_STRING, JSON_TYPE_NULL
}
