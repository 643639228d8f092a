/*
 * Tests the client block cluster entity with four mixins woven onto it, calling each injected
 * handler by hand through Woven.run with a fresh CallbackInfo, as the entity would when the hooked
 * method runs. Each test builds its own cluster through cluster(), which loads a Start fixture in
 * a new temporary directory before weaving. The helpers lerp, tick, key and fade wrap the handler
 * names and their cancel and return conventions. This lets the test bodies read as moves followed
 * by readings of position, render key and fade.
 */
package com.rensaren.cwsmoptimizations.client;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.Woven;
import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.mixin.BlockClusterInterpolationStateMixin;
import com.rensaren.cwsmoptimizations.mixin.BlockClusterLerpMixin;
import com.rensaren.cwsmoptimizations.mixin.BlockClusterRenderIdentityMixin;
import com.rensaren.cwsmoptimizations.mixin.ClusterFadeSafetyMixin;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;

import nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** J28: block clusters on the client: smooth interpolation that snaps on a long jump, a compact render identity, a safe fade. */
class BlockClustersTest {
	@Test
	void aShortMoveIsSpreadOverTicksAndALongJumpSnaps() throws Exception {
		ClientBlockClusterEntity cluster = cluster();
		// The start is at x 0, so the first lerp below covers 9 blocks, which the handler spreads
		// over steps rather than snapping.
		cluster.m_6034_(0, 64, 0);
		lerp(cluster, 9, 64, 0);
		// The lerp handler only schedules the move, so x stays at 0 until a tick runs.
		assertEquals(0, cluster.m_20185_());
		tick(cluster);
		// One tick covers one of the three steps: 9 / 3 = 3 blocks along x.
		assertEquals(3, cluster.m_20185_(), 1e-9);
		// 97 blocks away: placed at once, and the two steps still pending are dropped
		lerp(cluster, 100, 64, 0);
		assertEquals(100, cluster.m_20185_());
		tick(cluster);
		// The tick after a snap must not resume the dropped steps, so x stays at 100.
		assertEquals(100, cluster.m_20185_());
	}

	@Test
	void equalRenderKeysShareOneCompactToken() throws Exception {
		ClientBlockClusterEntity a = cluster(), b = cluster();
		// The token is taken for the entity's own render id and must carry the compact prefix.
		String source = a.getToRenderUniqueId(), token = key(a, source);
		assertTrue(token.startsWith("wzs-cluster-"), token);
		// new String gives an equal but distinct object, and entity b gets the same token, so
		// tokens depend on the key's content, not on the String instance or the entity.
		assertEquals(token, key(b, new String(source)));
		// b's own render id differs from a's and so maps to a different token.
		assertNotEquals(token, key(b, b.getToRenderUniqueId()));
		// A null source passes through as null rather than being given a token.
		assertNull(key(a, null));
	}

	@Test
	void aFadeThatComesOutNaNIsDrawnAsNone() throws Exception {
		ClientBlockClusterEntity cluster = cluster();
		cluster.setFadePos(new BlockPos(0, 64, 0));
		cluster.setFadeStrength(4F);
		// A NaN x makes the computed fade come out NaN, which must end as a fade of 0.
		cluster.m_6034_(Double.NaN, 64.5, 0.5);
		assertEquals(0F, fade(cluster));
		cluster.m_6034_(2.5, 64.5, 0.5);
		// At a finite position, the computed fade is kept as it is.
		assertEquals(0.5F, fade(cluster), 1e-6);
	}

	private static ClientBlockClusterEntity cluster() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		new Start("Clusters");
		// The entity is woven with all four mixins and built against the level held by
		// Minecraft.m_91087_(), after the Start fixture has been loaded.
		return Woven.make(ClientBlockClusterEntity.class, List.of(BlockClusterInterpolationStateMixin.class, BlockClusterLerpMixin.class,
				BlockClusterRenderIdentityMixin.class, ClusterFadeSafetyMixin.class), new EntityType<>(ClientBlockClusterEntity::new, 1F, 1F), Minecraft.m_91087_().f_91073_);
	}

	// As the entity runs the handlers: lerpTo over three steps, then tick.
	private static void lerp(ClientBlockClusterEntity cluster, double x, double y, double z) {
		CallbackInfo ci = new CallbackInfo("lerpTo", true);
		// The arguments are the target coordinates, two zero rotations, 3 steps and false. The
		// info is cancellable so the handler can stop the original lerpTo.
		Woven.run(cluster, "cwsm$smoothBlockClusterLerp", x, y, z, 0F, 0F, 3, false, ci);
		// The handler must cancel, or the entity's own lerpTo would also run and move the cluster
		// its own way.
		assertTrue(ci.isCancelled());
	}

	private static void tick(ClientBlockClusterEntity cluster) {
		// The tick info is not cancellable, so this handler can only add to the original tick.
		Woven.run(cluster, "cwsm$onBlockClusterTick", new CallbackInfo("tick", false));
	}

	private static String key(ClientBlockClusterEntity cluster, String source) {
		// The info starts with the original's return value, the source key. The handler may
		// replace it, and getReturnValue reads whatever it left.
		CallbackInfoReturnable<String> ci = new CallbackInfoReturnable<>("getToRenderUniqueId", true, source);
		Woven.run(cluster, "cwsm$compactRenderKey", ci);
		return ci.getReturnValue();
	}

	// calculateFade with its HEAD and RETURN handlers.
	private static float fade(ClientBlockClusterEntity cluster) {
		CallbackInfo ci = new CallbackInfo("calculateFade", true);
		Woven.run(cluster, "cwsm$smoothEyeFade", ci);
		// When the HEAD handler cancels, both the original calculateFade and the RETURN handler
		// are skipped.
		if (!ci.isCancelled()) {
			cluster.calculateFade();
			Woven.run(cluster, "cwsm$finiteFade", new CallbackInfo("calculateFade", true));
		}
		// The handlers and calculateFade leave their result in fadeAmount, which is read here
		// instead of a return value.
		return cluster.fadeAmount;
	}
}
