package app.artwork;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The journaled on-disk LRU cache of album art: a thin layer over DiskLruCache that adds keys()
 * and lets the callers' keys ("71T...E...", "81L...") through DiskLruCache's [a-z0-9_-] key rule:
 * an upper-case letter is stored as '_' and the letter in lower case, '_' as "__".
 */
public final class CacheStore {

    private final DiskLruCache cache;

    private CacheStore(DiskLruCache cache) {
        this.cache = cache;
    }

    public static CacheStore open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new CacheStore(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    public DiskLruCache.Snapshot get(String key) throws IOException {
        return cache.get(encode(key));
    }

    public DiskLruCache.Editor edit(String key) throws IOException {
        return cache.edit(encode(key));
    }

    public void flush() throws IOException {
        cache.flush();
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(encode(key));
    }

    /**
     * The keys of the readable entries: DiskLruCache keeps value 0 of each of them in the file
     * "key.0" of its directory.
     */
    public Collection<String> keys() {
        ArrayList<String> keys = new ArrayList<>();
        String[] names = cache.getDirectory().list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".0")) {
                    keys.add(decode(name.substring(0, name.length() - 2)));
                }
            }
        }
        return keys;
    }

    static String encode(String key) {
        StringBuilder sb = new StringBuilder();
        for (char c : key.toCharArray()) {
            if (c == '_' || Character.isUpperCase(c)) {
                sb.append('_');
            }
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    static String decode(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '_' && i + 1 < name.length()) {
                c = name.charAt(++i);
                sb.append(c == '_' ? c : Character.toUpperCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
