/*
 * Keeps the FeatureDetailsScreen name usable by extending FeatureLabScreen with the same
 * constructor and forwarding received Parameters packets to FeatureLabScreen.parameters.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;

import net.minecraft.client.gui.screens.Screen;

/**
 * Deprecated compatibility wrapper.
 * @deprecated Use {@link FeatureLabScreen}.
 */
@Deprecated
public final class FeatureDetailsScreen extends FeatureLabScreen {
    public FeatureDetailsScreen(Screen parent, String id) {
        super(parent, id);
    }

    public static void receive(FeatureNetwork.Parameters parameters) {
        FeatureLabScreen.parameters(parameters);
    }
}
