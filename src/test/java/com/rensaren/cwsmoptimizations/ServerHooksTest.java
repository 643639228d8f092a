/*
 * Exercises three server-side hooks against the mod, which Start.load sets up once in a temporary
 * directory. The first test captures a SicknessWireState from a sickness message and checks that
 * it matches only the same entity id and an unchanged tracker. It then posts a dimension-change
 * event and counts the Tracker's sync resets. The second test posts TagsUpdatedEvent around a
 * BlockTainting whose recipes change, showing that cwsm$matches keeps its old answer until the
 * event arrives. The third runs OptimizationMixinPlugin.postApply on Storm's bytecode, defines the
 * result in a new class loader, and compares it with the unpatched Storm.
 */
package com.rensaren.cwsmoptimizations;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BiPredicate;

import com.rensaren.cwsmoptimizations.example.Start;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import nonamecrackers2.witherstormmod.common.capability.WitherSicknessTracker;
import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;
import nonamecrackers2.witherstormmod.common.packet.UpdateWitherSicknessTrackerMessage;
import nonamecrackers2.witherstormmod.common.resources.BlockTainting;
import nonamecrackers2.witherstormmod.common.resources.taint.TaintRecipe;
import nonamecrackers2.witherstormmod.common.world.tainting.WorldTainting;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;

/** J25 to J27: sickness sync state, the recipe index reset on tag updates, the junk-protection rewrite. */
class ServerHooksTest {
	/**
	 * Runs once for the class, before any test, so the listeners the events below rely on are in
	 * place. A new temporary directory keeps each run's files apart.
	 */
	@BeforeAll
	static void load() throws IOException {
		Start.load(Files.createTempDirectory("cwsm"));
	}

	/** A tracker as WitherSicknessPacketMixin makes it at run time, counting its sync resets. */
	static final class Tracker extends WitherSicknessTracker implements SicknessSyncReset {
		/**
		 * Counts calls to cwsm$invalidateSicknessSync; the first test expects exactly 1 after a
		 * single dimension-change event.
		 */
		int resets;

		Tracker(LivingEntity entity) {
			super(entity);
		}

		@Override
		public void cwsm$invalidateSicknessSync() {
			resets++;
		}
	}

