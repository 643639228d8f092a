/*
 * Sets up a Forge SimpleChannel and the message records sent over it. register() binds each record
 * type to a discriminator, a direction, an encoder, a decoder and a main-thread handler.
 * Server-bound messages are passed, with the sending player, to FeatureSettings, FeatureLab,
 * PortalAmbush or BeamEscape. Client-bound messages are forwarded to the public static receiver
 * fields, which start as no-ops and can be reassigned. Each decoder reads fields in the exact
 * order its encoder writes them and rejects out-of-range values with DecoderException; send()
 * writes only to players whose connection reports the channel.
 */
package com.rensaren.cwsmoptimizations.feature;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class FeatureNetwork {
    /**
     * Both sides report "25" as the protocol version, and the same accepts predicate checks the
     * client and the server versions.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("cwsmoptimizations", "feature_lab"),
            () -> "25", FeatureNetwork::accepts, FeatureNetwork::accepts);

    /**
     * Besides an exact "25" match, the absent and vanilla markers are accepted, so a peer without
     * this channel can still connect; send() then skips such players because present() is false
     * for them.
     */
    private static boolean accepts(String version) {
        return version.equals("25") || version.equals(NetworkRegistry.ABSENT)
                || version.equals(NetworkRegistry.ACCEPTVANILLA);
    }

    /**
     * Each receiver runs on the main thread through consumerMainThread; until one is reassigned,
     * its client-bound message is decoded and then dropped.
     */
    public static Consumer<State> stateReceiver = ignored -> {};
    public static Consumer<Transition> transitionReceiver = ignored -> {};
    public static Consumer<Options> optionsReceiver = ignored -> {};
    public static Consumer<Policy> policyReceiver = ignored -> {};
    public static Consumer<PortalStrike> portalReceiver = ignored -> {};
    public static Consumer<PortalShatter> shatterReceiver = ignored -> {};
    public static Consumer<Parameters> parametersReceiver = ignored -> {};
    public static Consumer<ParameterResult> parameterResultReceiver = ignored -> {};
    public static Consumer<BeamState> beamReceiver = ignored -> {};
    public static Consumer<EyeBinding> eyeReceiver = ignored -> {};

    /**
     * Discriminators here run from 0 to 16 with no repeats; both sides must register the same id,
     * class and field order, or decoding on the other side reads the wrong layout.
     */
    public static void register() {
        CHANNEL.messageBuilder(EyeBinding.class, 16, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130077_(m.cluster);
                    b.m_130085_(m.dimension);
                    b.writeInt(m.stormId);
                    b.writeByte(m.head);
                })
                .decoder(b -> {
                    UUID cluster = b.m_130259_();
                    ResourceLocation dimension = b.m_130281_();
                    // The wire field is stormId, read back as owner; for example owner 4 with head
                    // 2 passes, owner -1 with head 0 fails, and any owner below -1 fails.
                    int owner = b.readInt();
                    // head travels as a single byte, and readByte sign-extends it, so -1 survives
                    // the round trip.
                    int head = b.readByte();
                    // Owned clusters carry a head index 0..2; unowned ones (-1) must carry head -1.
                    if (owner < -1 || owner >= 0 && (head < 0 || head > 2) || owner < 0 && head != -1) throw new DecoderException("Invalid eye cluster owner/head");
                    return new EyeBinding(cluster, dimension, owner, head);
                })
                .consumerMainThread((m, c) -> eyeReceiver.accept(m))
                .add();

        CHANNEL.messageBuilder(BeamInput.class, 13, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    b.writeFloat(m.forward);
                    b.writeFloat(m.strafe);
                })
                .decoder(b -> new BeamInput(b.readFloat(), b.readFloat()))
                .consumerMainThread((m, c) -> {
                    // getSender() is null when the context has no player, and the message is then
                    // ignored; the same guard appears in every server-bound handler.
                    ServerPlayer p = c.get().getSender();
                    if (p != null) BeamEscape.input(p, m);
                })
                .add();

        CHANNEL.messageBuilder(BeamState.class, 14, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130077_(m.player);
                    b.m_130085_(m.dimension);
                    b.writeBoolean(m.active);
                })
                .decoder(b -> new BeamState(b.m_130259_(), b.m_130281_(), b.readBoolean()))
                .consumerMainThread((m, c) -> beamReceiver.accept(m))
                .add();

        // Carries no payload: the encoder writes nothing and the decoder reads nothing, so arrival
        // alone signals PortalAmbush.ready for the sender.
        CHANNEL.messageBuilder(PortalArrivalReady.class, 12, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {})
                .decoder(b -> new PortalArrivalReady())
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) PortalAmbush.ready(p);
                })
                .add();

        CHANNEL.messageBuilder(ParameterResult.class, 11, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130130_(m.id);
                    b.writeInt(m.value);
                    b.writeBoolean(m.accepted);
                })
                .decoder(b -> new ParameterResult(b.m_130242_(), b.readInt(), b.readBoolean()))
                .consumerMainThread((m, c) -> parameterResultReceiver.accept(m))
                .add();

        CHANNEL.messageBuilder(SetParameter.class, 9, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    b.m_130130_(m.id);
                    b.writeInt(m.value);
                })
                .decoder(b -> new SetParameter(b.m_130242_(), b.readInt()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) FeatureSettings.parameter(p, m);
                })
                .add();

        CHANNEL.messageBuilder(Parameters.class, 10, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.writeBoolean(m.operator);
                    // No length prefix is written, so values must hold exactly one entry per
                    // FeatureParameter constant, which is the count the decoder reads back.
                    for (int value : m.values) b.writeInt(value);
                })
                .decoder(b -> {
                    boolean operator = b.readBoolean();
                    // Slots are filled by ordinal in declaration order, and each value must pass
                    // that parameter's own valid check before it is kept.
                    int[] values = new int[FeatureParameter.values().length];
                    for (FeatureParameter parameter : FeatureParameter.values()) {
                        int value = b.readInt();
                        if (!parameter.valid(value)) throw new DecoderException("Invalid feature parameter");
                        values[parameter.ordinal()] = value;
                    }
                    return new Parameters(operator, values);
                })
                .consumerMainThread((m, c) -> parametersReceiver.accept(m))
                .add();

        // Only severity is adjusted on decode, passing through FeatureMath.clamp; every other
        // State field is taken as read.
        CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130077_(m.player);
                    b.m_130085_(m.dimension);
                    b.writeBoolean(m.enabled);
                    b.writeBoolean(m.curing);
                    b.writeFloat(m.severity);
                    b.writeLong(m.token);
                    b.writeInt(m.slot);
                    b.writeLong(m.expires);
                    b.writeInt(m.item);
                })
                .decoder(b -> new State(b.m_130259_(), b.m_130281_(), b.readBoolean(), b.readBoolean(),
                        FeatureMath.clamp(b.readFloat()), b.readLong(), b.readInt(), b.readLong(), b.readInt()))
                .consumerMainThread((m, c) -> stateReceiver.accept(m))
                .add();

        // The decoder clamps duration to 40..600, so a sent 700 arrives as 600 and a sent 10
        // arrives as 40; start is not checked.
        CHANNEL.messageBuilder(Transition.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130077_(m.entity);
                    b.m_130085_(m.dimension);
                    b.writeLong(m.start);
                    b.writeInt(m.duration);
                })
                .decoder(b -> new Transition(b.m_130259_(), b.m_130281_(), b.readLong(), Math.max(40, Math.min(600, b.readInt()))))
                .consumerMainThread((m, c) -> transitionReceiver.accept(m))
                .add();

        CHANNEL.messageBuilder(Touch.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    b.writeLong(m.token);
                    b.writeInt(m.slot);
                })
                .decoder(b -> new Touch(b.readLong(), b.readInt()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) FeatureLab.touch(p, m);
                })
                .add();

        // Another empty message: receiving it makes the server answer the sender through
        // FeatureSettings.respond.
        CHANNEL.messageBuilder(RequestOptions.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {})
                .decoder(b -> new RequestOptions())
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) FeatureSettings.respond(p);
                })
                .add();

        CHANNEL.messageBuilder(SetOption.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    b.m_130130_(m.id);
                    b.writeBoolean(m.enabled);
                })
                .decoder(b -> new SetOption(b.m_130242_(), b.readBoolean()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) FeatureSettings.change(p, m);
                })
                .add();

        CHANNEL.messageBuilder(Options.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130130_(m.mask);
                    b.writeBoolean(m.operator);
                    b.writeBoolean(m.hallucinationsAllowed);
                })
                .decoder(b -> new Options(b.m_130242_(), b.readBoolean(), b.readBoolean()))
                .consumerMainThread((m, c) -> optionsReceiver.accept(m))
                .add();

        // Policy pairs a dimension with a mask and is passed to policyReceiver without any range
        // check.
        CHANNEL.messageBuilder(Policy.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130085_(m.dimension);
                    b.m_130130_(m.mask);
                })
                .decoder(b -> new Policy(b.m_130281_(), b.m_130242_()))
                .consumerMainThread((m, c) -> policyReceiver.accept(m))
                .add();

        CHANNEL.messageBuilder(PortalStrike.class, 7, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130077_(m.storm);
                    b.m_130085_(m.dimension);
                    writeVec(b, m.origin);
                    writeVec(b, m.portal);
                    b.writeLong(m.start);
                    b.m_130130_(m.duration);
                    b.writeBoolean(m.exit);
                    writeVec(b, m.apertureCenter);
                    b.writeFloat(m.halfWidth);
                    b.writeFloat(m.halfHeight);
                })
                .decoder(b -> {
                    UUID storm = b.m_130259_();
                    ResourceLocation dimension = b.m_130281_();
                    Vec3 origin = readVec(b);
                    Vec3 portal = readVec(b);
                    long start = b.readLong();
                    // duration is clamped to 0..PortalAmbush.DURATION instead of rejected, so an
                    // oversized value still decodes.
                    int duration = Math.max(0, Math.min(PortalAmbush.DURATION, b.m_130242_()));
                    boolean exit = b.readBoolean();
                    Vec3 center = readVec(b);
                    float halfWidth = b.readFloat();
                    float halfHeight = b.readFloat();
                    // Float.isFinite is needed because NaN fails every comparison and would
                    // otherwise pass the range tests; each half extent must lie in 0.5..10.5.
                    if (!Float.isFinite(halfWidth) || !Float.isFinite(halfHeight)
                            || halfWidth < 0.5F
                            || halfWidth > 10.5F
                            || halfHeight < 0.5F
                            || halfHeight > 10.5F) {
                        throw new DecoderException("Invalid portal aperture dimensions");
                    }
                    return new PortalStrike(storm, dimension, origin, portal, start, duration,
                            exit, center, halfWidth, halfHeight);
                })
                .consumerMainThread((m, c) -> portalReceiver.accept(m))
                .add();

        CHANNEL.messageBuilder(PortalShatter.class, 8, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130077_(m.storm);
                    b.m_130085_(m.dimension);
                    // Every list is written with its size first so the decoder knows how many
                    // entries follow.
                    b.m_130130_(m.blocks.size());
                    for (BlockPos pos : m.blocks) b.m_130064_(pos);
                    writeVec(b, m.center);
                    writeVec(b, m.outward);
                    b.writeLong(m.start);
                    b.m_130130_(m.landings.size());
                    for (BlockPos pos : m.landings) b.m_130064_(pos);
                    b.m_130130_(m.lifetimes.size());
                    for (int lifetime : m.lifetimes) b.m_130130_(lifetime);
                    b.m_130130_(m.paths.size());
                    for (PortalShardTrajectory.Snapshot path : m.paths) {
                        b.m_130130_(path.lifetime());
                        b.writeBoolean(path.settled());
                        // samples is written without a length; the decoder derives it from
                        // lifetime, so the array must hold exactly (lifetime * 4 + 1) * 7 floats.
                        for (float value : path.samples()) b.writeFloat(value);
                    }
                })
                .decoder(b -> {
                    UUID storm = b.m_130259_();
                    ResourceLocation dimension = b.m_130281_();
                    int count = b.m_130242_();
                    // The frame block count is limited to 0..96 before any list is allocated with
                    // it.
                    if (count < 0 || count > 96) {
                        throw new DecoderException("Invalid portal frame size");
                    }
                    List<BlockPos> blocks = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) blocks.add(b.m_130135_());
                    Vec3 center = readVec(b);
                    Vec3 outward = readVec(b);
                    long start = b.readLong();
                    int landingCount = b.m_130242_();
                    // landings, lifetimes and paths are each either empty or exactly one per frame
                    // block; for example, with 12 blocks a landing count of 0 or 12 passes and 5
                    // fails.
                    if (landingCount != 0 && landingCount != count) {
                        throw new DecoderException("Invalid portal landing count");
                    }
                    List<BlockPos> landings = new ArrayList<>(landingCount);
                    for (int i = 0; i < landingCount; i++) landings.add(b.m_130135_());
                    int lifetimeCount = b.m_130242_();
                    if (lifetimeCount != 0 && lifetimeCount != count) {
                        throw new DecoderException("Invalid portal lifetime count");
                    }
                    List<Integer> lifetimes = new ArrayList<>();
                    for (int i = 0; i < lifetimeCount; i++) {
                        int lifetime = b.m_130242_();
                        // Per-block lifetimes must lie in 1..240, while path lifetimes below are
                        // limited to 1..40.
                        if (lifetime < 1 || lifetime > 240) {
                            throw new DecoderException("Invalid portal lifetime");
                        }
                        lifetimes.add(lifetime);
                    }
                    int pathCount = b.m_130242_();
                    if (pathCount != 0 && pathCount != count) {
                        throw new DecoderException("Invalid portal path count");
                    }
                    List<PortalShardTrajectory.Snapshot> paths = new ArrayList<>();
                    for (int i = 0; i < pathCount; i++) {
                        int lifetime = b.m_130242_();
                        if (lifetime < 1 || lifetime > 40) {
                            throw new DecoderException("Invalid portal path duration");
                        }
                        boolean settled = b.readBoolean();
                        // Worked count: lifetime 1 gives (1 * 4 + 1) * 7 = 35 floats, and the
                        // maximum lifetime 40 gives 161 * 7 = 1127 floats.
                        float[] samples = new float[(lifetime * 4 + 1) * 7];
                        for (int sample = 0; sample < samples.length; sample++) {
                            samples[sample] = b.readFloat();
                        }
                        PortalShardTrajectory.Snapshot path =
                                new PortalShardTrajectory.Snapshot(samples, lifetime, settled);
                        // Building a trajectory validates the snapshot; rejects malformed paths.
                        try {
                            new PortalShardTrajectory(Vec3.f_82478_, path);
                        } catch (IllegalArgumentException exception) {
                            // Rethrowing as DecoderException makes a malformed trajectory fail
                            // like any other invalid field.
                            throw new DecoderException(exception);
                        }
                        paths.add(path);
                    }
                    // List.copyOf returns unmodifiable lists, so receivers cannot change the
                    // decoded lists.
                    return new PortalShatter(storm, dimension, List.copyOf(blocks), center,
                            outward, start, List.copyOf(landings), List.copyOf(lifetimes),
                            List.copyOf(paths));
                })
                .consumerMainThread((m, c) -> shatterReceiver.accept(m))
                .add();
    }

    /**
     * Writes x, y, z as doubles; readVec reads them back in the same order, 24 bytes per vector.
     */
    private static void writeVec(FriendlyByteBuf b, Vec3 v) {
        b.writeDouble(v.f_82479_);
        b.writeDouble(v.f_82480_);
        b.writeDouble(v.f_82481_);
    }

    private static Vec3 readVec(FriendlyByteBuf b) {
        return new Vec3(b.readDouble(), b.readDouble(), b.readDouble());
    }

    /**
     * Every link of the connection chain is null-checked before asking the channel whether the
     * remote side registered it; a player without the channel yields false.
     */
    public static boolean present(ServerPlayer player) {
        return player.f_8906_ != null && player.f_8906_.f_9742_ != null
                && player.f_8906_.f_9742_.channel() != null && CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
    }

    /**
     * Sends to this one player, or does nothing when the player has no channel, so callers need no
     * separate check.
     */
    public static void send(ServerPlayer player, Object packet) {
        if (present(player)) CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public record State(UUID player, ResourceLocation dimension, boolean enabled, boolean curing,
                         float severity, long token, int slot, long expires, int item) {}

    public record Transition(UUID entity, ResourceLocation dimension, long start, int duration) {}
    public record Options(int mask, boolean operator, boolean hallucinationsAllowed) {}
    public record Policy(ResourceLocation dimension, int mask) {}
    public record SetParameter(int id, int value) {}
    public record ParameterResult(int id, int value, boolean accepted) {}
    public record BeamState(UUID player, ResourceLocation dimension, boolean active) {}

    public record Parameters(boolean operator, int[] values) {
        /**
         * The array is cloned on construction, so later changes to the caller's array do not reach
         * the record.
         */
        public Parameters { values = values.clone(); }
    }

    public record PortalStrike(UUID storm, ResourceLocation dimension, Vec3 origin,
                                Vec3 portal, long start, int duration, boolean exit,
                                Vec3 apertureCenter, float halfWidth, float halfHeight) {
        /**
         * When exit is set, the aperture center is computed from origin and portal through the
         * Vec3 calls; otherwise it is the portal point. The default half sizes 1.0 and 1.5 lie
         * within the decoder's 0.5..10.5 range.
         */
        public PortalStrike(UUID storm, ResourceLocation dimension, Vec3 origin,
                            Vec3 portal, long start, int duration, boolean exit) {
            this(storm, dimension, origin, portal, start, duration, exit,
                    exit ? origin.m_82549_(portal.m_82546_(origin).m_82541_().m_82490_(0.25D)) : portal,
                    1.0F, 1.5F);
        }
    }
    public record PortalShatter(UUID storm, ResourceLocation dimension, List<BlockPos> blocks,
                                 Vec3 center, Vec3 outward, long start,
                                 List<BlockPos> landings, List<Integer> lifetimes,
                                 List<PortalShardTrajectory.Snapshot> paths) {
        /**
         * These shorter constructors fill the missing lists with List.of(), which encodes as a
         * zero count that the decoder accepts.
         */
        public PortalShatter(UUID storm, ResourceLocation dimension, List<BlockPos> blocks,
                             Vec3 center, Vec3 outward, long start) {
            this(storm, dimension, blocks, center, outward, start, List.of(), List.of());
        }

        public PortalShatter(UUID storm, ResourceLocation dimension, List<BlockPos> blocks,
                             Vec3 center, Vec3 outward, long start, List<BlockPos> landings) {
            this(storm, dimension, blocks, center, outward, start, landings, List.of());
        }

        public PortalShatter(UUID storm, ResourceLocation dimension, List<BlockPos> blocks,
                             Vec3 center, Vec3 outward, long start, List<BlockPos> landings,
                              List<Integer> lifetimes) {
            this(storm, dimension, blocks, center, outward, start, landings, lifetimes, List.of());
        }
    }

    public record Touch(long token, int slot) {}
    public record RequestOptions() {}
    public record PortalArrivalReady() {}
    public record SetOption(int id, boolean enabled) {}
    public record BeamInput(float forward, float strafe) {}

    public record EyeBinding(UUID cluster, ResourceLocation dimension, int stormId, int head) {
        /**
         * Derives head from stormId: negative ids give head -1 and others give head 0, matching
         * the rule the decoder enforces.
         */
        public EyeBinding(UUID cluster, ResourceLocation dimension, int stormId) {
            this(cluster, dimension, stormId, stormId < 0 ? -1 : 0);
        }
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private FeatureNetwork() {}
}
