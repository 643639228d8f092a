/*
 * Builds test classes that extend a target and carry the members of given mixin classes, then
 * calls their handlers by name. weave reads each mixin's bytes, points references to the mixin at
 * the generated class, and copies non-Shadow fields and concrete methods. It also gathers the
 * instructions each mixin constructor runs after its super call. Each non-private target
 * constructor gets a matching one that calls super with the same arguments and then replays those
 * instructions. make uses the first constructor with the right parameter count.
 */
package com.rensaren.cwsmoptimizations;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Test helper: merges mixins into a subclass of their target's stand-in with ASM, as Mixin merges
 * them into the target at run time (interfaces, fields with their initializers, methods; a shadow
 * resolves to the target's own member), and runs a handler as the target method would.
 */
public final class Woven {
	/**
	 * Gives every woven class a unique suffix, so weaving the same target again defines a new name
	 * in the one shared loader.
	 */
	private static final AtomicInteger NEXT = new AtomicInteger();
	/**
	 * The only loader for woven classes; its parent is this class's loader, so targets and mixin
	 * interfaces resolve from there.
	 */
	private static final Loader LOADER = new Loader();

	private Woven() {
	}

	/** A new instance of target with the mixins merged in, built by the target constructor that takes args. */
	@SuppressWarnings("unchecked")
	public static <T> T make(Class<T> target, List<Class<?>> mixins, Object... args) {
		try {
			// Constructors are matched by parameter count only: the first one with args.length
			// parameters is used, and newInstance throws if the argument types do not fit.
			for (Constructor<?> constructor : weave(target, mixins).getConstructors())
				if (constructor.getParameterCount() == args.length) return (T) constructor.newInstance(args);
		} catch (ReflectiveOperationException | IOException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException("No constructor of " + target + " takes " + args.length + " arguments");
	}

	/** Calls the handler of that name on a woven instance, or on a mixin class when it is static. */
	public static Object run(Object self, String handler, Object... args) {
		// A Class argument means the handler is looked up on that class; otherwise the instance's
		// class is used. Only declared methods are searched, not inherited ones.
		Class<?> type = self instanceof Class<?> c ? c : self.getClass();
		for (Method method : type.getDeclaredMethods()) {
			if (!method.getName().equals(handler)) continue;
			method.setAccessible(true);
			try {
				// The first method of that name is invoked, so overloads are not told apart; a
				// static one gets a null receiver.
				return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : self, args);
			} catch (InvocationTargetException e) {
				// A RuntimeException from the handler is rethrown as is so tests can assert on it,
				// and any other cause is wrapped.
				throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("No handler " + handler + " in " + type);
	}

	private static Class<?> weave(Class<?> target, List<Class<?>> mixins) throws IOException {
		String superName = Type.getInternalName(target);
		ClassNode woven = new ClassNode();
		// The name takes the form Target$Woven3 in the target's package; the class is public,
		// extends the target and is written for Java 17.
		woven.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, superName + "$Woven" + NEXT.incrementAndGet(), null, superName, null);
		InsnList initializers = new InsnList();
		for (Class<?> mixin : mixins) {
			ClassNode node = new ClassNode();
			// Reads the mixin's class file, found by simple name beside the mixin class.
			try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
				new ClassReader(in).accept(node, 0);
			}
			// Only the mixin's own name is mapped; owners naming any other class stay as they are.
			Map<String, String> names = Map.of(node.name, woven.name);
			woven.interfaces.addAll(node.interfaces);
			for (FieldNode field : node.fields)
				if (!shadow(field.visibleAnnotations) && !shadow(field.invisibleAnnotations)) woven.fields.add(field);
			for (MethodNode method : node.methods) {
				rename(method.instructions, names);
				if (method.name.equals("<init>")) {
					// what follows the super constructor call, but the return: the field initializers
					boolean after = false;
					// Everything up to and including the super call is skipped. After it, each
					// real instruction except RETURN is cloned into the shared list in mixin
					// order; negative opcodes drop labels, line numbers and frames.
					for (AbstractInsnNode insn : method.instructions.toArray()) {
						if (after && insn.getOpcode() >= 0 && insn.getOpcode() != Opcodes.RETURN) initializers.add(insn.clone(new HashMap<>()));
						after |= insn instanceof MethodInsnNode call && call.name.equals("<init>");
					}
				} else if ((method.access & Opcodes.ACC_ABSTRACT) == 0) {
					// Local variable tables are dropped, since they can still name the mixin type
					// and rename does not touch them.
					method.localVariables = null;
					woven.methods.add(method);
				}
			}
		}
		for (Constructor<?> constructor : target.getDeclaredConstructors()) {
			if (Modifier.isPrivate(constructor.getModifiers())) continue;
			String desc = Type.getConstructorDescriptor(constructor);
			MethodNode init = new MethodNode(Opcodes.ACC_PUBLIC, "<init>", desc, null, null);
			init.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
			// Slot 0 holds this, and long and double arguments take two slots, so a constructor of
			// (int, long, Object) loads from slots 1, 2 and 4.
			int slot = 1;
			for (Type arg : Type.getArgumentTypes(desc)) {
				// getOpcode(ILOAD) turns into the load that fits the type: ILOAD, LLOAD, FLOAD,
				// DLOAD or ALOAD.
				init.instructions.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
				slot += arg.getSize();
			}
			init.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, superName, "<init>", desc));
			// Each constructor gets its own clones, since an ASM instruction node can belong to
			// only one list.
			for (AbstractInsnNode insn : initializers) init.instructions.add(insn.clone(new HashMap<>()));
			init.instructions.add(new InsnNode(Opcodes.RETURN));
			woven.methods.add(init);
		}
		// COMPUTE_MAXS sets stack and local sizes only; frames copied with mixin methods are
		// written as they are.
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		woven.accept(writer);
		return LOADER.define(woven.name.replace('/', '.'), writer.toByteArray());
	}

	private static boolean shadow(List<AnnotationNode> annotations) {
		// Matches the Shadow annotation by its type descriptor; a null list means no annotations.
		return annotations != null && annotations.stream().anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Shadow;"));
	}

	// References to the mixin, as its own members and in stack map frames, become the woven class's.
	private static void rename(InsnList insns, Map<String, String> names) {
		for (AbstractInsnNode insn : insns) {
			if (insn instanceof FieldInsnNode field) field.owner = names.getOrDefault(field.owner, field.owner);
			else if (insn instanceof MethodInsnNode call) call.owner = names.getOrDefault(call.owner, call.owner);
			else if (insn instanceof FrameNode frame) {
				// Only String entries are type names to map; Integer constants for primitive kinds
				// and other entries are left unchanged.
				if (frame.local != null) frame.local.replaceAll(type -> type instanceof String name ? names.getOrDefault(name, name) : type);
				if (frame.stack != null) frame.stack.replaceAll(type -> type instanceof String name ? names.getOrDefault(name, name) : type);
			}
		}
	}

	private static final class Loader extends ClassLoader {
		Loader() {
			super(Woven.class.getClassLoader());
		}

		/**
		 * Exposes defineClass, which is protected on ClassLoader.
		 */
		Class<?> define(String name, byte[] bytes) {
			return defineClass(name, bytes, 0, bytes.length);
		}
	}
}
