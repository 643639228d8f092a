/*
 * Wires the client side of the feature set into Forge events. The static initializer points each
 * FeatureNetwork receiver at the client handler for that packet. The subscribers forward ticks,
 * world rendering, HUD drawing and input to the visual features, and leaving entities drop their
 * per-entity eye and beam data. Session state is wiped on logout, and the level-bound subset is
 * wiped on player clone. It also adds two buttons to the storm mod's config home screen and, once
 * per level object, runs the arrival readiness check.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.client.StableSkyColor;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

@Mod.EventBusSubscriber(modid = "cwsmoptimizations", value = Dist.CLIENT)
public final class FeatureClientEvents {
    /**
     * The level whose readiness was already settled; a different level object re-arms the check,
     * and null means none.
     */
    private static ClientLevel readyLevel;

    public static final String YOUTUBE_URL = "https://www.youtube.com/@SampleCreator";

    static {
        FeatureNetwork.eyeReceiver = ClientEyeAbsorption::receive;
        FeatureNetwork.beamReceiver = BeamEscapeVisuals::receive;
        FeatureNetwork.parameterResultReceiver = FeatureLabScreen::result;
        FeatureNetwork.parametersReceiver = FeatureLabScreen::parameters;
        FeatureNetwork.shatterReceiver = PortalShards::receive;
        FeatureNetwork.portalReceiver = PortalTentacles::receive;
        FeatureNetwork.policyReceiver = VisualFeaturePolicy::receive;
        FeatureNetwork.optionsReceiver = FeatureLabScreen::receive;
        FeatureNetwork.stateReceiver = Hallucinations::receive;
        FeatureNetwork.transitionReceiver = TransformationVisuals::receive;
    }

    private static void portalReady() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            readyLevel = null;
            return;
        }
        // Waits until the player and connection exist, the m_91265_ result is null, no
        // level-loading screen is showing and m_46805_ passes for the player's block position;
        // until then every tick retries.
        if (minecraft.f_91073_ == readyLevel
            || minecraft.f_91074_ == null
            || minecraft.m_91403_() == null
            || minecraft.m_91265_() != null
            || minecraft.f_91080_ instanceof ReceivingLevelScreen
            || !minecraft.f_91073_.m_46805_(minecraft.f_91074_.m_20183_())) {
            return;
        }
        // Without the server channel, readyLevel stays unset, so the check repeats every tick.
        if (FeatureNetwork.CHANNEL.isRemotePresent(minecraft.m_91403_().m_104910_())) {
            readyLevel = minecraft.f_91073_;
            // The arrival packet is sent only when the dimension key is Level.f_46429_, but
            // readiness is recorded for any level.
            if (minecraft.f_91073_.m_46472_() == Level.f_46429_) FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.PortalArrivalReady());
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        // Acts only when m_5776_ holds; eye data is keyed by m_20148_ and beam states by the storm
        // itself.
        if (event.getLevel().m_5776_()) {
            ClientEyeAbsorption.forget(event.getEntity().m_20148_());
            if (event.getEntity() instanceof WitherStormEntity storm) DynamicTractorBeam.forget(storm);
        }
    }

    @SubscribeEvent
    public static void settings(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // The target screen is matched by its class name string, so no type from that screen is
        // needed here.
        if (!screen.getClass().getName().equals("nonamecrackers2.witherstormmod.client.gui.WitherStormModConfigHomeScreen")) return;
        StormHomeLayout.addChannel(event, button -> openYouTube(screen));
        // Placed at the top right: a width of 400 gives x 290, and narrow screens keep x at 30.
        event.addListener(Button.m_253074_(Component.m_237113_("Feature Lab"), button -> Minecraft.m_91087_().m_91152_(new FeatureLabScreen(screen)))
            .m_252987_(Math.max(30, screen.f_96543_ - 110), 5, 105, 20).m_253136_());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // END phase only, so each feature ticks once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        portalReady();
        BeamEscapeVisuals.tick();
        TransformationVisuals.tick();
        Hallucinations.tick();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears every cached feature state, including parameters and lab data; readyLevel resets
        // on its own once the level becomes null.
        StableSkyColor.clear();
        DynamicTractorBeam.clear();
        FeatureLabScreen.clear();
        FeatureParameter.clear();
        BeamEscapeVisuals.clear();
        Hallucinations.clear();
        TransformationVisuals.clear();
        VisualFeaturePolicy.clear();
    }

    @SubscribeEvent
    public static void clonePlayer(ClientPlayerNetworkEvent.Clone event) {
        // Clone keeps lab data, parameters and sky color but resets level-bound visuals and
        // re-arms the arrival check.
        readyLevel = null;
        DynamicTractorBeam.clear();
        BeamEscapeVisuals.clear();
        Hallucinations.clear();
        TransformationVisuals.clear();
        VisualFeaturePolicy.clear();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            Hallucinations.render(event);
            PortalTentacles.render(event);
            PortalShards.render(event);
        }
    }

    @SubscribeEvent
    public static void overlay(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) Hallucinations.hotbar(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void gui(RenderGuiEvent.Pre event) {
        if (Minecraft.m_91087_().f_91080_ == null) Hallucinations.vignette(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        // A ghost hit cancels the attack with a swing; otherwise any interaction consumed by
        // touchHotbar is cancelled without a swing.
        if (event.isAttack() && Hallucinations.attackGhost()) {
            event.setCanceled(true);
            event.setSwingHand(true);
        } else if (Hallucinations.touchHotbar()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only presses with no screen open count; the touchHotbar result is ignored because key
        // events are not cancelled here.
        if (minecraft.f_91080_ != null || event.getAction() != org.lwjgl.glfw.GLFW.GLFW_PRESS) return;
        if (minecraft.f_91066_.f_92094_.m_90832_(event.getKey(), event.getScanCode())) Hallucinations.touchHotbar();
    }

    @SubscribeEvent
    public static void screenKey(ScreenEvent.KeyPressed.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        int slot = Hallucinations.phantomSlot();
        if (!(event.getScreen() instanceof InventoryScreen screen) || slot < 0) return;
        // Phantom slots 9 and above are ignored; the hotbar binding for that index must match and
        // the cursor must be over some slot.
        if (slot < 9 && minecraft.f_91066_.f_92056_[slot].m_90832_(event.getKeyCode(), event.getScanCode()) && screen.getSlotUnderMouse() != null) {
            // Finds the menu slot backed by the player's own inventory at that index, and passes
            // null when none matches.
            Hallucinations.touchSlot(minecraft.f_91074_.f_36095_.f_38839_.stream()
                .filter(candidate -> candidate.f_40218_ == minecraft.f_91074_.m_150109_() && candidate.m_150661_() == slot)
                .findFirst().orElse(null));
            event.setCanceled(true);
        }
    }

    private static void openYouTube(Screen previous) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The previous screen returns whether or not the link was accepted.
        minecraft.m_91152_(new ConfirmLinkScreen(accepted -> {
            if (accepted) Util.m_137581_().m_137646_(YOUTUBE_URL);
            minecraft.m_91152_(previous);
        }, YOUTUBE_URL, true));
    }

    private FeatureClientEvents() {
    }

}
