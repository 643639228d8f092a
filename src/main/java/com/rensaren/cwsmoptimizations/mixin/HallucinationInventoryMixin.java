/*
 * Hooks the container screen so that Hallucinations can draw over each slot after its normal
 * render and can swallow clicks on a slot.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.feature.Hallucinations;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class HallucinationInventoryMixin {
    @Inject(method = "renderSlot", at = @At("TAIL"))
    private void cwsm$fakeItem(final GuiGraphics gui, final Slot slot, final CallbackInfo ci) {
        // Runs at TAIL, so this drawing lands on top of the slot's own rendering.
        Hallucinations.renderSlot(gui, slot);
    }

    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void cwsm$touch(final Slot slot, final int index, final int button, final ClickType type, final CallbackInfo ci) {
        // When touchSlot returns true, the click is cancelled at HEAD and the body of the original
        // slotClicked does not run.
        if (Hallucinations.touchSlot(slot)) ci.cancel();
    }
}
