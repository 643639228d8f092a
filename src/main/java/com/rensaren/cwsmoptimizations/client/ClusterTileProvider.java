/*
 * Contract for entities holding cluster tile data that client hooks read, expose or clear.
 */
package com.rensaren.cwsmoptimizations.client;

public interface ClusterTileProvider {

    ClusterAnimatedTiles cwsm$animatedTiles();

    boolean cwsm$readingTileData();

    void cwsm$exposeTileData();

    void cwsm$clearTileCache();
}
