/*
 * Rewrites the block-cluster render method so that tile lookups go through ClusterAnimatedTiles
 * and the inline tile factory becomes a single prepare call. apply locates the one
 * getTileDataFromOffsetPos call and uses factory to find the factory span. It recognises that span
 * by the SHA-256 of the text that fingerprint builds, and next skips pseudo-instructions
 * throughout. The class is changed only when exactly one site matches across all methods: apply
 * then returns 1, and otherwise it returns 0 with nothing touched.
 */
package com.rensaren.cwsmoptimizations;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class ClusterTileBytecodePatch {
    /**
     * Descriptor of render(BlockClusterEntity, float, float, PoseStack, MultiBufferSource, int)
     * returning void; only a method with this exact name and descriptor is examined.
     */
    private static final String RENDER = "(Lnonamecrackers2/witherstormmod/common/entity/BlockClusterEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V";
    // SHA-256 fingerprints of the known tile factory instruction sequences
    private static final Set<String> FACTORIES = Set.of(
            "671bdc4826f5fafde743fbea66294e183eb904695cea5ec491e74321af3641d8",
            "aed3c524e22a60574b507cd16d11420b030c9185a6b7860eead0a64433f9d16c"
    );

    public static int apply(ClassNode node) {
        var found = new ArrayList<Match>();
        for (var method : node.methods) {
            if (!method.name.equals("render") || !method.desc.equals(RENDER)) continue;
            var calls = new ArrayList<MethodInsnNode>();
            for (var instruction : method.instructions) {
                if (instruction instanceof MethodInsnNode m
                        && m.owner.equals("nonamecrackers2/witherstormmod/client/entity/ClientBlockClusterEntity")
                        && m.name.equals("getTileDataFromOffsetPos")
                        && m.desc.equals("(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/nbt/CompoundTag;")) calls.add(m);
            }
            // A render method with zero or several lookup calls is skipped, so a match always has
            // one call to replace.
            if (calls.size() != 1) continue;

            for (var instruction : method.instructions.toArray()) {
                var code = factory(instruction);
                if (code.isEmpty() || !FACTORIES.contains(fingerprint(code))) continue;
                // The next real instruction after the span must load local 33, the same local the
                // replacement later stores the renderer into.
                if (next(code.get(code.size() - 1)) instanceof VarInsnNode v && v.getOpcode() == Opcodes.ALOAD && v.var == 33) {
                    found.add(new Match(method, calls.get(0), code));
                }
            }
        }
        // Patch only when exactly one unambiguous site was found
        if (found.size() != 1) return 0;

        var match = found.get(0);
        // The static lookup takes the entity and the position, which are the receiver and argument
        // the original virtual call had on the stack, so the surrounding code needs no change.
        match.method.instructions.set(match.lookup, new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                "com/rensaren/cwsmoptimizations/client/ClusterAnimatedTiles",
                "lookup",
                "(Lnonamecrackers2/witherstormmod/client/entity/ClientBlockClusterEntity;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/nbt/CompoundTag;",
                false));

        // Replace the tile factory with a call that stores the prepared tile and renderer in locals 32 and 33
        var code = new InsnList();
        // The load order follows prepare's descriptor: 7 is the entity, 28 a position, 30 the tag,
        // 29 a position, 27 the block state, 16 the Minecraft instance and 18 the level.
        for (int local : new int[] {7, 28, 30, 29, 27, 16, 18}) code.add(new VarInsnNode(Opcodes.ALOAD, local));
        code.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                "com/rensaren/cwsmoptimizations/client/ClusterAnimatedTiles",
                "prepare",
                "(Lnonamecrackers2/witherstormmod/client/entity/ClientBlockClusterEntity;Lnet/minecraft/core/BlockPos;Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/client/Minecraft;Lnet/minecraft/world/level/Level;)Lcom/rensaren/cwsmoptimizations/client/ClusterAnimatedTiles$Prepared;",
                false));
        // DUP keeps a second reference to the Prepared result, so one prepare call feeds both
        // tile() and renderer().
        code.add(new InsnNode(Opcodes.DUP));
        code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "com/rensaren/cwsmoptimizations/client/ClusterAnimatedTiles$Prepared", "tile", "()Lnet/minecraft/world/level/block/entity/BlockEntity;", false));
        code.add(new VarInsnNode(Opcodes.ASTORE, 32));
        code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "com/rensaren/cwsmoptimizations/client/ClusterAnimatedTiles$Prepared", "renderer", "()Lnet/minecraft/client/renderer/blockentity/BlockEntityRenderer;", false));
        code.add(new VarInsnNode(Opcodes.ASTORE, 33));

        // Inserting before the span's first instruction places the new code where the factory ran;
        // only the collected real instructions are removed, so labels and line numbers in between
        // remain.
        match.method.instructions.insertBefore(match.code.get(0), code);
        for (var instruction : match.code) match.method.instructions.remove(instruction);
        return 1;
    }

    private record Match(MethodNode method, MethodInsnNode lookup, List<AbstractInsnNode> code) {}

    public static List<AbstractInsnNode> factory(AbstractInsnNode start) {
        // A span must start with a load of local 30 directly followed by the constant "id"; any
        // other start yields an empty list.
        if (!(start instanceof VarInsnNode load) || load.getOpcode() != Opcodes.ALOAD || load.var != 30) return List.of();
        if (!(next(start) instanceof LdcInsnNode key) || !"id".equals(key.cst)) return List.of();
        var code = new ArrayList<AbstractInsnNode>();
        // At most 60 real instructions are gathered; a jump, the end of the method or the cap
        // yields an empty list, and the span ends with a BlockEntity load call taking a
        // CompoundTag, under either name.
        for (var instruction = start; instruction != null && code.size() < 60; instruction = next(instruction)) {
            if (instruction instanceof JumpInsnNode) return List.of();
            code.add(instruction);
            if (instruction instanceof MethodInsnNode m
                    && m.owner.equals("net/minecraft/world/level/block/entity/BlockEntity")
                    && (m.name.equals("load") || m.name.equals("m_142466_"))
                    && m.desc.equals("(Lnet/minecraft/nbt/CompoundTag;)V")) return code;
        }
        return List.of();
    }

    public static String fingerprint(List<AbstractInsnNode> code) {
        var builder = new StringBuilder();
        for (var instruction : code) {
            builder.append(instruction.getOpcode()).append(':');
            // Each instruction becomes its opcode, then its operand: a local index, constant,
            // type, or field or method reference, with the interface flag for methods. Any other
            // kind returns an empty string, which matches no entry in FACTORIES.
            if (instruction instanceof VarInsnNode v) builder.append(v.var);
            else if (instruction instanceof LdcInsnNode l) builder.append(l.cst);
            else if (instruction instanceof TypeInsnNode t) builder.append(t.desc);
            else if (instruction instanceof FieldInsnNode f) builder.append(f.owner).append('.').append(f.name).append(f.desc);
            else if (instruction instanceof MethodInsnNode m) builder.append(m.owner).append('.').append(m.name).append(m.desc).append('/').append(m.itf);
            else if (!(instruction instanceof InsnNode)) return "";
            builder.append('\n');
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(builder.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception exception) {
            // Every Java platform is required to provide SHA-256, so this is not an expected
            // runtime failure.
            throw new AssertionError(exception);
        }
    }

    // Next real instruction, skipping labels, line numbers and frames
    private static AbstractInsnNode next(AbstractInsnNode instruction) {
        do instruction = instruction.getNext(); while (instruction != null && instruction.getOpcode() < 0);
        return instruction;
    }

    private ClusterTileBytecodePatch() {}
}
