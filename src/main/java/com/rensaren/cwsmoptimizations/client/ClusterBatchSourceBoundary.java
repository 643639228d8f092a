/*
 * Declares an empty marker interface with no methods.
 */
package com.rensaren.cwsmoptimizations.client;

public interface ClusterBatchSourceBoundary {
}
