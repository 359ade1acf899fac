/*
 * Spring bean that hands out Snowflake ids, as decimal strings from nrc or as upper-case base-32
 * strings from code. Both build one Hutool Snowflake on first use, asking getSnowflakeModule for
 * worker and data-center ids that it splits out of a Redis counter, so each bean takes the next
 * pair from the shared counter.
 */
package com.jalbefen.core.util;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class BittyId {

	private final String WORKER = "SNOWFLAKE:WORKER:";
	/**
	 * Divisor 31 used to split the Redis counter into data-center and worker ids.
	 */
	private final long range = 32 - 1;  // worker 和 center的分配范围
	
	@Resource
	private RedisUtil redis;
	private Snowflake snowflake = null;
	
	public String nrc() {
		if(snowflake == null) {
			SnowflakeModule workerModule = getSnowflakeModule();
			snowflake = IdUtil.createSnowflake(workerModule.workerId, workerModule.dataCenterId);
		}
		return snowflake.nextIdStr();
	}
	
	public String code() {
		if(snowflake == null) {
			SnowflakeModule workerModule = getSnowflakeModule();
			snowflake = IdUtil.createSnowflake(workerModule.workerId, workerModule.dataCenterId);
		}
		// Base-32 digits 0-9 and a-v are upper-cased, e.g. 1023 becomes "VV".
		return Long.toString(snowflake.nextId(), 32).toUpperCase();
	}	
	
	private SnowflakeModule getSnowflakeModule() {
		/*
		 * worker和center的分配
		 * 以Redis自增序号按 range 拆分出 dataCenterId 与 workerId
		 */
		Long id = redis.incr(WORKER);
		// Example: counter 40 gives dataCenterId 40 / 31 = 1 and workerId 40 - 31 * 1 = 9.
		long dataCenterId = id / range;
		long workerId = id - range * dataCenterId;
		// From counter 992 on, dataCenterId reaches 32; incrReset is called and the split is
		// retried recursively.
		if(dataCenterId > range) {
			redis.incrReset(WORKER);  // 重新计算
			return getSnowflakeModule();
		}
		return new SnowflakeModule(workerId, dataCenterId);
	}

	public class SnowflakeModule{
		// 机器码
		private Long workerId;
		// 数据中心ID
		private Long dataCenterId;

		public Long getWorkerId()
		{
			return workerId;
		}

		public Long getDataCenterId()
		{
			return dataCenterId;
		}

		public void setWorkerId(final Long workerId)
		{
			this.workerId = workerId;
		}

		public void setDataCenterId(final Long dataCenterId)
		{
			this.dataCenterId = dataCenterId;
		}

		public SnowflakeModule(final Long workerId, final Long dataCenterId)
		{
			this.workerId = workerId;
			this.dataCenterId = dataCenterId;
		}
	}
}