	/**
	 * Each false check compares against the state captured at the start. After setNearStorm(false)
	 * restores that flag, the countContact call alone must keep the captured state stale.
	 */
	@Test
	void sicknessWireStateMatchesOnlyAnUnchangedTrackerAndResetsOnDimensionChange() {
		Start s = new Start("J25");
		Tracker tracker = new Tracker(s.player);
		// The capability entry is the only link from the player to this tracker, so without it
		// resets would stay 0.
		s.player.capabilities.put(WitherStormModCapabilities.WITHER_SICKNESS_TRACKER, tracker);
		int id = s.player.m_19879_();
		// The captured state holds only for the entity id it was taken with (id + 1 fails) and for
		// tracker fields unchanged since capture.
		SicknessWireState sent = SicknessWireState.capture(new UpdateWitherSicknessTrackerMessage(id, tracker));
		assertTrue(sent.matches(tracker, id));
		assertFalse(sent.matches(tracker, id + 1));
		tracker.setNearStorm(true);
		assertFalse(sent.matches(tracker, id));
		tracker.setNearStorm(false);
		tracker.countContact();
		assertFalse(sent.matches(tracker, id));

		// One posted dimension change must reset the tracker exactly once.
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(s.player, Level.f_46428_, Level.f_46429_));
		assertEquals(1, tracker.resets);
	}

	@Test
	void tagUpdateDropsTheTaintRecipeIndex() {
		BlockState stone = Blocks.f_50080_.m_49966_();
		BlockTainting tainting = new BlockTainting();
		TaintRecipe first = new TaintRecipe(state -> state == stone, Blocks.f_50450_.m_49966_(), List.of(), null, null);
		TaintRecipe second = new TaintRecipe(state -> state == stone, Blocks.f_50128_.m_49966_(), List.of(), null, null);
		tainting.getRecipes().put(new ResourceLocation("test", "first"), first);
		// Before the host made its instance the listener has nothing to drop.
		WorldTainting.instance = null;
		MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
		// From here the listener reaches this tainting through the static instance, which the
		// finally block clears again so no other test sees it.
		WorldTainting.instance = new WorldTainting(tainting);
		try {
			// The first lookup answers from the single recipe. A recipe added afterwards is not
			// seen until the tag update drops the index, after which both match, first then
			// second.
			assertEquals(List.of(first), tainting.cwsm$matches(stone));
			tainting.getRecipes().put(new ResourceLocation("test", "second"), second);
			assertEquals(List.of(first), tainting.cwsm$matches(stone));
			MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
			assertEquals(List.of(first, second), tainting.cwsm$matches(stone));
		} finally {
			WorldTainting.instance = null;
		}
	}

	/** The host storm's junk-protection expression, in the shape JunkProtectionBytecodePatch expects. */
	public static final class Storm implements BiPredicate<List<AABB>, Entity> {
		/**
		 * These fields hold the state the method body reads and writes; test fills them before
		 * each call.
		 */
		private List<AABB> boxes;
		private Entity target;
		private boolean outside;

		public void customServerAiStep() {
			Entity entity = target;
			// True when no box contains the entity's m_20182_ value; with an empty list allMatch
			// gives true.
			outside = boxes.stream().allMatch(box -> !box.m_82390_(entity.m_20182_()));
		}

		/**
		 * Routes the BiPredicate call through customServerAiStep, so whatever bytecode that method
		 * holds, patched or not, decides the answer.
		 */
		@Override
		public boolean test(List<AABB> boxes, Entity target) {
			this.boxes = boxes;
			this.target = target;
			customServerAiStep();
			return outside;
		}
	}

	/** The same stream with a predicate of another logic, which the patch must leave alone. */
	public static final class InsideStorm {
		private List<AABB> boxes;
		private Entity target;
		boolean inside;

		public void customServerAiStep() {
			Entity entity = target;
			// The lambda lacks Storm's negation, so the patch must count no rewrite here.
			inside = boxes.stream().allMatch(box -> box.m_82390_(entity.m_20182_()));
		}
	}

	/**
	 * Loads a class's own file from its resource path, so ServerHooksTest$Storm is read from
	 * /com/rensaren/cwsmoptimizations/ServerHooksTest$Storm.class. The file goes into an ASM tree
	 * with no reader flags.
	 */
	private static ClassNode node(Class<?> type) throws IOException {
		try (InputStream in = type.getResourceAsStream("/" + type.getName().replace('.', '/') + ".class")) {
			ClassNode node = new ClassNode();
			new ClassReader(in.readAllBytes()).accept(node, 0);
			return node;
		}
	}

	/**
	 * Counts as rewritten when any method, synthetic lambda bodies included, calls a method owned
	 * by PlayerProtectionBoxes.
	 */
	private static boolean rewritten(ClassNode node) {
		for (var method : node.methods) for (AbstractInsnNode insn : method.instructions)
			if (insn instanceof MethodInsnNode call && call.owner.equals("com/rensaren/cwsmoptimizations/PlayerProtectionBoxes")) return true;
		return false;
	}

	@Test
	@SuppressWarnings("unchecked")
	void junkProtectionRewriteAnswersAsTheStreamDid() throws Exception {
		ClassNode node = node(Storm.class);
		// Passes ConsumptionAllocationMixin as the applied mixin and the dotted class name, then
		// expects the junk-protection rewrite to have happened.
		new OptimizationMixinPlugin().postApply(node.name.replace('/', '.'), node, "com.rensaren.cwsmoptimizations.mixin.ConsumptionAllocationMixin", null);
		assertTrue(rewritten(node));
		// COMPUTE_MAXS recomputes stack and local sizes; the frames in the tree are written as
		// they stand.
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		node.accept(writer);
		byte[] bytes = writer.toByteArray();
		// A child loader defines the patched bytes under Storm's own name as a separate class. The
		// cast to BiPredicate works because that interface comes from the parent loader.
		Class<?> patched = new ClassLoader(getClass().getClassLoader()) {
			Class<?> define() {
				return defineClass(node.name.replace('/', '.'), bytes, 0, bytes.length);
			}
		}.define();
		BiPredicate<List<AABB>, Entity> rewrittenStorm = (BiPredicate<List<AABB>, Entity>) patched.getConstructor().newInstance();

		Start s = new Start("J27");
		Entity inside = s.player, outside = EntityType.f_20501_.m_20615_(s.overworld);
		inside.m_6034_(5, 64, 5);
		outside.m_6034_(50, 64, 5);
		// The player gets x 5, z 5, inside the second box (x 0 to 10, z 0 to 10), while the other
		// entity's x of 50 lies outside both boxes.
		List<AABB> boxes = List.of(new AABB(20, 0, 0, 30, 128, 10), new AABB(0, 0, 0, 10, 128, 10));
		// All four list-and-entity pairs, including the empty list where the stream yields true,
		// must agree between the patched and unpatched classes.
		for (List<AABB> list : List.of(boxes, List.<AABB>of()))
			for (Entity entity : List.of(inside, outside))
				assertEquals(new Storm().test(list, entity), rewrittenStorm.test(list, entity));
		assertFalse(rewrittenStorm.test(boxes, inside));
		assertTrue(rewrittenStorm.test(boxes, outside));

		ClassNode other = node(InsideStorm.class);
		// apply returns the number of rewrites it made; 0 and no PlayerProtectionBoxes call mean
		// the un-negated form is left as it was.
		assertEquals(0, JunkProtectionBytecodePatch.apply(other));
		assertFalse(rewritten(other));
	}
}
