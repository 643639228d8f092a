/*
 * Decides which of this mod's mixins apply, and runs bytecode patches on targets after certain
 * mixins land. onLoad records whether mixins.wsmtriplebeam.json is on the classpath, and
 * shouldApplyMixin reads that flag to drop six named mixins. ImmediatelyFastClusterBatchMixin
 * applies only when its target declares four expected methods. postApply passes the target
 * ClassNode to the matching patch class and logs the result.
 */
package com.rensaren.cwsmoptimizations;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class OptimizationMixinPlugin implements IMixinConfigPlugin {
	/**
	 * Set in onLoad, which must run before shouldApplyMixin reads it.
	 */
	public static boolean witherzilla;

	@Override public void onLoad(String mixinPackage) { witherzilla = getClass().getClassLoader().getResource("mixins.wsmtriplebeam.json") != null; }
	@Override public String getRefMapperConfig() { return null; }
	@Override public boolean shouldApplyMixin(String target, String mixin) {
		// Mixins are compared by simple class name, so the package part of the name is ignored.
		String simple = mixin.substring(mixin.lastIndexOf('.') + 1);
		if (simple.equals("ImmediatelyFastClusterBatchMixin")) return knownBatchAdapter(target);
		// When the flag is unset, every mixin except the batch one applies.
		if (!witherzilla) return true;
		return !Set.of("BlockClusterPopulationMixin","BlockClusterAirScanMixin","WitherStormMotionPacketMixin","BlockClusterRenderIdentityMixin","BlockClusterLerpMixin","BlockClusterInterpolationStateMixin").contains(simple);
	}
	private static boolean knownBatchAdapter(String target) {
		// Reads the target's class bytes as a resource without loading the class; a missing
		// resource skips the mixin.
		try (var stream = OptimizationMixinPlugin.class.getClassLoader().getResourceAsStream(target.replace('.', '/') + ".class")) {
			if (stream == null) return false;
			ClassNode node = new ClassNode();
			// Only method names and descriptors are needed, so code, debug info and frames are not
			// read.
			new ClassReader(stream).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
			// Each row gives two accepted names and the required descriptor; a method matches if
			// it has either name and that descriptor.
			String[][] expected = {
				{"getBuffer", "m_6299_", "(Lnet/minecraft/client/renderer/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;"},
				{"endLastBatch", "m_173043_", "()V"},
				{"endBatch", "m_109911_", "()V"},
				{"endBatch", "m_109912_", "(Lnet/minecraft/client/renderer/RenderType;)V"}
			};
			// All four methods must be present; one missing method rejects the mixin.
			for (String[] expectedMethod : expected) if (node.methods.stream().noneMatch(method -> (method.name.equals(expectedMethod[0]) || method.name.equals(expectedMethod[1])) && method.desc.equals(expectedMethod[2]))) return false;
			return true;
		} catch (IOException | RuntimeException unavailable) {
			return false;
		}
	}
	@Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
	@Override public List<String> getMixins() { return null; }
	@Override public void preApply(String target, ClassNode targetClass, String mixin, IMixinInfo mixinInfo) {}

	@Override public void postApply(String target, ClassNode targetClass, String mixin, IMixinInfo mixinInfo) {
		if (mixin.endsWith(".SkyColorPipelineMixin")) LogManager.getLogger("cwsmoptimizations").info("Stable sky pipeline: {}", SkyColorBytecodePatch.apply(targetClass));
		if (mixin.endsWith(".ClusterAnimatedTilesMixin")) LogManager.getLogger("cwsmoptimizations").info("Cluster animated tile cache: verified rewrites={}; modified/unknown expressions keep native rendering", ClusterTileBytecodePatch.apply(targetClass));
		if (mixin.endsWith(".PulsingGeometryMixin")) {
			LogManager.getLogger("cwsmoptimizations").info("Pulse geometry factory cache: verified rewrites={}; modified/unknown expressions keep native rendering", PulseGeometryBytecodePatch.apply(targetClass));
		}
		// Only a result of exactly 1 counts as success; any other result keeps the stream code and
		// logs a warning.
		if (mixin.endsWith(".ConsumptionAllocationMixin") && JunkProtectionBytecodePatch.apply(targetClass) != 1) LogManager.getLogger("cwsmoptimizations").warn("Native junk protection expression was modified or unavailable; retaining its existing stream path.");
	}
}
