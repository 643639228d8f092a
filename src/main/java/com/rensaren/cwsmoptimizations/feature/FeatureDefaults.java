/*
 * Runs a one-time, revision-numbered migration of gamerules and server config, recorded in
 * overworld saved data under cwsm_feature_defaults so that later starts skip it. Step 1 turns most
 * Feature Lab rules on, turns TRANSFORMATION off, sets three config flags and saves the server
 * config. Step 2 turns EYE_CLUSTERS and BEAM_ESCAPE off. A world starting at revision 0 gets both
 * steps in order.
 */
package com.rensaren.cwsmoptimizations.feature;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists the one-time migration of Feature Lab gamerule and config defaults. */
public final class FeatureDefaults extends SavedData
{
    private int revision;

    public static FeatureDefaults load(CompoundTag tag)
    {
        FeatureDefaults data = new FeatureDefaults();
        // A missing Revision key reads as 0, which sends a fresh world through both steps.
        data.revision = tag.m_128451_("Revision");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        tag.m_128405_("Revision", revision);
        return tag;
    }

    public static void apply(MinecraftServer server)
    {
        FeatureDefaults data = server.m_129783_().m_8895_().m_164861_(FeatureDefaults::load, FeatureDefaults::new, "cwsm_feature_defaults");
        if (data.revision >= 2) return;
        GameRules rules = server.m_129783_().m_46469_();
        if (data.revision < 1)
        {
            for (GameRules.Key<GameRules.BooleanValue> rule : FeatureSettings.RULES) if (rule != FeatureSettings.EYE_CLUSTERS && rule != FeatureSettings.BEAM_ESCAPE) rules.m_46170_(rule).m_46246_(true, server);
            rules.m_46170_(FeatureLab.TRANSFORMATION).m_46246_(false, server);
            FeatureConfig.ALLOW_HALLUCINATIONS.set(true);
            FeatureConfig.FAKE_ITEMS.set(true);
            FeatureConfig.ITEM_DAMAGE.set(true);
            FeatureConfig.SERVER.save();
        }
        rules.m_46170_(FeatureSettings.EYE_CLUSTERS).m_46246_(false, server);
        rules.m_46170_(FeatureSettings.BEAM_ESCAPE).m_46246_(false, server);
        data.revision = 2;
        // Marks the data dirty so revision 2 is written at the next save; without this, the
        // migration would run again on the next start.
        data.m_77762_();
    }
}
