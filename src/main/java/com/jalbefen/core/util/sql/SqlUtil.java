/*
 * Vets ORDER BY text against a character whitelist.
 */
package com.jalbefen.core.util.sql;

import com.jalbefen.core.util.StringUtils;

/**
 * sql操作工具类
 */
public class SqlUtil
{
    /**
     * 仅支持字母、数字、下划线、空格、逗号、小数点（支持多个字段排序）
     */
    private static final String SQL_PATTERN = "[a-zA-Z0-9_ ,.]+";

    /**
     * 检查字符，防止注入绕过
     */
    public static String escapeOrderBySql(String value)
    {
        // Null and empty strings pass as they are. For example, "name desc, id" passes, but
        // "id;drop" throws because of the semicolon.
        if (StringUtils.isNotEmpty(value) && !value.matches(SQL_PATTERN))
        {
            throw new IllegalArgumentException("参数不符合规范，不能进行查询");
        }
        return value;
    }
}
