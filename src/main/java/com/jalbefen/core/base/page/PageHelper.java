/*
 * Starts a PageHelper-library page for the next query on the current thread, taking page number
 * and size from the request through TableSupport, from a JSON object, or from strings, and wraps a
 * PageInfo result as a TableDataInfo. The String overloads funnel into the three-argument one,
 * which parses the numbers and calls the library. Callers must call startPage before running the
 * query it should page.
 */
package com.jalbefen.core.base.page;

import com.alibaba.fastjson.JSONObject;
import com.jalbefen.core.util.StringUtils;
import com.jalbefen.core.util.sql.SqlUtil;
import com.github.pagehelper.PageInfo;

/**
 * 分页工具类
 */
public final class PageHelper
{

    private static final String DEFAULT_PAGE_NUM = "1";

    private static final String DEFAULT_PAGE_SIZE = "10";

    /**
     * 设置请求分页数据
     */
    public static void startPage()
    {
        PageDomain pageDomain = TableSupport.buildPageRequest();
        Integer pageNum = pageDomain.getPageNum();
        Integer pageSize = pageDomain.getPageSize();
        // If either value is missing no page is started, so the following query runs unpaged.
        if (StringUtils.isNotNull(pageNum) && StringUtils.isNotNull(pageSize))
        {
            // The request's sort clause is passed through SqlUtil before the library appends it to
            // the query.
            String orderBy = SqlUtil.escapeOrderBySql(pageDomain.getOrderBy());
            com.github.pagehelper.PageHelper.startPage(pageNum, pageSize, orderBy);
        }
    }

    public static void starPageByDefault(JSONObject paramJson)
    {
        if(paramJson != null){
            String pageNum = paramJson.getString("pageNum");
            // Missing or empty values fall back to "1" and "10"; for example {"pageSize":"20"}
            // starts page 1 with 20 rows.
            pageNum = StringUtils.isNotEmpty(pageNum) ? pageNum : DEFAULT_PAGE_NUM;
            String pageSize= paramJson.getString("pageSize");
            pageSize = StringUtils.isNotEmpty(pageSize) ? pageSize : DEFAULT_PAGE_SIZE;
            startPage( pageNum,  pageSize);
        }else {
            startPage( DEFAULT_PAGE_NUM,  DEFAULT_PAGE_SIZE);
        }
    }

    /**
     * 设置请求分页数据
     */
    public static void startPage(String pageNum, String pageSize)
    {
        if (StringUtils.isNotNull(pageNum) && StringUtils.isNotNull(pageSize))
        {
            String orderBy = SqlUtil.escapeOrderBySql("");
            startPage(pageNum,  pageSize, orderBy);
        }
    }
    
    /**
     * 设置请求分页数据
     */
    public static void startPage(String pageNum, String pageSize, String orderBy)
    {
        if (StringUtils.isNotNull(pageNum) && StringUtils.isNotNull(pageSize))
        {
            // Non-numeric strings make Integer.parseInt throw NumberFormatException here.
            com.github.pagehelper.PageHelper.startPage(Integer.parseInt(pageNum), Integer.parseInt(pageSize), orderBy);
        }
    }
    
    /**
     * 获取分页数据
     */
    public static TableDataInfo getTableDataInfo(PageInfo<?> pageInfo)
    {
        TableDataInfo rspData = new TableDataInfo();
        // Code is always 200; total is PageInfo's overall row count, not the size of the returned
        // list.
        rspData.setCode(200);
        rspData.setRows(pageInfo.getList());
        rspData.setTotal(pageInfo.getTotal());
        return rspData;
    }
}
