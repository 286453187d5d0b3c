package com.github.lzyzsd.jsbridge.cache;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * URLs of the web resources whose local cached copy must be refreshed. Filled from the
 * database (DatabaseHelper.SaveToCacheUrl); shared by all threads.
 */
public class ResourceUrlCache {

    public static final Set<String> upCacheUrl = Collections
            .synchronizedSet(new LinkedHashSet<String>());
}
