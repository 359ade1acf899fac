/*
 * Wraps a String-keyed RedisTemplate with helpers for locks, counters, strings, hashes, sets,
 * pattern-based batch operations and daily sequence numbers. lock and unlock form a per-thread
 * lock: lock stores an owner token with SET NX and a TTL, and unlock deletes the key only while it
 * still holds the caller's token. Batch delete and expire walk keys with SCAN through the private
 * scan helper. The two sequence methods share one scheme: a per-day counter whose value is
 * zero-padded after the date.
 */
package com.jalbefen.core.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisStringCommands;
import org.springframework.data.redis.connection.ReturnType;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.stereotype.Component;

@Component
public class RedisUtil {

    private static final Logger log = LoggerFactory.getLogger(RedisUtil.class);

    @Resource
    private RedisTemplate<String, String> redis;

    /**
     * 锁的持有者标识: 本实例 + 线程, 只有持有者能释放锁
     */
    private final String lockOwner = UUID.randomUUID() + ":";

    /**
     * 加锁
     * @param timeout 单位秒
     */
    public boolean lock(String key, long timeout) {
        // Returns false if the key is already held or Redis fails; the lock expires after timeout
        // seconds even if never released.
        return setNX(key, lockOwner + Thread.currentThread().getId(), timeout);
    }

