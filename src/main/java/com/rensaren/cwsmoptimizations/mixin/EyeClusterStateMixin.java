/*
 * Adds per-cluster state for the eye fade: the fade strength, distance offset and position the
 * cluster had before the eye took over, plus the id of the storm doing it. beginEyeFade saves
 * these values once, and restoreEyeFade writes them back; each calls
 * EyeClusterAbsorption.synchronize when the storm id changes. While a fade is active, the saved
 * values are written into a compound tag on save and read back on load, so a reload during
 * absorption can still restore the cluster.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.EyeClusterAbsorption;
import com.rensaren.cwsmoptimizations.feature.EyeClusterState;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BlockClusterEntity.class, remap = false)
public abstract class EyeClusterStateMixin implements EyeClusterState {
    @Unique private boolean cwsm$eyeFade;
    @Unique private float cwsm$fadeStrength;
    @Unique private int cwsm$fadeOffset;
    /**
     * -1 means no storm; both restoreEyeFade and load reset it to this value.
     */
    @Unique private int cwsm$eyeStormId = -1;
    @Unique private BlockPos cwsm$fadePos;
    /**
     * Kept apart from whether cwsm$fadePos is non-null, because the saved position may itself have
     * been null.
     */
    @Unique private boolean cwsm$hasSavedPoint;

    @Override
    public int cwsm$eyeStormId() {
        return this.cwsm$eyeStormId;
    }

    @Override
    public void cwsm$beginEyeFade(final int stormId) {
        final BlockClusterEntity self = (BlockClusterEntity) (Object) this;
        // Saves only on the first call of a fade, so repeated calls on every pull do not overwrite
        // the originals with the eye values.
        if (!this.cwsm$eyeFade) {
            this.cwsm$fadeStrength = self.getFadeStrength();
            this.cwsm$fadeOffset = self.getFadeDistanceOffset();
            this.cwsm$fadePos = self.getFadePos();
            this.cwsm$hasSavedPoint = true;
            this.cwsm$eyeFade = true;
        }
        // Syncs only when the id changes, so repeated calls from the same storm do nothing here; a
        // switch from one storm to another resyncs with the new id without saving again.
        if (this.cwsm$eyeStormId != stormId) {
            this.cwsm$eyeStormId = stormId;
            EyeClusterAbsorption.synchronize(self, stormId);
        }
    }

    @Override
    public void cwsm$restoreEyeFade() {
        if (!this.cwsm$eyeFade) return;
        final BlockClusterEntity self = (BlockClusterEntity) (Object) this;
        self.setFadeStrength(this.cwsm$fadeStrength);
        self.setFadeDistanceOffset(this.cwsm$fadeOffset);
        // The position is written back only when one was saved; otherwise the current position is
        // kept.
        if (this.cwsm$hasSavedPoint) self.setFadePos(this.cwsm$fadePos);
        this.cwsm$eyeFade = false;
        this.cwsm$eyeStormId = -1;
        this.cwsm$hasSavedPoint = false;
        // Sends -1 so the change to no storm is passed on.
        EyeClusterAbsorption.synchronize(self, -1);
    }

    @Inject(method = {"addAdditionalSaveData", "m_7380_"}, at = @At("TAIL"), require = 1)
    private void cwsm$save(final CompoundTag tag, final CallbackInfo ci) {
        // Nothing is written while no fade is active, so the tag gains no entry.
        if (!this.cwsm$eyeFade) return;
        final CompoundTag saved = new CompoundTag();
        saved.m_128350_("Strength", this.cwsm$fadeStrength);
        saved.m_128405_("Offset", this.cwsm$fadeOffset);
        if (this.cwsm$hasSavedPoint) {
            saved.m_128379_("HasSavedPoint", true);
            // A null saved position leaves out Point but keeps HasSavedPoint true, so after load
            // the restore sets the position back to null.
            if (this.cwsm$fadePos != null) saved.m_128356_("Point", this.cwsm$fadePos.m_121878_());
        }
        tag.m_128365_("cwsmOriginalClusterFade", saved);
    }

    @Inject(method = {"readAdditionalSaveData", "m_7378_"}, at = @At("TAIL"), require = 1)
    private void cwsm$load(final CompoundTag tag, final CallbackInfo ci) {
        // 10 is the compound tag type id
        this.cwsm$eyeFade = tag.m_128425_("cwsmOriginalClusterFade", 10);
        // The storm id is not saved, so after load it is -1; the next beginEyeFade then sees a
        // different id and calls synchronize.
        this.cwsm$eyeStormId = -1;
        this.cwsm$hasSavedPoint = false;
        // Because eyeFade is already true from the tag, the next beginEyeFade keeps the loaded
        // originals instead of saving the current eye values.
        if (!this.cwsm$eyeFade) return;
        final CompoundTag saved = tag.m_128469_("cwsmOriginalClusterFade");
        this.cwsm$fadeStrength = saved.m_128457_("Strength");
        this.cwsm$fadeOffset = saved.m_128451_("Offset");
        this.cwsm$hasSavedPoint = saved.m_128471_("HasSavedPoint");
        this.cwsm$fadePos = saved.m_128441_("Point") ? BlockPos.m_122022_(saved.m_128454_("Point")) : null;
    }
}
