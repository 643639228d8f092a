/*
 * Hands out one identity object per source string, each with a token built from a static counter.
 * Entries are held weakly, so once no caller keeps an identity it can be collected, and the next
 * get for that source issues a new token.
 */
package com.rensaren.cwsmoptimizations.client;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ClusterRenderIdentity {
    private static final WeakHashMap<String, WeakReference<ClusterRenderIdentity>> IDENTITIES = new WeakHashMap<>();
    private static long nextId;
    public final String source;
    public final String token;

    private ClusterRenderIdentity(String source) {
        this.source = source;
        // nextId is only advanced here, and this constructor is only reached from the synchronized
        // get, so no two identities receive the same token.
        token = "wzs-cluster-" + nextId++;
    }

    public static synchronized ClusterRenderIdentity get(String source) {
        var reference = IDENTITIES.get(source);
        var identity = reference == null ? null : reference.get();
        if (identity == null) {
            identity = new ClusterRenderIdentity(source);
            IDENTITIES.put(source, new WeakReference<>(identity));
        }
        return identity;
    }
}
