/*
 * Tests three bytecode patches on hand-built ASM ClassNodes, and the caches that the rewritten
 * code works with. First, each patch is shown to leave a class of an unexpected shape byte for
 * byte unchanged. Next, the sky colour patch is applied to a synthetic ClientLevel subclass, which
 * is defined in a child class loader and called with a real storm entity in its level.
 * StableSkyColor is cleared around that call and a config flag is switched. The
 * ClusterAnimatedTiles and PulseGeometryCache tests call the caches directly and compare object
 * identity to tell reuse from a rebuild.
 */
package com.rensaren.cwsmoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.objectweb.asm.Opcodes.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.ClusterTileBytecodePatch;
import com.rensaren.cwsmoptimizations.PulseGeometryBytecodePatch;
import com.rensaren.cwsmoptimizations.SkyColorBytecodePatch;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

/**
 * J33: the mixin plugin's bytecode rewrites and the caches they call.
 */
class BytecodeCachesTest {
    /**
     * Internal names use slashes, as ASM expects in owners and descriptors.
     */
    static final String VEC3 = "net/minecraft/world/phys/Vec3";
    static final String LEVEL = "net/minecraft/client/multiplayer/ClientLevel";

    static byte[] bytes(ClassNode node) {
        // ClassWriter(0) computes neither frames nor max sizes, so the bytes show exactly what the
        // node holds. Comparing the bytes before and after a patch shows whether it changed
        // anything.
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        return writer.toByteArray();
    }

    static ClassNode type(String name, String parent) {
        ClassNode node = new ClassNode();
        // Java 17 class format, public, with no generic signature and no interfaces.
        node.visit(V17, ACC_PUBLIC, name, null, parent, null);
        return node;
    }

    /**
     * A client level whose getSkyColor passes a fixed colour through the storm's sky hook hooks
     * times, with the optional cache field another sky mod adds.
     */
    static ClassNode skyLevel(String name, int hooks) {
        ClassNode node = type(name, LEVEL);
        // The field is public so the test can set and read it through reflection.
        node.visitField(ACC_PUBLIC, "bo$skyColorCache", "L" + VEC3 + ";", null, null);
        // The constructor only forwards the ResourceKey to the ClientLevel constructor: a stack of
        // 2 and two locals, this and the key.
        MethodVisitor init = node.visitMethod(ACC_PUBLIC, "<init>", "(Lnet/minecraft/resources/ResourceKey;)V", null, null);
        init.visitVarInsn(ALOAD, 0);
        init.visitVarInsn(ALOAD, 1);
        init.visitMethodInsn(INVOKESPECIAL, LEVEL, "<init>", "(Lnet/minecraft/resources/ResourceKey;)V", false);
        init.visitInsn(RETURN);
        init.visitMaxs(2, 2);
        // The locals are 0 this, 1 the Vec3 argument, 2 the float and 3 the working colour.
        MethodVisitor sky = node.visitMethod(ACC_PUBLIC, "getSkyColor", "(L" + VEC3 + ";F)L" + VEC3 + ";", null, null);
        sky.visitTypeInsn(NEW, VEC3);
        sky.visitInsn(DUP);
        sky.visitLdcInsn(0.5D);
        sky.visitLdcInsn(0.7D);
        sky.visitLdcInsn(1.0D);
        sky.visitMethodInsn(INVOKESPECIAL, VEC3, "<init>", "(DDD)V", false);
        sky.visitVarInsn(ASTORE, 3);
        for (int i = 0; i < hooks; ++i) {
            // Each hook call takes Minecraft, the current colour, the Vec3 argument and the float,
            // and its result replaces the colour in local 3.
            sky.visitMethodInsn(INVOKESTATIC, "net/minecraft/client/Minecraft", "m_91087_", "()Lnet/minecraft/client/Minecraft;", false);
            sky.visitVarInsn(ALOAD, 3);
            sky.visitVarInsn(ALOAD, 1);
            sky.visitVarInsn(FLOAD, 2);
            sky.visitMethodInsn(INVOKESTATIC, "nonamecrackers2/witherstormmod/client/event/WitherStormAmbienceEffects", "modifySkyColor",
                    "(Lnet/minecraft/client/Minecraft;L" + VEC3 + ";L" + VEC3 + ";F)L" + VEC3 + ";", false);
            sky.visitVarInsn(ASTORE, 3);
        }
        sky.visitVarInsn(ALOAD, 3);
        sky.visitInsn(ARETURN);
        // A stack of 10 covers both peaks: NEW and DUP plus three two-slot doubles is 8, and the
        // hook call needs 4.
        sky.visitMaxs(10, 4);
        return node;
    }

