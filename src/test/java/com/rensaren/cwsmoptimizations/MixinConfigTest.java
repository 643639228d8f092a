/*
 * Checks the mixin config JSON against the mixin source folder, and checks which mixins the config
 * plugin lets through. The first test reads the config from the classpath and checks its package
 * and plugin class. It then requires that each mixin in the mixins and client arrays is listed
 * once, that it sits in the client array exactly when its source names a client package, and that
 * together the arrays match the source files. The second test loads fresh copies of the plugin
 * that also see a temporary folder, and writes marker and class files there to change their
 * answers. Paths are relative, so the tests expect the project root as working directory.
 */
package com.rensaren.cwsmoptimizations;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/** J35 and the mixin config. */
class MixinConfigTest {
	/**
	 * Internal name of the class the batch adapter depends on; it is written as a class file under
	 * the temporary folder and passed to shouldApplyMixin in dotted form.
	 */
	static final String BATCH = "net/raphimc/immediatelyfast/feature/core/BatchableBufferSource";

	@Test
	void configListsEveryMixinOnItsSide() throws Exception {
		String json;
		try (InputStream in = getClass().getResourceAsStream("/cwsmoptimizations.mixins.json")) {
			json = new String(in.readAllBytes());
		}
		assertTrue(json.contains("\"package\": \"com.rensaren.cwsmoptimizations.mixin\""));
		Matcher plugin = Pattern.compile("\"plugin\": \"([\\w.]+)\"").matcher(json);
		assertTrue(plugin.find());
		assertTrue(IMixinConfigPlugin.class.isAssignableFrom(Class.forName(plugin.group(1))));
		TreeSet<String> listed = new TreeSet<>(), expected = new TreeSet<>();
		for (String side : new String[] {"mixins", "client"}) {
			// Captures everything between the array's brackets; quotes and whitespace are then
			// removed and the rest split on commas. An empty array would yield one empty name,
			// whose file read then fails.
			Matcher list = Pattern.compile("\"" + side + "\": \\[([^\\]]*)\\]").matcher(json);
			assertTrue(list.find(), side);
			for (String name : list.group(1).replaceAll("[\"\\s]", "").split(",")) {
				assertTrue(listed.add(name), name + " listed twice");
				String source = Files.readString(Path.of("src/main/java/com/rensaren/cwsmoptimizations/mixin", name + ".java"));
				// Any mention of these package fragments, whether in an import, code or a comment,
				// marks the mixin as client-side.
				boolean client = Pattern.compile("net\\.minecraft\\.client|com\\.mojang\\.blaze3d|witherstormmod\\.client|crackerslib\\.client|cwsmoptimizations\\.client").matcher(source).find();
				assertEquals(side.equals("client"), client, name);
			}
		}
		// Every file in the folder counts, with .java removed, so a non-mixin file placed there
		// would break the equality below.
		for (File file : new File("src/main/java/com/rensaren/cwsmoptimizations/mixin").listFiles()) expected.add(file.getName().replace(".java", ""));
		assertEquals(expected, listed);
	}

	@Test
	void pluginSkipsTheSixMixinsOnlyBesideTripleBeamAndChecksTheBatchAdapter() throws Exception {
		Path extra = Files.createTempDirectory("cwsm-mixin");
		IMixinConfigPlugin plain = plugin(extra);
		plain.onLoad("com.rensaren.cwsmoptimizations.mixin");
		assertTrue(plain.shouldApplyMixin("x.Target", "com.rensaren.cwsmoptimizations.mixin.BlockClusterLerpMixin"));

		// beside is built after this marker exists. plain was built before it and is afterwards
		// asked only about the batch mixin.
		Files.writeString(extra.resolve("mixins.wsmtriplebeam.json"), "{}");
		IMixinConfigPlugin beside = plugin(extra);
		beside.onLoad("com.rensaren.cwsmoptimizations.mixin");
		assertFalse(beside.shouldApplyMixin("x.Target", "com.rensaren.cwsmoptimizations.mixin.BlockClusterLerpMixin"));
		assertFalse(beside.shouldApplyMixin("x.Target", "com.rensaren.cwsmoptimizations.mixin.WitherStormMotionPacketMixin"));
		assertTrue(beside.shouldApplyMixin("x.Target", "com.rensaren.cwsmoptimizations.mixin.JukeboxSearchMixin"));

		String mixin = "com.rensaren.cwsmoptimizations.mixin.ImmediatelyFastClusterBatchMixin";
		assertFalse(plain.shouldApplyMixin(BATCH.replace('/', '.'), mixin));
		// plain's answer must follow each rewrite of the class file, so the plugin checks that
		// class when asked and does not fix the result at onLoad.
		source(extra, true);
		assertTrue(plain.shouldApplyMixin(BATCH.replace('/', '.'), mixin));
		source(extra, false);
		assertFalse(plain.shouldApplyMixin(BATCH.replace('/', '.'), mixin));
	}

	/** A buffer source class with the four batch methods (mapped or SRG names), or without endLastBatch. */
	static void source(Path root, boolean complete) throws Exception {
		// Flags of 0 suffice because every method written is abstract and has no code to compute
		// frames or stack sizes for.
		ClassWriter writer = new ClassWriter(0);
		writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, BATCH, null, "java/lang/Object", null);
		// The three methods are always written; endLastBatch is added only when complete is true,
		// which gives the incomplete case.
		List<String[]> methods = new ArrayList<>(List.of(new String[] {"m_6299_", "(Lnet/minecraft/client/renderer/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;"},
				new String[] {"endBatch", "()V"}, new String[] {"m_109912_", "(Lnet/minecraft/client/renderer/RenderType;)V"}));
		if (complete) methods.add(new String[] {"endLastBatch", "()V"});
		for (String[] method : methods) writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, method[0], method[1], null, null).visitEnd();
		Path file = root.resolve(BATCH + ".class");
		Files.createDirectories(file.getParent());
		Files.write(file, writer.toByteArray());
	}

	/** The plugin as a mod loader would define it: in a loader that also sees the given folder. */
	static IMixinConfigPlugin plugin(Path extra) throws Exception {
		String name = OptimizationMixinPlugin.class.getName();
		ClassLoader parent = MixinConfigTest.class.getClassLoader();
		// Every class except the plugin is delegated to the parent. The plugin's bytes are read
		// from the parent and defined in this loader, so each call yields a separate plugin class
		// with its own static state, and its lookups also reach the extra folder.
		URLClassLoader loader = new URLClassLoader(new URL[] {extra.toUri().toURL()}, parent) {
			@Override
			protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
				if (!n.equals(name)) return super.loadClass(n, resolve);
				synchronized (getClassLoadingLock(n)) {
					Class<?> c = findLoadedClass(n);
					if (c != null) return c;
					try (InputStream in = parent.getResourceAsStream(n.replace('.', '/') + ".class")) {
						byte[] bytes = in.readAllBytes();
						return defineClass(n, bytes, 0, bytes.length);
					} catch (java.io.IOException e) {
						throw new ClassNotFoundException(n, e);
					}
				}
			}
		};
		return (IMixinConfigPlugin) loader.loadClass(name).getDeclaredConstructor().newInstance();
	}
}
