/*
 * Adds a lazily built index to each chunk section, recording which of its 4096 cells hold
 * Blocks.f_50142_. cwsm$firstPortalX uses the index to find the lowest x holding that block within
 * an x range of one row. setBlockState updates an index that is already built. read and
 * recalcBlockCounts discard the index so the next query rescans. All coordinates are
 * section-local, 0 to 15.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.PortalSectionAccess;

import java.util.BitSet;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunkSection.class)
public abstract class PortalSectionMixin implements PortalSectionAccess
{
    /**
     * Null both before the first build and after a build that found no such block.
     */
    @Unique private BitSet cwsm$portals;
    @Unique private boolean cwsm$portalIndexReady;

    @Override
    public int cwsm$firstPortalX(int minX, int maxX, int y, int z)
    {
        LevelChunkSection self = (LevelChunkSection) (Object) this;
        // Build the portal index lazily; sections without portals keep a null set
        if (!cwsm$portalIndexReady)
        {
            cwsm$portals = null;
            // The section-wide predicate check runs first, so a section reporting false skips the
            // 4096-cell scan and keeps a null set.
            if (self.m_63002_(state -> state.m_60713_(Blocks.f_50142_)))
            {
                cwsm$portals = new BitSet(4096);
                for (int ly = 0; ly < 16; ly++)
                    for (int lz = 0; lz < 16; lz++)
                        for (int lx = 0; lx < 16; lx++)
                            if (self.m_62982_(lx, ly, lz).m_60713_(Blocks.f_50142_))
                                cwsm$portals.set(ly << 8 | lz << 4 | lx);
            }
            cwsm$portalIndexReady = true;
        }
        if (cwsm$portals == null)
            return -1;
        int row = y << 8 | z << 4;
        // nextSetBit may land beyond this row or past maxX. Example: y=2, z=1 gives row 528; with
        // bit 531 set and minX 0, the result is 3, but only if maxX is at least 3.
        int bit = cwsm$portals.nextSetBit(row + minX);
        return bit >= 0 && bit <= row + maxX ? bit - row : -1;
    }

    @Inject(method = "setBlockState(IIILnet/minecraft/world/level/block/state/BlockState;Z)Lnet/minecraft/world/level/block/state/BlockState;",
            at = @At("RETURN"))
    private void cwsm$changed(int x, int y, int z, BlockState state, boolean lock,
                              CallbackInfoReturnable<BlockState> ci)
    {
        // An unbuilt index is left alone because the next query scans fresh. Otherwise only
        // changes where the new or the replaced state (the return value) is the tracked block can
        // alter a bit.
        if (!cwsm$portalIndexReady
                || !state.m_60713_(Blocks.f_50142_) && !ci.getReturnValue().m_60713_(Blocks.f_50142_))
            return;
        // A section whose scan found none holds a null set, so the first placement allocates it.
        if (cwsm$portals == null)
            cwsm$portals = new BitSet(4096);
        // Passing the boolean also clears the bit when the tracked block is replaced by something
        // else.
        cwsm$portals.set(y << 8 | z << 4 | x, state.m_60713_(Blocks.f_50142_));
    }

    @Inject(method = {"read", "recalcBlockCounts"}, at = @At("RETURN"))
    private void cwsm$reload(CallbackInfo ci)
    {
        // Both fields are reset so the next cwsm$firstPortalX call rebuilds from the section's
        // current contents.
        cwsm$portalIndexReady = false;
        cwsm$portals = null;
    }
}
