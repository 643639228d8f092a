/*
 * Runs client-side hallucinations driven by a state record from the server. receive keeps a record
 * only when it names the local player and the current dimension. tick, once per client tick, eases
 * a strength value toward the scaled severity and uses it to schedule positional sounds and
 * short-lived ghost mobs, which are built only on the client and drawn by render. A phantom item
 * can also be drawn over one empty inventory slot, and touching it reports back through a Touch
 * packet. All state is static and is reset by clear.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureMath;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import nonamecrackers2.witherstormmod.common.init.WitherStormModSoundEvents;

public final class Hallucinations {
    /**
     * One shared generator picks the sound choices, positions, pitches, ghost types and the random
     * parts of both intervals.
     */
    private static final Random random = new Random();
    /**
     * Indexed with Math.floorMod(state.item(), 4), so any int, negative ones included, picks one
     * of these four stacks.
     */
    private static final ItemStack[] ITEMS = {
        new ItemStack(Items.f_42415_), new ItemStack(Items.f_42436_),
        new ItemStack(Items.f_42584_), new ItemStack(Items.f_42747_)
    };
    /**
     * Live ghosts; a ghost with disappear at -1 is still visible and can be hit, otherwise it is
     * fading out.
     */
    private static final List<Ghost> ghosts = new ArrayList<>(2);
    /**
     * Sounds started by sound(), kept so stopSounds can cut them off; sound() starts no more than
     * two at once.
     */
    private static final List<SoundInstance> sounds = new ArrayList<>(2);

    /**
     * Last accepted server record; clearItem replaces it with a copy whose item fields are
     * emptied.
     */
    private static FeatureNetwork.State state;
    /**
     * Level that state belongs to; tick clears everything while this differs from the current
     * level, and only receive sets it.
     */
    private static ClientLevel world;
    /**
     * Counts unpaused, active ticks since the last clear; ghost ages, fade timing, both schedules
     * and the vignette breathing all use it.
     */
    private static int clock;
    /**
     * Clock values before which no sound or ghost is attempted; clear resets them so the first try
     * waits at least 400 or 600 ticks.
     */
    private static int nextSound = 400;
    private static int nextMob = 600;
    /**
     * Level game time of the last accepted record, compared against the 220 tick staleness limit.
     */
    private static long lastUpdate;
    /**
     * Eased value that follows the target by at most 0.025 per tick.
     */
    private static float strength;

    private Hallucinations() {
    }

    /**
     * Records that do not match the local player id and the current level's dimension are dropped
     * without touching any state.
     */
    public static void receive(FeatureNetwork.State incoming) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null
                || !mc.f_91074_.m_20148_().equals(incoming.player())
                || !mc.f_91073_.m_46472_().m_135782_().equals(incoming.dimension())) {
            return;
        }
        // A new level object means the old ghosts, sounds and schedules are stale, so everything
        // is reset before the record is stored.
        if (world != mc.f_91073_) {
            clear();
            world = mc.f_91073_;
        }
        state = incoming;
        lastUpdate = mc.f_91073_.m_46467_();
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Any case where the player should not see effects wipes all state, including the stored
        // record, so a new packet is needed afterwards.
        if (mc.f_91074_ == null || mc.f_91073_ == null || world != mc.f_91073_
                || !mc.f_91074_.m_6084_() || mc.f_91074_.m_7500_()
                || mc.f_91074_.m_5833_()) {
            clear();
            return;
        }
        // While paused only the sounds stop; the clock, ghosts and schedules are kept as they are.
        if (mc.m_91104_()) {
            stopSounds();
            return;
        }

        clock++;
        // The server state counts as stale once it has not been refreshed for 220 ticks
        boolean active = state != null && state.enabled()
                && mc.f_91073_.m_46467_() - lastUpdate < 220L;
        float target = active && !state.curing()
                ? state.severity() * FeatureConfig.INTENSITY.get().floatValue()
                : 0F;
        // The change is clamped to ±0.025 per tick, so going from 0 to a target of 1 takes 40
        // ticks, and a drop back takes as long.
        strength += Math.max(-0.025F, Math.min(0.025F, target - strength));
        // Snaps tiny leftovers to zero, so the strength tests below see exactly 0 once the
        // ramp-down ends.
        if (strength < 0.001F) {
            strength = 0F;
        }
        // Inactive or curing: each visible ghost starts its 6-tick fade now, and removeIf drops it
        // once those ticks have passed.
        if (!active || state.curing()) {
            for (Ghost ghost : ghosts) {
                if (ghost.disappear < 0) {
                    ghost.disappear = clock;
                }
            }
            stopSounds();
        }
        // Turning mobs off or intensity to zero removes ghosts at once, with no fade.
        if (!FeatureConfig.MOBS.get() || FeatureConfig.INTENSITY.get() == 0D) {
            ghosts.clear();
        }
        // A ghost also goes once its age exceeds the configured lifetime, whether or not it was
        // hit.
        ghosts.removeIf(g -> clock - g.born > FeatureParameter.LOCAL_GHOST_LIFETIME.get()
                || g.disappear >= 0 && clock - g.disappear >= 6);
        // Finished sounds leave the list, freeing room under sound()'s limit of two.
        sounds.removeIf(sound -> !mc.m_91106_().m_120403_(sound));
        if (!FeatureConfig.SOUNDS.get()) {
            stopSounds();
        }
        // The schedule advances even while sounds are off in the config. Example at strength 1 and
        // interval parameter 100: (1000 - 650 + 0..499) gives the next try 350 to 849 ticks later.
        if (active && !state.curing() && strength > 0.04F && clock >= nextSound) {
            if (FeatureConfig.SOUNDS.get()) {
                sound(mc);
            }
            nextSound = clock + (int) ((1000F - 650F * strength + random.nextInt(500))
                    * FeatureParameter.LOCAL_SOUND_INTERVAL.get() / 100F);
        }
        // Ghosts need strength 0.3 or more and no open screen. Example at strength 0.5 and
        // parameter 100: (900 - 225 + 0..399) gives 675 to 1074 ticks.
        if (active && !state.curing() && strength >= 0.3F && clock >= nextMob && mc.f_91080_ == null) {
            if (FeatureConfig.MOBS.get() && ghosts.size() < FeatureParameter.LOCAL_GHOST_LIMIT.get()) {
                spawn(mc);
            }
            nextMob = clock + (int) ((900F - 450F * strength + random.nextInt(400))
                    * FeatureParameter.LOCAL_MOB_INTERVAL.get() / 100F);
        }
        // Once a real item fills the phantom's slot, the phantom is dropped from the stored state.
        if (active && state.slot() >= 0
                && !mc.f_91074_.m_150109_().m_8020_(state.slot()).m_41619_()) {
            clearItem();
        }
    }

    /**
     * Half the rolls (0 and 1) pick the first event at volume 0.18; rolls 2 and 3 each pick one of
     * the other two at 0.3.
     */
    private static void sound(Minecraft mc) {
        if (sounds.size() >= 2 || FeatureConfig.VOLUME.get() <= 0D) {
            return;
        }
        int choice = random.nextInt(4);
        SoundEvent event;
        float volume;
        if (choice <= 1) {
            event = WitherStormModSoundEvents.WITHER_STORM_GROWL.get();
            volume = 0.18F;
        } else if (choice == 2) {
            event = SoundEvents.f_11837_;
            volume = 0.3F;
        } else {
            event = SoundEvents.f_11899_;
            volume = 0.3F;
        }
        // Placed up to 3 blocks away on each horizontal axis and 1 block up, with pitch drawn from
        // 0.62 to 0.86.
        Vec3 pos = mc.f_91074_.m_20182_().m_82520_(random.nextDouble() * 6 - 3, 1,
                random.nextDouble() * 6 - 3);
        SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.HOSTILE,
                volume * FeatureConfig.VOLUME.get().floatValue(),
                0.62F + random.nextFloat() * 0.24F, RandomSource.m_216335_(random.nextLong()),
                pos.f_82479_, pos.f_82480_, pos.f_82481_);
        sounds.add(sound);
        mc.m_91106_().m_120367_(sound);
    }

    private static void spawn(Minecraft mc) {
        // Up to five tries on a ring 7 to 14 blocks around the player; a failed check skips to the
        // next try, and after five failures nothing spawns.
        for (int attempt = 0; attempt < 5; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2D;
            double distance = 7D + random.nextDouble() * 7D;
            Vec3 base = mc.f_91074_.m_20182_().m_82520_(Math.cos(angle) * distance, 0D,
                    Math.sin(angle) * distance);
            if (!mc.f_91073_.m_46805_(BlockPos.m_274446_(base))) {
                continue;
            }
            // Casts down from 4 above to 7 below the ring point to find ground the ghost can stand
            // on.
            BlockHitResult ground = mc.f_91073_.m_45547_(new ClipContext(
                    base.m_82520_(0D, 4D, 0D), base.m_82520_(0D, -7D, 0D), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, mc.f_91074_));
            if (ground.m_6662_() != HitResult.Type.BLOCK) {
                continue;
            }
            // Lifted 0.02 so the feet sit just above the hit surface.
            Vec3 feet = ground.m_82450_().m_82520_(0D, 0.02D, 0D);
            // The block above the feet must have no collision shape
            if (!mc.f_91073_.m_8055_(BlockPos.m_274446_(feet.m_82520_(0D, 1D, 0D)))
                    .m_60812_(mc.f_91073_, BlockPos.m_274446_(feet.m_82520_(0D, 1D, 0D)))
                    .m_83281_()) {
                continue;
            }

            LivingEntity entity = switch (random.nextInt(3)) {
                case 0 -> EntityType.f_20558_.m_20615_(mc.f_91073_);
                case 1 -> EntityType.f_20501_.m_20615_(mc.f_91073_);
                default -> EntityType.f_20566_.m_20615_(mc.f_91073_);
            };
            // A type that fails to build ends the whole spawn, without further tries.
            if (entity == null) {
                return;
            }
            entity.m_146884_(feet);
            // Previous position matches the current one, so interpolated rendering does not slide
            // the ghost in from elsewhere.
            entity.f_19854_ = feet.f_82479_;
            entity.f_19855_ = feet.f_82480_;
            entity.f_19856_ = feet.f_82481_;
            // Turn the mob to face the player
            entity.m_146922_(-(float) Math.toDegrees(Math.atan2(mc.f_91074_.m_20185_() - feet.f_82479_,
                    mc.f_91074_.m_20189_() - feet.f_82481_)));
            // Copies the yaw into the previous and paired rotation fields so the body and head
            // render facing the same way with no easing.
            entity.f_19859_ = entity.m_146908_();
            entity.f_20883_ = entity.f_20884_ = entity.m_146908_();
            entity.f_20885_ = entity.f_20886_ = entity.m_146908_();
            entity.m_20225_(true);
            entity.m_20242_(true);
            ghosts.add(new Ghost(entity, clock));
            return;
        }
    }

    /**
     * Ghosts are never added to the level, so they are drawn here by hand, each translated
     * relative to the camera.
     */
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || !FeatureConfig.MOBS.get()
                || mc.f_91066_.f_92062_ || ghosts.isEmpty()) {
            return;
        }
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Vec3 camera = event.getCamera().m_90583_();
        for (Ghost ghost : ghosts) {
            if (!event.getFrustum().m_113029_(ghost.entity.m_20191_())) {
                continue;
            }
            LivingEntity entity = ghost.entity;
            // The tick counter is set to the ghost's age so its animation follows the feature
            // clock.
            entity.f_19797_ = clock - ghost.born;
            stack.m_85836_();
            stack.m_85837_(entity.m_20185_() - camera.f_82479_, entity.m_20186_() - camera.f_82480_,
                    entity.m_20189_() - camera.f_82481_);
            // Scale grows over 8 ticks after birth and shrinks over 6 after disappear. The 0.001
            // floor keeps the scale from reaching zero.
            float open = FeatureMath.smooth(0F, 8F, clock - ghost.born + event.getPartialTick());
            float done = ghost.disappear < 0 ? 1F : 1F - FeatureMath.smooth(0F, 6F,
                    clock - ghost.disappear + event.getPartialTick());
            float scale = Math.max(0.001F, open * done);
            stack.m_85841_(scale, scale, scale);
            renderMob(entity, event.getPartialTick(), stack, buffers,
                    LevelRenderer.m_109541_(mc.f_91073_, entity.m_20183_()));
            stack.m_85849_();
        }
        // Flushes the batched buffers once, after all ghosts are queued.
        buffers.m_109911_();
    }

    /**
     * Generic in T so the renderer fetched for this entity's type can be passed the entity.
     */
    private static <T extends LivingEntity> void renderMob(T entity, float partialTicks,
            PoseStack stack, MultiBufferSource buffers, int light) {
        Minecraft.m_91087_().m_91290_().m_114382_(entity)
                .m_7392_(entity, entity.m_146908_(), partialTicks, stack, buffers, light);
    }

    /**
     * Returns true when the attack hits a visible ghost, which then starts fading. The ray runs
     * along the look vector for the reach length, and distance is cut to any nearer crosshair or
     * block hit, so a ghost behind a wall or the targeted thing is not hit; the nearest box, grown
     * by 0.1, wins.
     */
    public static boolean attackGhost() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || !FeatureConfig.MOBS.get()) {
            return false;
        }
        Vec3 eye = mc.f_91074_.m_146892_();
        Vec3 end = eye.m_82549_(mc.f_91074_.m_20252_(1F).m_82490_(mc.f_91074_.getEntityReach()));
        double distance = eye.m_82557_(end);
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() != HitResult.Type.MISS) {
            distance = Math.min(distance, eye.m_82557_(mc.f_91077_.m_82450_()));
        }
        BlockHitResult block = mc.f_91073_.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.f_91074_));
        if (block.m_6662_() != HitResult.Type.MISS) {
            distance = Math.min(distance, eye.m_82557_(block.m_82450_()));
        }

        Ghost nearest = null;
        for (Ghost ghost : ghosts) {
            if (ghost.disappear >= 0) {
                continue;
            }
            Optional<Vec3> hit = ghost.entity.m_20191_().m_82400_(0.1D).m_82371_(eye, end);
            if (hit.isPresent() && eye.m_82557_(hit.get()) < distance) {
                distance = eye.m_82557_(hit.get());
                nearest = ghost;
            }
        }
        if (nearest == null) {
            return false;
        }
        nearest.disappear = clock;
        return true;
    }

    /**
     * Example at 1920x1080: size is max(16, 1080 / 7) = 154. Alpha peaks at 75, scaled by the
     * smoothstep of strength between 0.6 and 1 and by a 0.94 to 1 breathing factor.
     */
    public static void vignette(GuiGraphics graphics) {
        Minecraft mc = Minecraft.m_91087_();
        if (!FeatureConfig.VIGNETTE.get() || mc.f_91066_.f_92062_ || strength < 0.6F) {
            return;
        }
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        int size = Math.max(16, Math.min(width, height) / 7);
        float breath = 0.94F + 0.06F * (float) Math.sin(clock * 0.025F);
        int alpha = (int) (75F * FeatureMath.smooth(0.6F, 1F, strength) * breath);
        int color = alpha << 24 | 0x160C24;
        graphics.m_280024_(0, 0, width, size, color, 0x160C24);
        graphics.m_280024_(0, height - size, width, height, 0x160C24, color);
        // Side strips fade with the square of the distance from the edge; halfway in, a column
        // gets a quarter of the alpha.
        for (int i = 0; i < size; i++) {
            int edge = (int) (alpha * (1F - (float) i / size) * (1F - (float) i / size));
            int sideColor = edge << 24 | 0x160C24;
            graphics.m_280509_(i, size, i + 1, height - size, sideColor);
            graphics.m_280509_(width - i - 1, size, width - i, height - size, sideColor);
        }
    }

    /**
     * Returns the phantom slot index, 0 to 35, or -1 when any gate fails, including expiry, a
     * stale record or a filled slot; the rendering and touch methods all go through this check.
     */
    public static int phantomSlot() {
        Minecraft mc = Minecraft.m_91087_();
        // The phantom item is only shown over an empty slot of the main inventory
        if (state == null || !state.enabled() || state.curing()
                || !FeatureConfig.INVENTORY.get() || FeatureConfig.INTENSITY.get() == 0D
                || state.token() == 0L || state.slot() < 0 || state.slot() >= 36
                || mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_6084_()
                || mc.f_91074_.m_7500_() || mc.f_91074_.m_5833_()
                || mc.f_91073_.m_46467_() >= state.expires()
                || mc.f_91073_.m_46467_() - lastUpdate >= 220L
                || !mc.f_91074_.m_150109_().m_8020_(state.slot()).m_41619_()) {
            return -1;
        }
        return state.slot();
    }

    public static void renderSlot(GuiGraphics graphics, Slot slot) {
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof InventoryScreen) || slot.f_40218_ != mc.f_91074_.m_150109_()
                || slot.m_150661_() != phantomSlot()) {
            return;
        }
        // Draws the fake stack at the slot's own coordinates; only the player's own inventory in
        // the inventory screen qualifies.
        graphics.m_280480_(ITEMS[Math.floorMod(state.item(), ITEMS.length)],
                slot.f_40220_, slot.f_40221_);
    }

    public static void hotbar(GuiGraphics graphics) {
        int slot = phantomSlot();
        Minecraft mc = Minecraft.m_91087_();
        if (slot < 0 || slot >= 9 || mc.f_91066_.f_92062_
                || mc.m_91288_() != mc.f_91074_) {
            return;
        }
        // Hotbar slots 0 to 8 step 20 pixels from 88 left of centre; on a 400 wide screen slot 2
        // is drawn at x = 200 - 88 + 40 = 152.
        graphics.m_280480_(ITEMS[Math.floorMod(state.item(), ITEMS.length)],
                graphics.m_280182_() / 2 - 88 + slot * 20, graphics.m_280206_() - 19);
    }

    /**
     * Returns true when the clicked slot holds the phantom, so the caller can treat the click as
     * used.
     */
    public static boolean touchSlot(Slot slot) {
        Minecraft mc = Minecraft.m_91087_();
        if (slot == null || !(mc.f_91080_ instanceof InventoryScreen) || mc.f_91074_ == null
                || slot.f_40218_ != mc.f_91074_.m_150109_()
                || slot.m_150661_() != phantomSlot()) {
            return false;
        }
        touch();
        return true;
    }

    /**
     * Matches only when the phantom's index equals the inventory field compared here.
     */
    public static boolean touchHotbar() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || phantomSlot() != mc.f_91074_.m_150109_().f_35977_) {
            return false;
        }
        touch();
        return true;
    }

    /**
     * The packet is built before clearItem, which zeroes the token and sets the slot to -1.
     */
    private static void touch() {
        FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.Touch(state.token(), state.slot()));
        clearItem();
    }

    /**
     * Keeps the other fields but blanks the item fields, so phantomSlot returns -1 from then on.
     */
    private static void clearItem() {
        if (state != null) {
            state = new FeatureNetwork.State(state.player(), state.dimension(), state.enabled(),
                    state.curing(), state.severity(), 0L, -1, 0L, 0);
        }
    }

    private static void stopSounds() {
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        for (SoundInstance sound : sounds) {
            manager.m_120399_(sound);
        }
        sounds.clear();
    }

    public static void clear() {
        stopSounds();
        ghosts.clear();
        state = null;
        world = null;
        strength = 0F;
        clock = 0;
        nextSound = 400;
        nextMob = 600;
    }

    /**
     * A client-only mob with its birth tick and its fade start, which stays -1 while it is still
     * visible.
     */
    private static final class Ghost {
        final LivingEntity entity;
        final int born;
        int disappear = -1;

        Ghost(LivingEntity entity, int born) {
            this.entity = entity;
            this.born = born;
        }
    }
}
