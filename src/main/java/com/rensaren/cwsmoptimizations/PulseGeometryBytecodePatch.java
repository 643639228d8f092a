/*
 * Rewrites the bytecode of renderPulsing so that one ModelPart construction is replaced by a call
 * to the pulse geometry provider. apply scans each matching method, and for each instruction
 * factory collects a NEW ModelPart run ending at its (List, Map) constructor. The run must hash to
 * an accepted SHA-256 fingerprint, sit between stores to locals 14 and 15, and use a single lambda
 * whose static body also hashes to an accepted fingerprint. The class is changed only when exactly
 * one site passes every check. next and previous step over labels, line numbers and frames, so
 * these pseudo-instructions never reach fingerprint.
 */
package com.rensaren.cwsmoptimizations;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Replaces the pulse ModelPart construction in renderPulsing with a call to
 * the pulse geometry provider.
 */
public final class PulseGeometryBytecodePatch {
	/**
	 * Internal name used both as the type of the NEW and as the owner of the constructor call that
	 * ends a sequence.
	 */
	private static final String PART = "net/minecraft/client/model/geom/ModelPart";
	/**
	 * Descriptor of the renderPulsing overload to patch; methods of that name with any other
	 * descriptor are skipped.
	 */
	private static final String METHOD_DESC = "(Lnonamecrackers2/witherstormmod/common/entity/WitherStormEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;FII)V";
	/** Accepted fingerprints of the factory instruction sequence. */
	private static final Set<String> FACTORIES = Set.of(
			"6a5498294b664a35e86fef4feec068a52d91ce22c4d3dd4296210cb94d43641d",
			"881aa5a4f2df623e1a3e4724371601790a0c8f46077de799af3a59f7fb6ba5ff");
	/** Accepted fingerprints of the bake lambda body. */
	private static final Set<String> BAKES = Set.of(
			"6f53a55e0e719072e94eae265b42f895e6d157690e48026053040d7e7b8ffc5f",
			"7225766acd96a954263470fc65df8f88890d06f6d9d1e58c66e1cb04409a248a");

	private PulseGeometryBytecodePatch() {
	}

	/**
	 * @return 1 if exactly one matching factory was replaced, otherwise 0 with
	 *         the class left unchanged.
	 */
	public static int apply(ClassNode node) {
		// Matches are collected over the whole class, not just the first hit, so that two
		// candidate sites can be detected and the patch refused.
		var matches = new ArrayList<Match>();
		for (MethodNode method : node.methods) {
			if (!method.name.equals("renderPulsing") || !method.desc.equals(METHOD_DESC))
				continue;
			// toArray works on a snapshot, and nothing is changed until every method has been
			// scanned.
			for (var first : method.instructions.toArray()) {
				var code = factory(first);
				// The real instruction before the NEW must be ASTORE 14, and the one after the
				// constructor must be ASTORE 15. Replacing NEW…INVOKESPECIAL, which leaves one
				// ModelPart on the stack, with a call returning ModelPart keeps the following
				// ASTORE 15 valid.
				if (!code.isEmpty()
						&& FACTORIES.contains(fingerprint(code))
						&& previous(first) instanceof VarInsnNode before
						&& before.getOpcode() == Opcodes.ASTORE
						&& before.var == 14
						&& next(code.get(code.size() - 1)) instanceof VarInsnNode after
						&& after.getOpcode() == Opcodes.ASTORE
						&& after.var == 15
						&& originalBake(node, code))
					matches.add(new Match(method, code));
			}
		}
		// No match, or more than one, returns 0 and leaves the class unchanged.
		if (matches.size() != 1)
			return 0;
		var match = matches.get(0);
		var replacement = new InsnList();
		// Slot 0 is the interface receiver; slots 8, 14 and 12 become the int, Vector3f and
		// RandomSource arguments. These slot numbers hold only for the layout the fingerprints
		// pin.
		replacement.add(new VarInsnNode(Opcodes.ALOAD, 0));
		replacement.add(new VarInsnNode(Opcodes.ILOAD, 8));
		replacement.add(new VarInsnNode(Opcodes.ALOAD, 14));
		replacement.add(new VarInsnNode(Opcodes.ALOAD, 12));
		replacement.add(new MethodInsnNode(
				Opcodes.INVOKEINTERFACE,
				"com/rensaren/cwsmoptimizations/client/PulseGeometryProvider",
				"cwsm$pulseGeometry",
				"(ILorg/joml/Vector3f;Lnet/minecraft/util/RandomSource;)Lnet/minecraft/client/model/geom/ModelPart;",
				true));
		// The replacement goes in before the first old instruction while that instruction is still
		// in the list as an anchor, and only then is the old run removed.
		match.method.instructions.insertBefore(match.code.get(0), replacement);
		for (var instruction : match.code)
			match.method.instructions.remove(instruction);
		return 1;
	}

	/**
	 * Pairs the method being patched with the exact instruction nodes to remove from it.
	 */
	private record Match(MethodNode method, List<AbstractInsnNode> code) {
	}

