/*
 * Rewrites one server AI step method so that its "entity outside every box in a list" check calls
 * PlayerProtectionBoxes.outsideAll directly, instead of building a stream and a lambda. apply
 * scans the candidate methods for the exact instruction run List.stream, ALOAD, invokedynamic,
 * Stream.allMatch. originalPredicate then confirms that the lambda body still returns the negation
 * of AABB.contains on the entity's position. next steps over labels, line numbers and frames so
 * they cannot break the match. The class is patched only when exactly one run qualifies, and apply
 * returns the number of rewrites, 1 or 0.
 */
package com.rensaren.cwsmoptimizations;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class JunkProtectionBytecodePatch {
	private JunkProtectionBytecodePatch() {}

	/**
	 * One matched site: the method that owns it and the three instructions that are removed or
	 * replaced.
	 */
	private record Match(MethodNode method, MethodInsnNode stream, InvokeDynamicInsnNode predicate, MethodInsnNode all) {}

	public static int apply(ClassNode classNode) {
		List<Match> matches = new ArrayList<>();
		for (MethodNode method : classNode.methods) {
			// Either method name is accepted, but the descriptor must be no-argument void.
			if (!(method.name.equals("customServerAiStep") || method.name.equals("m_8024_")) || !method.desc.equals("()V")) continue;
			for (AbstractInsnNode instruction : method.instructions.toArray()) {
				if (!(instruction instanceof MethodInsnNode stream) || !(stream.owner.equals("java/util/List") && stream.name.equals("stream") && stream.desc.equals("()Ljava/util/stream/Stream;"))) continue;
				AbstractInsnNode entityLoad = next(stream);
				AbstractInsnNode invoke = next(entityLoad);
				AbstractInsnNode all = next(invoke);
				// All four links must hold, plus the lambda body check; any mismatch leaves this
				// stream call alone.
				if (!(entityLoad instanceof VarInsnNode var && var.getOpcode() == Opcodes.ALOAD) || !(invoke instanceof InvokeDynamicInsnNode dynamic) || !(dynamic.desc.equals("(Lnet/minecraft/world/entity/Entity;)Ljava/util/function/Predicate;")) || !(all instanceof MethodInsnNode allCall) || !(allCall.owner.equals("java/util/stream/Stream") && allCall.name.equals("allMatch") && allCall.desc.equals("(Ljava/util/function/Predicate;)Z")) || !originalPredicate(classNode, dynamic)) continue;
				matches.add(new Match(method, stream, dynamic, allCall));
			}
		}
		// Zero matches or more than one leave the class untouched, so an ambiguous or changed body
		// keeps its existing code.
		if (matches.size() != 1) return 0;
		Match match = matches.get(0);
		// Removing stream and the invokedynamic leaves the list and the loaded entity on the
		// stack, which are exactly the arguments outsideAll takes. Replacing allMatch with
		// outsideAll therefore leaves one boolean on the stack, as before.
		match.method.instructions.remove(match.stream);
		match.method.instructions.remove(match.predicate);
		match.method.instructions.set(match.all, new MethodInsnNode(Opcodes.INVOKESTATIC, "com/rensaren/cwsmoptimizations/PlayerProtectionBoxes", "outsideAll", "(Ljava/util/List;Lnet/minecraft/world/entity/Entity;)Z", false));
		return 1;
	}

	/**
	 * Returns the next real instruction, stepping over pseudo-nodes such as labels, whose opcode
	 * is -1. A null input or the end of the list gives null.
	 */
	private static AbstractInsnNode next(AbstractInsnNode node) {
		if (node == null) return null;
		do {
			node = node.getNext();
		} while (node != null && node.getOpcode() < 0);
		return node;
	}

	private static boolean originalPredicate(ClassNode classNode, InvokeDynamicInsnNode dynamic) {
		// The implementation handle is the second bootstrap argument of the lambda factory, and it
		// must be a static method of this class taking (Entity, AABB). The pattern variable handle
		// stays in scope below because this branch returns.
		if (!(dynamic.bsm.getOwner().equals("java/lang/invoke/LambdaMetafactory") && dynamic.bsmArgs.length == 3 && dynamic.bsmArgs[1] instanceof Handle handle && handle.getTag() == Opcodes.H_INVOKESTATIC && handle.getOwner().equals(classNode.name) && handle.getDesc().equals("(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Z"))) return false;
		for (MethodNode method : classNode.methods) {
			if (!method.name.equals(handle.getName()) || !method.desc.equals(handle.getDesc())) continue;
			List<AbstractInsnNode> code = new ArrayList<>();
			for (AbstractInsnNode instruction : method.instructions.toArray()) if (instruction.getOpcode() >= 0) code.add(instruction);
			// The expected body is nine real instructions: load the box (slot 1) and the entity
			// (slot 0), call position, then call contains on the box.
			if (code.size() != 9 || !(load(code.get(0), 1) && load(code.get(1), 0) && code.get(2) instanceof MethodInsnNode position && position.owner.equals("net/minecraft/world/entity/Entity") && (position.name.equals("position") || position.name.equals("m_20182_")) && position.desc.equals("()Lnet/minecraft/world/phys/Vec3;") && code.get(3) instanceof MethodInsnNode contains && contains.owner.equals("net/minecraft/world/phys/AABB") && (contains.name.equals("contains") || contains.name.equals("m_82390_")) && contains.desc.equals("(Lnet/minecraft/world/phys/Vec3;)Z"))) return false;
			// IFNE must jump to ICONST_0 and GOTO must jump to IRETURN, so the method returns 0
			// when the box contains the position and 1 otherwise. The first method with the
			// handle's name and descriptor decides the result.
			return code.get(4).getOpcode() == Opcodes.IFNE && code.get(5).getOpcode() == Opcodes.ICONST_1 && code.get(6).getOpcode() == Opcodes.GOTO && code.get(7).getOpcode() == Opcodes.ICONST_0 && code.get(8).getOpcode() == Opcodes.IRETURN && next(((JumpInsnNode)code.get(4)).label) == code.get(7) && next(((JumpInsnNode)code.get(6)).label) == code.get(8);
		}
		// No method in the class has the handle's name and descriptor.
		return false;
	}

	private static boolean load(AbstractInsnNode node, int variable) {
		return node instanceof VarInsnNode var && var.getOpcode() == Opcodes.ALOAD && var.var == variable;
	}
}
