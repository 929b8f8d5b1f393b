/*
 * Keeps key-value pairs in one static ConcurrentHashMap shared by the whole process, each stamped
 * with an absolute expiry time. Expired entries are removed lazily, only when getCacheValue reads
 * them.
 */
package hk.com.quaroren.client.commonlib.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory cache whose entries expire after a given time.
 */
public class CacheManager {

    private static class Entry {
        final Object value;
        final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    public static void putCacheValue(String key, Object value, long ttlMillis) {
        // ConcurrentHashMap rejects null values, so storing null clears the key instead.
        if (value == null) {
            CACHE.remove(key);
        } else {
            // With ttlMillis 60000 at time T, the entry expires after T+60000. A negative ttl
            // stores an entry that is already expired.
            CACHE.put(key, new Entry(value, System.currentTimeMillis() + ttlMillis));
        }
    }

    /**
     * Returns null when the key is absent or its entry has expired.
     */
    public static Object getCacheValue(String key) {
        Entry entry = CACHE.get(key);
        if (entry == null) {
            return null;
        }
        // An entry is still returned at exactly expireAt and expires one millisecond later.
        if (System.currentTimeMillis() > entry.expireAt) {
            CACHE.remove(key);
            return null;
        }
        return entry.value;
    }

    public static void removeCacheValue(String key) {
        CACHE.remove(key);
    }
}
