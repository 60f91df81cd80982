package com.private_.private_.goto_;

import java.io.File;

/**
 * Stand-in for Universal Image Loader's DiskCache (the callers never name its type); hands on to
 * com.nostra13.universalimageloader.cache.disc.DiskCache.
 */
public class DiskCache {

    private final com.nostra13.universalimageloader.cache.disc.DiskCache cache;

    DiskCache(com.nostra13.universalimageloader.cache.disc.DiskCache cache) {
        this.cache = cache;
    }

    /** get */
    public File private__5(String uri) {
        return cache.get(uri);
    }
}
