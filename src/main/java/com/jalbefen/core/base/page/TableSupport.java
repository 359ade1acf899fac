/*
 * Builds a PageDomain from the pageNum, pageSize and orderBy parameters of the request bound to
 * the current thread.
 */
package com.jalbefen.core.base.page;

import cn.hutool.core.convert.Convert;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 表格数据处理
 */
public class TableSupport
{
    /**
     * 封装分页对象，取自当前请求的参数
     */
    public static PageDomain buildPageRequest()
    {
        // On a thread with no bound request, the attributes are null and getRequest throws a
        // NullPointerException.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        PageDomain pageDomain = new PageDomain();
        // Convert.toInt returns null for a missing or non-numeric parameter, not zero.
        pageDomain.setPageNum(Convert.toInt(request.getParameter("pageNum")));
        pageDomain.setPageSize(Convert.toInt(request.getParameter("pageSize")));
        pageDomain.setOrderBy(request.getParameter("orderBy"));
        return pageDomain;
    }
}
