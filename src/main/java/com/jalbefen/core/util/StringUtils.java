/*
 * Adds a plain null check to the Apache Commons Lang string helpers.
 */
package com.jalbefen.core.util;

/**
 * 字符串工具类
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils
{
    /**
     * 判断一个对象是否非空
     */
    public static boolean isNotNull(Object object)
    {
        return object != null;
    }
}
