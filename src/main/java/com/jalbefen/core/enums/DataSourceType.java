/*
 * Names the two data source choices, master and slave.
 */
package com.jalbefen.core.enums;

/**
 * 数据源
 *
 */
public enum DataSourceType
{
    MASTER, SLAVE
}
