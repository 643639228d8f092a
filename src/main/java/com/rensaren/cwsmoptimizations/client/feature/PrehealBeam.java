/*
 * Finds the world-space beam that leaves a wither storm's upper jaw and cuts it off at the first
 * solid block, caching the result per storm and beam id. get rebuilds the storm renderer's
 * transform chain in a fresh PoseStack to get the jaw matrix. It returns the cached beam when the
 * tick, interpolated position, matrix and length all match. Otherwise it raycasts again and
 * replaces that slot.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;
import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class PrehealBeam {
    private PrehealBeam(){}
    /**
     * The parameter is a percentage of this value: at 50 the beam reaches 135 blocks.
     */
    public static final float MAX_LENGTH=270.0F;
    private record Cached(int tick,Matrix4f matrix,Vec3 world,float length,StormBeamGeometry.Beam beam){}
    /**
     * The keys are weak so that removed storms drop out. Each storm has three slots, so id must be
     * 0–2.
     */
    private static final WeakHashMap<WitherStormEntity,Cached[]>CACHE=new WeakHashMap<>();
    /**
     * Returns null when the storm's renderer does not provide StormRenderTransform. The cache is
     * used only when all four keys are equal.
     */
    public static StormBeamGeometry.Beam get(WitherStormEntity storm,int id,float partial,ModelPart head,float headScale){EntityRenderer<?super WitherStormEntity>r=Minecraft.m_91087_().m_91290_().m_114382_(storm);if(!(r instanceof StormRenderTransform t))return null;float yaw=Mth.m_14189_(partial,storm.f_20884_,storm.f_20883_),pitch=Mth.m_14179_(partial,storm.getXBodyRotO(),storm.getXBodyRot());PoseStack s=new PoseStack();t.cwsm$rotations(storm,s,pitch,yaw,partial);s.m_85841_(-1,-1,1);t.cwsm$scale(storm,s,partial);s.m_252880_(0,-1.501F,0);s.m_85841_(headScale,headScale,headScale);head.m_104299_(s);head.m_171324_("upperJaw").m_104299_(s);Matrix4f m=new Matrix4f(s.m_85850_().m_252922_());Vec3 world=new Vec3(Mth.m_14139_(partial,storm.f_19854_,storm.m_20185_()),Mth.m_14139_(partial,storm.f_19855_,storm.m_20186_()),Mth.m_14139_(partial,storm.f_19856_,storm.m_20189_()));float len=MAX_LENGTH*FeatureParameter.LOCAL_BEAM_PREHEAL_LENGTH.get()/100;Cached[]arr=CACHE.computeIfAbsent(storm,x->new Cached[3]);Cached c=arr[id];if(c!=null&&c.tick==storm.f_19797_&&c.world.equals(world)&&c.matrix.equals(m)&&c.length==len)return c.beam;
        // The muzzle offset is given in model pixels and divided by 16 to get blocks before it is
        // transformed.
        Vector3f muzzle=m.transformPosition(new Vector3f(0,-3.5F,14.1F).div(16));Vec3 origin=world.m_82520_(muzzle.x,muzzle.y,muzzle.z);Vec3 f=direction(m,0,0,1),right=direction(m,1,0,0),up=direction(m,0,1,0);
        // The ray ignores fluids and collides only with blocks. A hit distance is floored at 0.01,
        // and a miss gives the full length.
        BlockHitResult hit=storm.m_9236_().m_45547_(new ClipContext(origin,origin.m_82549_(f.m_82490_(len)),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,storm));double d=hit.m_6662_()==HitResult.Type.BLOCK?Math.max(.01,origin.m_82554_(hit.m_82450_())):len;StormBeamGeometry.Beam b=new StormBeamGeometry.Beam(origin,f,right,up,d);arr[id]=new Cached(storm.f_19797_,m,world,len,b);return b;}
    private static Vec3 direction(Matrix4f matrix,float x,float y,float z){Vector3f v=matrix.transformDirection(new Vector3f(x,y,z)).normalize();return new Vec3(v.x,v.y,v.z);}
    /**
     * forget drops one storm's slots; clear drops every storm's.
     */
    public static void forget(WitherStormEntity storm){CACHE.remove(storm);} public static void clear(){CACHE.clear();}
}