    @Test
    void eachPatchLeavesAClassOfAnotherShapeUntouched() {
        // Two hook calls is a shape the sky patch does not accept. It reports that the native
        // pipeline is kept, and the bytes stay the same.
        ClassNode sky = skyLevel("cwsmtest/TwiceTinted", 2);
        byte[] before = bytes(sky);
        assertEquals("unavailable; native pipeline retained", SkyColorBytecodePatch.apply(sky));
        assertArrayEquals(before, bytes(sky));

        // The tile lookup and a tile factory of unknown make.
        ClassNode tiles = type("cwsmtest/ClusterRenderer", "java/lang/Object");
        // This method is never loaded or verified, so locals read without a prior store are fine
        // here; only the instruction pattern matters to the patch.
        MethodVisitor render = tiles.visitMethod(ACC_PUBLIC, "render", "(Lnonamecrackers2/witherstormmod/common/entity/BlockClusterEntity;"
                + "FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", null, null);
        render.visitVarInsn(ALOAD, 7);
        render.visitVarInsn(ALOAD, 28);
        render.visitMethodInsn(INVOKEVIRTUAL, "nonamecrackers2/witherstormmod/client/entity/ClientBlockClusterEntity", "getTileDataFromOffsetPos",
                "(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/nbt/CompoundTag;", false);
        render.visitVarInsn(ASTORE, 30);
        render.visitVarInsn(ALOAD, 30);
        render.visitLdcInsn("id");
        render.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/nbt/CompoundTag", "m_128461_", "(Ljava/lang/String;)Ljava/lang/String;", false);
        render.visitInsn(POP);
        render.visitVarInsn(ALOAD, 32);
        render.visitVarInsn(ALOAD, 30);
        render.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/world/level/block/entity/BlockEntity", "m_142466_", "(Lnet/minecraft/nbt/CompoundTag;)V", false);
        render.visitVarInsn(ALOAD, 33);
        render.visitInsn(POP);
        render.visitInsn(RETURN);
        // 34 locals cover the highest slot read, which is 33.
        render.visitMaxs(4, 34);
        before = bytes(tiles);
        // The tile patch returns how many sites it rewrote: none here, and the bytes are
        // unchanged.
        assertEquals(0, ClusterTileBytecodePatch.apply(tiles));
        assertArrayEquals(before, bytes(tiles));

        // A pulse part built between the two stores, but not the host's own way.
        ClassNode pulse = type("cwsmtest/PulseRenderer", "java/lang/Object");
        MethodVisitor pulsing = pulse.visitMethod(ACC_PUBLIC, "renderPulsing", "(Lnonamecrackers2/witherstormmod/common/entity/WitherStormEntity;"
                + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;FII)V", null, null);
        pulsing.visitInsn(ACONST_NULL);
        pulsing.visitVarInsn(ASTORE, 14);
        pulsing.visitTypeInsn(NEW, "net/minecraft/client/model/geom/ModelPart");
        pulsing.visitInsn(DUP);
        pulsing.visitMethodInsn(INVOKESTATIC, "java/util/List", "of", "()Ljava/util/List;", true);
        pulsing.visitMethodInsn(INVOKESTATIC, "java/util/Map", "of", "()Ljava/util/Map;", true);
        pulsing.visitMethodInsn(INVOKESPECIAL, "net/minecraft/client/model/geom/ModelPart", "<init>", "(Ljava/util/List;Ljava/util/Map;)V", false);
        pulsing.visitVarInsn(ASTORE, 15);
        pulsing.visitInsn(RETURN);
        pulsing.visitMaxs(4, 16);
        before = bytes(pulse);
        // No rewrite and no byte change, since the part is built a way the patch does not match.
        assertEquals(0, PulseGeometryBytecodePatch.apply(pulse));
        assertArrayEquals(before, bytes(pulse));
    }

