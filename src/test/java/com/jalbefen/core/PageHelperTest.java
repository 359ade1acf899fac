/*
 * Plain unit tests of the library's PageHelper over the pagehelper library, with no Spring
 * context. startPage reads pageNum, pageSize and orderBy from the request bound to the thread. It
 * starts nothing without pageSize and throws on an unsafe orderBy. starPageByDefault starts page 1
 * of size 10, and getTableDataInfo copies the rows and total with code 200.
 */
package com.jalbefen.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageInfo;
import com.jalbefen.core.base.page.PageHelper;
import com.jalbefen.core.base.page.TableDataInfo;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class PageHelperTest {

    /**
     * The local page and the request attributes are thread locals. Without clearing them, a page
     * or request from one test would leak into the next test on the same thread.
     */
    @AfterEach
    void clear() {
        com.github.pagehelper.PageHelper.clearPage();
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * The arguments are name-value pairs: names at even indexes, values at the following odd ones.
     */
    private static void request(String... params) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        for (int i = 0; i < params.length; i += 2) {
            request.setParameter(params[i], params[i + 1]);
        }
        // Binds the mock request to this thread, where TableSupport.buildPageRequest looks it up.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @Test
    void startPageTakesTheRequestsPage() {
        request("pageNum", "3", "pageSize", "20", "orderBy", "name desc, id");
        PageHelper.startPage();
        Page<?> page = com.github.pagehelper.PageHelper.getLocalPage();
        assertEquals(3, page.getPageNum());
        assertEquals(20, page.getPageSize());
        assertEquals("name desc, id", page.getOrderBy());
    }

    @Test
    void withoutPageSizeNothingStarts() {
        request("pageNum", "3");
        PageHelper.startPage();
        // A pageNum without a pageSize leaves no local page at all.
        assertNull(com.github.pagehelper.PageHelper.getLocalPage());
    }

    @Test
    void injectedOrderByIsRefused() {
        request("pageNum", "1", "pageSize", "10", "orderBy", "id;drop table x");
        // The semicolon makes startPage throw, and no local page remains afterwards.
        assertThrows(IllegalArgumentException.class, PageHelper::startPage);
        assertNull(com.github.pagehelper.PageHelper.getLocalPage());
    }

    @Test
    void startPageByDefaultStartsFirstPageOfTen() {
        // Even with a null argument, this call starts page 1 with size 10.
        PageHelper.starPageByDefault(null);
        Page<?> page = com.github.pagehelper.PageHelper.getLocalPage();
        assertEquals(1, page.getPageNum());
        assertEquals(10, page.getPageSize());
    }

    @Test
    void tableDataInfoCarriesRowsAndTotal() {
        // Page 2 has size 2 and holds two rows, but the total is set to 5 on its own. The info
        // takes 5 from the total, not from the row count.
        Page<String> page = new Page<>(2, 2);
        page.addAll(Arrays.asList("c", "d"));
        page.setTotal(5);
        TableDataInfo info = PageHelper.getTableDataInfo(new PageInfo<>(page));
        assertEquals(200, info.getCode());
        assertEquals(Arrays.asList("c", "d"), info.getRows());
        assertEquals(5, info.getTotal());
    }
}
