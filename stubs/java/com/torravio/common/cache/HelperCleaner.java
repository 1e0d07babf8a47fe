// Stand-in for the platform's cache cleaning: a helper whose cached data the platform can drop.
package com.torravio.common.cache;

public interface HelperCleaner {

    /** Drops the cache of that name, or every cache when null. */
    void clean(String pType);

    /** Drops one entry of a cache. */
    void cleanKey(String pType, String pKey);
}
