/*
 * Spring Boot tests of RedisUtil against Redis. They cover locking, including which instance may
 * unlock, and taking over a lock key that has no expiry. They check the daily sequence ids, and
 * that two instances never repeat an id under concurrent use. They also cover pattern deletion and
 * hash and set round trips. The second instances come from beanFactory.createBean, so each is
 * separate from the injected bean while using the same Redis keys.
 */
package com.jalbefen.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalbefen.core.util.CommonUtil;
import com.jalbefen.core.util.RedisUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class RedisUtilTest {

    @Resource
    private RedisUtil redisUtil;

    @Resource
    private AutowireCapableBeanFactory beanFactory;

    @Test
    void lockIsHeldUntilUnlock() {
        // Deleting first keeps a key left over from an earlier run from making the first lock
        // fail.
        redisUtil.deleteRedis("test:lock");
        assertTrue(redisUtil.lock("test:lock", 30));
        // The same instance cannot take a held lock again, so the lock is not reentrant.
        assertFalse(redisUtil.lock("test:lock", 30));
        redisUtil.unlock("test:lock");
        assertTrue(redisUtil.lock("test:lock", 30));
        redisUtil.unlock("test:lock");
    }

    @Test
    void unlockAfterExpiryLeavesTheLockOfAnotherInstance() {
        RedisUtil otherInstance = beanFactory.createBean(RedisUtil.class);
        redisUtil.deleteRedis("test:lock");
        assertTrue(redisUtil.lock("test:lock", 30));
        // Deleting the key stands for the expiry of the first instance's lock, which frees it for
        // otherInstance.
        redisUtil.deleteRedis("test:lock");
        assertTrue(otherInstance.lock("test:lock", 30));
        // redisUtil's unlock leaves the lock owned by otherInstance in place, so redisUtil still
        // cannot lock. Only the owner's unlock frees it.
        redisUtil.unlock("test:lock");
        assertFalse(redisUtil.lock("test:lock", 30));
        otherInstance.unlock("test:lock");
        assertTrue(redisUtil.lock("test:lock", 30));
        redisUtil.unlock("test:lock");
    }

    @Test
    void lockKeyWithoutExpiryIsCleared() {
        // A key holding a value with no expiry, written here by setRedis, must not block lock.
        redisUtil.setRedis("test:stale", "held");
        assertTrue(redisUtil.lock("test:stale", 30));
        redisUtil.unlock("test:stale");
    }

    @Test
    void sequenceIdsCarryTodayAndPaddedCounter() {
        String today = CommonUtil.getDateStrYYYYMMDD();
        // Keys are the prefix plus today's date, so clearing them makes both counters start at 1.
        redisUtil.deleteRedis(Arrays.asList("test:order:" + today, "test:send:" + today));
        // Order ids are the date followed by the counter padded with zeros to width 4, such as
        // today plus 0001.
        assertEquals(today + "0001", redisUtil.getOrderSequenceId("test:order:", 4));
        assertEquals(today + "0002", redisUtil.getOrderSequenceId("test:order:", 4));
        // Send ids put an underscore between the date and the counter, here padded to width 3, as
        // in today_001.
        assertEquals(today + "_001", redisUtil.getSendSequenceId("test:send:", 3));
        assertEquals(today + "_002", redisUtil.getSendSequenceId("test:send:", 3));
    }

    @Test
    void twoInstancesNeverHandOutTheSameSequenceId() throws Exception {
        // There are 400 tasks on 4 threads, alternating between two instances. Both sets must end
        // with 400 distinct ids, so no id is handed out twice across instances. A counter of 400
        // still fits in 3 digits.
        RedisUtil[] instances = {redisUtil, beanFactory.createBean(RedisUtil.class)};
        String today = CommonUtil.getDateStrYYYYMMDD();
        redisUtil.deleteRedis(Arrays.asList("test:order:" + today, "test:send:" + today));
        Set<String> orderIds = ConcurrentHashMap.newKeySet();
        Set<String> sendIds = ConcurrentHashMap.newKeySet();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (int i = 0; i < 400; i++) {
            RedisUtil instance = instances[i % 2];
            pool.execute(() -> {
                orderIds.add(instance.getOrderSequenceId("test:order:", 4));
                sendIds.add(instance.getSendSequenceId("test:send:", 3));
            });
        }
        pool.shutdown();
        assertTrue(pool.awaitTermination(30, TimeUnit.SECONDS));
        assertEquals(400, orderIds.size());
        assertEquals(400, sendIds.size());
    }

    @Test
    void deleteRedisBatchRemovesOnlyMatchingKeys() {
        redisUtil.setRedis("test:batch:a", "1");
        redisUtil.setRedis("test:batch:b", "2");
        redisUtil.setRedis("test:other", "3");
        // The glob pattern removes both batch keys and leaves test:other, whose value is still
        // "3".
        redisUtil.deleteRedisBatch("test:batch:*");
        assertEquals(Collections.emptySet(), redisUtil.getRedisKeys("test:batch:"));
        assertEquals("3", redisUtil.getRedis("test:other"));
    }

    @Test
    void hashAndSetComeBack() {
        // The hash and the set are each written with a one-minute expiry and read back equal.
        redisUtil.setRedisForHash("test:hash", Collections.singletonMap("k", "v"), 1, TimeUnit.MINUTES);
        Map<?, ?> hash = redisUtil.getRedisForHash("test:hash");
        assertEquals(Collections.singletonMap("k", "v"), hash);
        Set<String> members = new HashSet<>(Arrays.asList("x", "y"));
        redisUtil.setRedisForSet("test:set", members, 1, TimeUnit.MINUTES);
        assertEquals(members, redisUtil.getRedisForSet("test:set"));
    }
}
