package com.jalbefen.core.base.page;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 表格分页数据对象
 */
@Data
public class TableDataInfo implements Serializable
{
    /** 消息状态码 */
    private int code;

    /** 列表数据 */
    private List<?> rows;

    /** 总记录数 */
    private long total;
}
