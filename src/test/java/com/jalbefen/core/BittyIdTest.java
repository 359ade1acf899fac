/*
 * Spring Boot tests of BittyId. nrc must give distinct decimal ids, and code must use only digits
 * and A-V. A new BittyId built after the Redis counter is set must carry worker and data-center
 * ids that the shifts and masks can read from its nrc. At 991 the counter must be reset.
 */
package com.jalbefen.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalbefen.core.util.BittyId;
import com.jalbefen.core.util.RedisUtil;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class BittyIdTest {

    /**
     * The Redis key of the counter that a new BittyId reads when it is created.
     */
    private static final String WORKER = "SNOWFLAKE:WORKER:";

    @Resource
    private BittyId bittyId;

    @Resource
    private RedisUtil redisUtil;

    @Resource
    private AutowireCapableBeanFactory beanFactory;

    @Test
    void nrcAndCodeGiveDistinctIds() {
        String first = bittyId.nrc();
        assertTrue(first.matches("\\d+"));
        assertNotEquals(first, bittyId.nrc());
        assertTrue(bittyId.code().matches("[0-9A-V]+"));
    }

    /** A fresh BittyId takes its worker (bits 12-16) and data-center id (bits 17-21) from the counter. */
    private long[] split(String counterBefore) {
        redisUtil.setRedis(WORKER, counterBefore);
        // createBean builds and initialises a separate instance, so it sees the counter just
        // written. The injected bittyId was created earlier.
        long id = Long.parseLong(beanFactory.createBean(BittyId.class).nrc());
        return new long[] {id >> 12 & 31, id >> 17 & 31};
    }

    @Test
    void counterIsSplitIntoWorkerAndDataCenter() {
        // A counter of 69 gives worker 8 and data center 2.
        long[] ids = split("69");
        assertEquals(8, ids[0]);
        assertEquals(2, ids[1]);
    }

    @Test
    void counterPast991IsResetAndSplitAgain() {
        // At 991 the counter is stored back as "1", and the ids come out as worker 1 and data
        // center 0.
        long[] ids = split("991");
        assertEquals(1, ids[0]);
        assertEquals(0, ids[1]);
        assertEquals("1", redisUtil.getRedis(WORKER));
    }
}