    @Test
    void thePatchedSkyColourTakesTheStormTintOnceInEitherMode() throws ReflectiveOperationException {
        ClassNode node = skyLevel("cwsmtest/SkyLevel", 1);
        // A single hook call and a single ARETURN form the accepted shape, and the report counts
        // both.
        assertEquals("nativeTint=1 finalReturns=1 interpolatedDarken=false", SkyColorBytecodePatch.apply(node));
        byte[] patched = bytes(node);
        // The patched bytes are defined in a child of the test's loader, so the class resolves
        // ClientLevel and the hook class through it.
        Class<?> type = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass("cwsmtest.SkyLevel", patched, 0, patched.length);
            }
        }.define();
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel saved = mc.f_91073_;
        // This uses the one constructor that skyLevel emits, with the key Level.f_46428_.
        ClientLevel level = (ClientLevel) type.getConstructor(ResourceKey.class).newInstance(Level.f_46428_);
        WitherStormEntity storm = new WitherStormEntity(null, level);
        // A phase 2 storm is put in the level so the hook has a storm to tint toward.
        storm.setPhase(2);
        level.addFreshEntity(storm);
        var sky = type.getMethod("getSkyColor", Vec3.class, float.class);
        var cache = type.getField("bo$skyColorCache");
        // cached is a marker put in the cache field to see whether the patched method clears it.
        Vec3 camera = new Vec3(256D, 0D, 0D), cached = new Vec3(1D, 1D, 1D);
        boolean compat = FeatureConfig.SKY_COMPAT.get();
        // The compat setting and the client level are overridden here and restored in finally.
        // StableSkyColor is cleared before and after, so no colour from another test is reused.
        FeatureConfig.SKY_COMPAT.set(false);
        mc.f_91073_ = level;
        StableSkyColor.clear();
        try {
            // Halfway to the storm's reach the colour moves halfway to the storm sky.
            cache.set(level, cached);
            Vec3 tinted = (Vec3) sky.invoke(level, camera, 0F);
            // The fixed colour moves halfway: x goes from 0.5 to 0.35 and y from 0.7 to 0.425,
            // which puts the storm sky's x at 0.2 and y at 0.15.
            assertEquals(0.35D, tinted.f_82479_, 1e-6D);
            assertEquals(0.425D, tinted.f_82480_, 1e-6D);
            // The first tinted call clears the cache field.
            assertNull(cache.get(level));

            cache.set(level, cached);
            sky.invoke(level, camera, 0F);
            // A second call in the same state leaves the marker in place, unlike the first call.
            assertSame(cached, cache.get(level));

            FeatureConfig.SKY_COMPAT.set(true);
            // With SKY_COMPAT on, the tint comes out the same in x and z, and the marker left by
            // the previous call is cleared again.
            Vec3 deferred = (Vec3) sky.invoke(level, camera, 0F);
            assertEquals(tinted.f_82479_, deferred.f_82479_, 1e-9D);
            assertEquals(tinted.f_82481_, deferred.f_82481_, 1e-9D);
            assertNull(cache.get(level));
        } finally {
            FeatureConfig.SKY_COMPAT.set(compat);
            StableSkyColor.clear();
            mc.f_91073_ = saved;
        }
    }

    @Test
    void clusterTilesAreFoundByPositionAndReusedOnlyWhileUnchanged() {
        @SuppressWarnings("unchecked")
        ForgeRegistry<BlockEntityType<?>> registry = (ForgeRegistry<BlockEntityType<?>>) ForgeRegistries.BLOCK_ENTITY_TYPES;
        ResourceLocation id = new ResourceLocation("minecraft", "chest");
        // freeze is called only on a registry that is not already locked.
        if (!registry.isLocked())
            registry.freeze();
        Minecraft mc = Minecraft.m_91087_();
        // A ChestRenderer is put in f_112253_ for the chest type, so chest tiles have a renderer
        // to prepare.
        mc.m_167982_().f_112253_.put(registry.getValue(id), new ChestRenderer<>());

        CompoundTag chest = tile(10, "minecraft:chest");
        ClusterAnimatedTiles tiles = new ClusterAnimatedTiles();
        tiles.synchronize(new ArrayList<>(List.of(tile(9, "minecraft:barrel"), chest)));
        // Tiles sit at x 9 and x 10, at y 64 and z 10. The start (9,64,10) plus the offset (1,0,0)
        // gives (10,64,10), which is the chest.
        BlockPos start = new BlockPos(9, 64, 10), relative = new BlockPos(1, 0, 0), pos = new BlockPos(100, 70, 100);
        assertSame(chest, tiles.lookup(relative, start));

        BlockState state = new BlockState(new ChestBlock(), Map.of());
        ClientLevel world = new ClientLevel(Level.f_46428_);
        var first = tiles.prepare(relative, chest, pos, state, mc, world);
        // A copy made by m_6426_ with equal content returns the same prepared entry, so reuse
        // follows the tag's content, not its identity.
        assertSame(first, tiles.prepare(relative, chest.m_6426_(), pos, state, mc, world));
        CompoundTag locked = chest.m_6426_();
        locked.m_128359_("Lock", "key");
        // Adding a Lock entry changes the content, so a new tile is made, and preparing that tag
        // again reuses the new entry.
        var relocked = tiles.prepare(relative, locked, pos, state, mc, world);
        assertNotSame(first.tile(), relocked.tile());
        assertSame(relocked, tiles.prepare(relative, locked, pos, state, mc, world));

        // Once the host hands its list out, lookups scan it and nothing is kept.
        tiles.expose();
        assertSame(chest, tiles.lookup(relative, start));
        // After expose, two prepares of the same tag give different objects.
        assertNotSame(tiles.prepare(relative, locked, pos, state, mc, world), tiles.prepare(relative, locked, pos, state, mc, world));
    }

    static CompoundTag tile(int x, String id) {
        // Integer x, y and z and a string id; y and z are fixed at 64 and 10.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", x);
        tag.m_128405_("y", 64);
        tag.m_128405_("z", 10);
        tag.m_128359_("id", id);
        return tag;
    }

    @Test
    void pulseGeometryIsReusedPerSlotWhileItsCubeStaysTheSame() {
        PulseGeometryCache cache = new PulseGeometryCache();
        // The first bake is for slot 3 at (1,2,3) with seed 7. The test then hides it through
        // f_104207_ and changes it with m_104227_(5, 5, 5).
        ModelPart first = cache.geometry(3, new Vector3f(1F, 2F, 3F), RandomSource.m_216335_(7L));
        first.f_104207_ = false;
        first.m_104227_(5F, 5F, 5F);
        ModelPart again = cache.geometry(3, new Vector3f(1F, 2F, 3F), RandomSource.m_216335_(7L));
        // The same slot, position and seed return the same part, reset so f_104207_ is true and
        // f_104200_ is 0 again. Changes from an earlier use do not carry over.
        assertSame(first, again);
        assertTrue(again.f_104207_);
        assertEquals(0F, again.f_104200_);
        // The cached cube is the one a fresh bake of an uncached slot gives.
        ModelPart fresh = cache.geometry(PulseGeometryCache.CAPACITY, new Vector3f(1F, 2F, 3F), RandomSource.m_216335_(7L));
        // Slot CAPACITY is not kept, so two calls give two separately baked parts.
        assertNotSame(fresh, cache.geometry(PulseGeometryCache.CAPACITY, new Vector3f(1F, 2F, 3F), RandomSource.m_216335_(7L)));
        Fixtures.Vertices cached = new Fixtures.Vertices(), baked = new Fixtures.Vertices();
        again.m_104306_(new PoseStack(), cached, 0xF000F0, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        fresh.m_104306_(new PoseStack(), baked, 0xF000F0, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        // Both parts render 24 vertices, six faces of four, and they match vertex by vertex.
        assertEquals(24, cached.list.size());
        for (int i = 0; i < 24; ++i)
            assertArrayEquals(baked.list.get(i), cached.list.get(i));
        // Another position in the slot is baked anew.
        assertNotSame(first, cache.geometry(3, new Vector3f(1F, 2F, 4F), RandomSource.m_216335_(7L)));
    }
}