    /**
     * 释放锁
     */
    public void unlock(String key) {
        String owner = lockOwner + Thread.currentThread().getId();
        // Check and delete run as one Lua script, so a lock that expired and was taken by another
        // owner is not deleted; a mismatch returns 0.
        redis.execute((RedisConnection connection) -> connection.eval(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) end return 0".getBytes(),
            ReturnType.INTEGER, 1, key.getBytes(), owner.getBytes()));
    }

    public Long incr(final String key, long timeout) {
        return redis.execute((RedisConnection connection) -> {
            Long i = connection.incr(key.getBytes());
            // EXPIRE runs on every call, so the key lives timeout seconds after the last
            // increment, not the first.
            connection.expire(key.getBytes(), timeout);
            connection.close();
            return i;
        });
    }

    public Long incr(final String key) {
        return redis.execute((RedisConnection connection) -> {
            Long i = connection.incr(key.getBytes());
            connection.close();
            return i;
        });
    }

    public void incrReset(final String key) {
        redis.execute((RedisConnection connection) -> {
            connection.del(key.getBytes());
            connection.close();
            return null;
        });
    }

    private Boolean setNX(final String key, final String value, long timeout) {
        Boolean res = false;
        try {
            // TTL -1 means the key exists with no expiry; it is deleted first so such a key cannot
            // block the lock forever.
            if (getExpire(key) == -1L) {
                deleteRedis(key);
            }
            res = redis.execute((RedisConnection connection) -> {
                // SET with EX and NX in one command writes the value and its expiry together or
                // not at all.
                Boolean t = connection.set(key.getBytes(), value.getBytes(), Expiration.seconds(timeout),
                    RedisStringCommands.SetOption.SET_IF_ABSENT);
                connection.close();
                return t;
            });
        } catch (Exception e) {
            // Any failure, including in the TTL check above, yields false and logs only the key.
            log.error("setNX redis error, key : {}", key);
        }

        return res;
    }

    public void setRedisForHash(String key, Map<?, ?> value, long timeout, TimeUnit unit) {
        redis.opsForHash().putAll(key, value);
        redis.expire(key, timeout, unit);
    }

    public void setRedisForSet(String key, Set<String> value, long timeout, TimeUnit unit) {
        value.forEach(v -> redis.opsForSet().add(key, v));
        redis.expire(key, timeout, unit);
    }

    /**
     * 向Set集合添加元素，不设置过期时间
     */
    public void setRedisForSet(String key, Set<String> value) {
        value.forEach(v -> redis.opsForSet().add(key, v));
    }

    public void reSetRedis(String key, String value) {
        Long m = redis.getExpire(key, TimeUnit.MILLISECONDS);
        // Keeps the remaining TTL: with 5000 ms left, the new value also expires in 5000 ms; keys
        // with no expiry (-1) or missing (-2) are left alone.
        if (m > 0) {
            redis.opsForValue().set(key, value, m, TimeUnit.MILLISECONDS);
        }
    }

    public Set<String> getRedisKeys(String pattern) {
        // The pattern is a prefix: "user:" becomes "user:*", matched with KEYS rather than SCAN.
        return redis.keys(pattern + "*");
    }

    public String getRedis(String key) {
        return redis.opsForValue().get(key);
    }

    public String getRedisFallBack(String key) {
        log.warn("Redis降级处理!!!key={}", key);
        return null;
    }

    public Map getRedisForHash(String key) {

        return redis.opsForHash().entries(key);
    }

    public Set<String> getRedisForSet(String key) {
        return redis.opsForSet().members(key);
    }

    public void deleteRedis(String key) {
        redis.delete(key);
    }

    public void deleteRedis(Collection<String> keys) {
        redis.delete(keys);
    }

    public void deleteRedisBatch(String pattern) {
        scan(pattern, (item) -> {
            String key = new String(item, StandardCharsets.UTF_8);
            redis.delete(key);
        });
    }

    public void expiredRedisBatch(String pattern) {
        scan(pattern, (item) -> {
            String key = new String(item, StandardCharsets.UTF_8);
            String content = redis.opsForValue().get(key);
            // Rewrites each matching key's string value with a 100 ms TTL so the keys expire
            // shortly after.
            redis.opsForValue().set(key, content, 100, TimeUnit.MILLISECONDS);
        });
    }

    private void scan(String pattern, Consumer<byte[]> consumer) {
        redis.execute((RedisConnection connection) -> {
            // count is only a per-iteration hint to the server; the cursor is closed by
            // try-with-resources and a failure closing it is logged.
            try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions().count(Long.MAX_VALUE).match(pattern).build())) {
                cursor.forEachRemaining(consumer);
            } catch (IOException e) {
                log.error("", e);
            }
            return null;
        });
    }

    public void setRedis(String key, String value) {
        redis.opsForValue().set(key, value);
    }

    public Long getExpire(String key, TimeUnit timeUnit) {
        return redis.getExpire(key, timeUnit);
    }

    public Long getExpire(String key) {
        return redis.getExpire(key);
    }

    public void setRedis(String key, String value, long timeout, TimeUnit unit) {
        redis.opsForValue().set(key, value, timeout, unit);
    }

    public Long increment(String key, long number) {
        return redis.opsForValue().increment(key, number);
    }

    public Long decrement(String key, long number) {
        return redis.opsForValue().decrement(key, number);
    }

    public synchronized String getSendSequenceId(String keyName, int length) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateStr = sdf.format(new Date());

        String redisKey = keyName + dateStr;

        String seq = "1";
        // The first call of a day creates the key at "1" with a one-day TTL; later calls increment
        // it. synchronized serializes callers only within this instance, while setIfAbsent and
        // INCR are atomic in Redis.
        if (!redis.opsForValue().setIfAbsent(redisKey, seq, 1, TimeUnit.DAYS)) {
            seq = String.valueOf(redis.opsForValue().increment(redisKey));
        }

        return getNullBit(dateStr, seq, length);
    }

    public String getNullBit(String dateStr, String str, int length) {
        if (str != null) {
            // Left-pads with zeros to length: seq "3" with length 6 gives "<date>_000003"; a
            // longer seq is kept whole and a null one appears as "null".
            int minus = length - str.length();
            for (int x = 0; x < minus; x++) {
                str = "0" + str;
            }
        }

        return dateStr + "_" + str;
    }

    public synchronized String getOrderSequenceId(String keyName, int length) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateStr = sdf.format(new Date());

        String redisKey = keyName + dateStr;
        String seq = "1";
        if (!redis.opsForValue().setIfAbsent(redisKey, seq, 1, TimeUnit.DAYS)) {
            seq = String.valueOf(redis.opsForValue().increment(redisKey));
        }
        return getOrderNullBit(dateStr, seq, length);
    }

    public String getOrderNullBit(String dateStr, String str, int length) {
        if (str != null) {
            int minus = length - str.length();
            for (int x = 0; x < minus; x++) {
                str = "0" + str;
            }
        }
        // Same padding as getNullBit but without the underscore, e.g. "<date>000003".
        return dateStr + str;
    }
}
