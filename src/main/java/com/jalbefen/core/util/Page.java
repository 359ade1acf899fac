/*
 * Holds one page of query results: page number, page size, total record count and that page's
 * records, with Lombok accessors.
 */
package com.jalbefen.core.util;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class Page<T> implements Serializable {

	/**
	 * 当前页码
	 */
	private int currentPageNum;

	/**
	 * 每页显示的记录数
	 */
	private int pageSize;

	/**
	 * 总记录数
	 */
	private int totalRecords;

	/**
	 * 查询出的记录集
	 */
	private List<T> records;
}
