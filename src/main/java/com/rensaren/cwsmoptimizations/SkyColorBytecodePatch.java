/*
 * Redirects the Wither Storm ambience sky hooks inside getSkyColor to StableSkyColor. It finds
 * getSkyColor by its mapped or SRG name, and collects calls to modifySkyColor and modifySkyDarken
 * from every method. It then inserts begin at the start, retargets the color call, and passes each
 * returned Vec3 through finish. Without exactly one color call, a getSkyColor method and at least
 * one ARETURN, nothing is changed, and the returned string reports which path was taken.
 */
package com.rensaren.cwsmoptimizations;

import java.util.ArrayList;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Redirects the Wither Storm sky color and darken hooks to StableSkyColor and
 * wraps every return of getSkyColor; leaves the class unchanged if the hooks
 * are not found as expected.
 */
public final class SkyColorBytecodePatch {
	private static final String NATIVE = "nonamecrackers2/witherstormmod/client/event/WitherStormAmbienceEffects";
	/**
	 * Owner of the static replacements; retargeted calls keep their original descriptor, so these
	 * methods must have the same signatures.
	 */
	private static final String FIX = "com/rensaren/cwsmoptimizations/client/StableSkyColor";

	public static String apply(ClassNode node) {
		MethodNode sky=null;
		var nativeColor=new ArrayList<MethodInsnNode>();
		var darken=new ArrayList<MethodInsnNode>();
		for(var m:node.methods){
			// Either name is accepted; if several methods qualify, the last one found is patched.
			if((m.name.equals("getSkyColor")||m.name.equals("m_171660_"))&&m.desc.equals("(Lnet/minecraft/world/phys/Vec3;F)Lnet/minecraft/world/phys/Vec3;")) sky=m;
			for(var i:m.instructions)
				if(i instanceof MethodInsnNode c&&c.owner.equals(NATIVE)){
					if(c.name.equals("modifySkyColor")&&c.desc.equals("(Lnet/minecraft/client/Minecraft;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;F)Lnet/minecraft/world/phys/Vec3;")) nativeColor.add(c);
					if(c.name.equals("modifySkyDarken")&&c.desc.equals("(Lnet/minecraft/client/Minecraft;Lnet/minecraft/world/phys/Vec3;FF)F")) darken.add(c);
				}
		}
		int returns=0;
		if(sky!=null)for(var i:sky.instructions) if(i.getOpcode()==Opcodes.ARETURN) returns++;
		// Darken calls are not needed for the patch to proceed; they are only redirected when
		// exactly one is found.
		if(sky==null||nativeColor.size()!=1||returns==0) return "unavailable; native pipeline retained";
		var start=new InsnList();
		start.add(new MethodInsnNode(Opcodes.INVOKESTATIC,FIX,"begin","()V",false));
		// insert with no anchor puts the call before every existing instruction, so begin runs
		// first on each invocation.
		sky.instructions.insert(start);
		for(var c:nativeColor){c.owner=FIX;c.name="nativeColor";}
		var ends=new ArrayList<AbstractInsnNode>();
		// Returns are collected before any are changed; the inserted code adds no ARETURN, so this
		// count equals returns.
		for(var i:sky.instructions) if(i.getOpcode()==Opcodes.ARETURN) ends.add(i);
		for(var end:ends){
			var code=new InsnList();
			// The returned Vec3 is already on the stack, so finish receives it followed by local
			// slots 1 and 2.
			code.add(new VarInsnNode(Opcodes.ALOAD,1));
			code.add(new VarInsnNode(Opcodes.FLOAD,2));
			code.add(new MethodInsnNode(Opcodes.INVOKESTATIC,FIX,"finish","(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;F)Lnet/minecraft/world/phys/Vec3;",false));
			sky.instructions.insertBefore(end,code);
		}
		// Two extra slots cover the reference and float pushed on top of the return value.
		sky.maxStack+=2;
		if(darken.size()==1){darken.get(0).owner=FIX;darken.get(0).name="darken";}
		// With two returns and one darken call, the result is "nativeTint=1 finalReturns=2
		// interpolatedDarken=true".
		return "nativeTint=1 finalReturns="+returns+" interpolatedDarken="+(darken.size()==1);
	}
}
