/*
 * Replaces the result of WorldUtil.isInAnOpenArea with a heightmap test over a 10 by 10 block
 * square of columns centred near the entity. The test only runs when every chunk that square
 * touches is loaded; otherwise the hook returns without a value and the original method runs. The
 * entity counts as in the open when its y is at least the world-surface height of any one column
 * minus 10.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import nonamecrackers2.witherstormmod.common.util.WorldUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WorldUtil.class, remap = false)
public abstract class OpenAreaQueryMixin
{
    @Inject(method = "isInAnOpenArea", at = @At("HEAD"), cancellable = true)
    private static void cwsm$anyOpenColumn(Entity entity, CallbackInfoReturnable<Boolean> ci)
    {
        Level level = entity.m_9236_();
        int x = entity.m_146903_();
        int z = entity.m_146907_();
        // Leave the original check in charge when any needed chunk is not loaded
        for (int cx = x - 5 >> 4; cx <= x + 4 >> 4; ++cx)
            for (int cz = z - 5 >> 4; cz <= z + 4 >> 4; ++cz)
                if (!level.m_7232_(cx, cz))
                    return;
        double y = entity.m_20186_();
        for (int dx = -5; dx < 5; ++dx)
            for (int dz = -5; dz < 5; ++dz)
                if (y >= level.m_6924_(Heightmap.Types.WORLD_SURFACE, x + dx, z + dz) - 10.0D)
                {
                    ci.setReturnValue(true);
                    return;
                }
        // Reached only when no column in the square passed the test.
        ci.setReturnValue(false);
    }
}