	/**
	 * Returns the instructions from a ModelPart NEW up to its constructor call,
	 * or an empty list if the call is not reached within 64 instructions without
	 * a jump or label.
	 */
	public static List<AbstractInsnNode> factory(AbstractInsnNode first) {
		// Only a NEW of ModelPart can start a sequence; any other instruction gives an empty list
		// at once.
		if (!(first instanceof TypeInsnNode type)
				|| type.getOpcode() != Opcodes.NEW
				|| !type.desc.equals(PART))
			return List.of();
		var code = new ArrayList<AbstractInsnNode>();
		// Up to 64 real instructions, the NEW included, are gathered; skipped pseudo-instructions
		// do not count toward the limit.
		for (var instruction = first; instruction != null && code.size() < 64;
				instruction = next(instruction)) {
			code.add(instruction);
			// The list is returned with the constructor call as its last element, e.g. NEW, DUP,
			// …, INVOKESPECIAL.
			if (instruction instanceof MethodInsnNode call
					&& call.owner.equals(PART)
					&& call.name.equals("<init>")
					&& call.desc.equals("(Ljava/util/List;Ljava/util/Map;)V"))
				return code;
			// A jump ends the scan without a result, so a sequence with branches is never
			// accepted.
			if (instruction instanceof JumpInsnNode || instruction instanceof LabelNode)
				break;
		}
		return List.of();
	}

	/**
	 * Requires exactly one invokedynamic in the sequence, bootstrapped by LambdaMetafactory with
	 * three arguments. The second argument is the implementation handle, which must be a static
	 * method of this same class; that method's real instructions are then fingerprinted.
	 */
	private static boolean originalBake(ClassNode owner, List<AbstractInsnNode> code) {
		var dynamics = code.stream()
				.filter(InvokeDynamicInsnNode.class::isInstance)
				.map(InvokeDynamicInsnNode.class::cast)
				.toList();
		if (dynamics.size() != 1)
			return false;
		var dynamic = dynamics.get(0);
		if (!dynamic.bsm.getOwner().equals("java/lang/invoke/LambdaMetafactory")
				|| dynamic.bsmArgs.length != 3
				|| !(dynamic.bsmArgs[1] instanceof Handle handle)
				|| handle.getTag() != Opcodes.H_INVOKESTATIC
				|| !handle.getOwner().equals(owner.name))
			return false;
		for (var method : owner.methods) {
			if (!method.name.equals(handle.getName()) || !method.desc.equals(handle.getDesc()))
				continue;
			var instructions = new ArrayList<AbstractInsnNode>();
			for (var instruction : method.instructions.toArray()) {
				if (instruction.getOpcode() >= 0)
					instructions.add(instruction);
			}
			// A name and descriptor pair identifies one method in a class, so the first hit
			// decides the result.
			return BAKES.contains(fingerprint(instructions));
		}
		return false;
	}

	/** Stable structural transcript used to pin the semantic instruction body. */
	public static String fingerprint(List<AbstractInsnNode> code) {
		// Each instruction becomes "opcode:operand" plus a newline. A plain InsnNode adds only its
		// opcode, and any node kind not listed, such as field access, a jump or a label, throws
		// rather than being hashed.
		var text = new StringBuilder();
		for (var instruction : code) {
			text.append(instruction.getOpcode()).append(':');
			if (instruction instanceof VarInsnNode node)
				text.append(node.var);
			else if (instruction instanceof IntInsnNode node)
				text.append(node.operand);
			else if (instruction instanceof TypeInsnNode node)
				text.append(node.desc);
			else if (instruction instanceof MethodInsnNode node)
				text.append(node.owner).append('.').append(node.name).append(node.desc)
						.append('/').append(node.itf);
			else if (instruction instanceof LdcInsnNode node)
				text.append(node.cst.getClass().getName()).append('/').append(node.cst);
			else if (instruction instanceof InvokeDynamicInsnNode node)
				text.append(node.name).append(node.desc).append('/')
						.append(node.bsm).append('/')
						.append(Arrays.toString(node.bsmArgs));
			else if (!(instruction instanceof InsnNode))
				throw new IllegalArgumentException(
						"Unexpected geometry instruction " + instruction);
			text.append('\n');
		}
		// The digest is written as 64 lowercase hex characters, the form stored in FACTORIES and
		// BAKES.
		try {
			return HexFormat.of().formatHex(
					MessageDigest.getInstance("SHA-256")
							.digest(text.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException exception) {
			// Every Java platform must provide SHA-256, so this branch is treated as impossible.
			throw new AssertionError(exception);
		}
	}

	/**
	 * Returns the next instruction whose opcode is non-negative, skipping labels, line numbers and
	 * frames, or null at the end of the list.
	 */
	private static AbstractInsnNode next(AbstractInsnNode instruction) {
		do {
			instruction = instruction.getNext();
		} while (instruction != null && instruction.getOpcode() < 0);
		return instruction;
	}

	/**
	 * Mirror of next, walking backward; returns null before the first real instruction.
	 */
	private static AbstractInsnNode previous(AbstractInsnNode instruction) {
		do {
			instruction = instruction.getPrevious();
		} while (instruction != null && instruction.getOpcode() < 0);
		return instruction;
	}
}
