package com.jalbefen.core.util;

import cn.hutool.core.lang.Snowflake;

/**
 * 雪花算法ID生成器
 */
public class SnowflakeIdWorker extends Snowflake {

    /**
     * @param workerId 机器码
     * @param dataCenterId 数据中心ID
     */
    public SnowflakeIdWorker(long workerId, long dataCenterId) {
        super(workerId, dataCenterId);
    }
}
