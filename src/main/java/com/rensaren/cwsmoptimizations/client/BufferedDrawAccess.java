/*
 * Exposes a BufferedDrawEngine from an implementing object through one accessor.
 */
package com.rensaren.cwsmoptimizations.client;

public interface BufferedDrawAccess {

    BufferedDrawEngine cwsm$getEngine();
}
