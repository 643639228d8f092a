/*
 * Poses the model at a point in the transition from CemTransitionClip curves. mass transforms a
 * whole PoseStack. Head and Tentacles instead write blended angles into ModelPart fields, then
 * move their root by the same mass motion through shared. Each apply first restores what the
 * previous apply saved. restore, or an apply at progress 1 or more, puts the original values back.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;

import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.HeadModel;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.TentacleModel;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CemTransitionPose {
    private static final float RAD=0.017453292F, PIVOT_Y=-8;
    /**
     * Wraps the difference into -π..π so the blend takes the short way: from 0.1 rad toward 350°
     * the delta is about -0.27 rad, not 6.0.
     */
    private static float blendAngle(float original,float degrees,float weight){float target=degrees*RAD,delta=(target-original)%6.2831855F;if(delta>Math.PI)delta-=6.2831855F;if(delta<-Math.PI)delta+=6.2831855F;return original+delta*weight;}

    /**
     * Mutates the given stack without push or pop, so the caller must scope it. The point 0.8
     * units below the origin is the rotation pivot and moves only by the mass translation over 10.
     */
    public static void mass(PoseStack stack,float progress){if(progress>=1)return;float t=CemTransitionClip.seconds(progress);stack.m_252880_(CemTransitionClip.massTranslation(t,0)/10,CemTransitionClip.massTranslation(t,1)/10-0.8F,CemTransitionClip.massTranslation(t,2)/10);stack.m_252781_(Axis.f_252403_.m_252977_(CemTransitionClip.massRotation(t,2)));stack.m_252781_(Axis.f_252436_.m_252977_(CemTransitionClip.massRotation(t,1)));stack.m_252781_(Axis.f_252529_.m_252977_(CemTransitionClip.massRotation(t,0)));stack.m_252880_(0,0.8F,0);}

    /**
     * Rotates the part's scaled pivot about PIVOT_Y by the mass rotation and adds the mass
     * translation. It converts the result back to model units, then composes that rotation with
     * the part's own angles as ZYX Euler angles. The position fields are written before p is
     * reused for the angles.
     */
    private static void shared(ModelPart part,float scale,float t,Quaternionf q,Vector3f p){q.rotationZYX(CemTransitionClip.massRotation(t,2)*RAD,CemTransitionClip.massRotation(t,1)*RAD,CemTransitionClip.massRotation(t,0)*RAD);p.set(part.f_104200_*scale/16,part.f_104201_*scale/16-PIVOT_Y,part.f_104202_*scale/16).rotate(q);part.f_104200_=(p.x+CemTransitionClip.massTranslation(t,0))*16/scale;part.f_104201_=(p.y+PIVOT_Y+CemTransitionClip.massTranslation(t,1))*16/scale;part.f_104202_=(p.z+CemTransitionClip.massTranslation(t,2))*16/scale;q.rotateZYX(part.f_104205_,part.f_104204_,part.f_104203_).getEulerAnglesZYX(p);part.m_171327_(p.x,p.y,p.z);}

    private static final class SavedPart { final ModelPart part; float x,y,z,rx,ry,rz; SavedPart(ModelPart part){this.part=part;} void save(){x=part.f_104200_;y=part.f_104201_;z=part.f_104202_;rx=part.f_104203_;ry=part.f_104204_;rz=part.f_104205_;} void restore(){part.m_104227_(x,y,z);part.m_171327_(rx,ry,rz);} }

    public static final class Head {
        private final SavedPart root, jaw; private final HeadModel<?> model; private final Quaternionf q=new Quaternionf(); private final Vector3f p=new Vector3f(); private boolean applied;
        public Head(HeadModel<?> model){this.model=model;root=new SavedPart(model.root());jaw=new SavedPart(model.root().m_171324_("lowerJaw"));}
        /**
         * Restoring first is needed because translations are added with +=. Heads outside 0..2 are
         * rejected, since JAVA_HEAD_TO_CEM has three entries. Yaw gets an extra 180 degrees, and
         * the jaw takes curve axes 3 to 5.
         */
        public void apply(float progress,int head){restore();if(progress>=1||head<0||head>2)return;root.save();jaw.save();applied=true;float t=CemTransitionClip.seconds(progress),w=CemTransitionClip.headWeight(t,head);ModelPart part=root.part;part.f_104200_+=CemTransitionClip.headTranslation(t,head,0)*16;part.f_104201_+=CemTransitionClip.headTranslation(t,head,1)*16;part.f_104202_+=CemTransitionClip.headTranslation(t,head,2)*16;part.f_104203_=blendAngle(part.f_104203_,CemTransitionClip.headRotation(t,head,0),w);part.f_104204_=blendAngle(part.f_104204_,180+CemTransitionClip.headRotation(t,head,1),w);part.f_104205_=blendAngle(part.f_104205_,CemTransitionClip.headRotation(t,head,2),w);jaw.part.f_104203_=blendAngle(jaw.part.f_104203_,CemTransitionClip.headRotation(t,head,3),w);jaw.part.f_104204_=blendAngle(jaw.part.f_104204_,CemTransitionClip.headRotation(t,head,4),w);jaw.part.f_104205_=blendAngle(jaw.part.f_104205_,CemTransitionClip.headRotation(t,head,5),w);shared(part,model.scale,t,q,p);}
        public void restore(){if(applied){root.restore();jaw.restore();applied=false;}}
    }

    public static final class Tentacles {
        private final TentacleModel[] models; private final SavedPart[][] parts; private final Quaternionf q=new Quaternionf(); private final Vector3f p=new Vector3f(); private boolean applied;
        /**
         * Each chain is the tentacle part followed by segment1 to segment6, each looked up as a
         * child of the previous one.
         */
        public Tentacles(TentacleModel[] models){this.models=models;parts=new SavedPart[models.length][];for(int i=0;i<models.length;i++){parts[i]=new SavedPart[7];ModelPart part=models[i].tentacle;parts[i][0]=new SavedPart(part);for(int b=1;b<=6;b++){part=part.m_171324_("segment"+b);parts[i][b]=new SavedPart(part);}}}
        /**
         * Every chain is saved and moved by shared, but only the first five receive keyframed
         * angles, weighted by evolution.
         */
        public void apply(float progress){restore();if(progress>=1)return;float t=CemTransitionClip.seconds(progress),w=CemTransitionClip.evolution(t);applied=true;for(int i=0;i<parts.length;i++){for(int b=0;b<parts[i].length;b++){SavedPart saved=parts[i][b];saved.save();ModelPart part=saved.part;if(i<5){part.f_104203_=blendAngle(part.f_104203_,sample(t,i,b,0),w);part.f_104204_=blendAngle(part.f_104204_,sample(t,i,b,1),w);part.f_104205_=blendAngle(part.f_104205_,sample(t,i,b,2),w);}}shared(parts[i][0].part,models[i].scale,t,q,p);}}
        /**
         * Spreads ten source bones over six segments by overlap: segment 1 takes all of source
         * bone 1 plus two thirds of bone 2. Each segment's weights sum to 10/6, so the chain's
         * total matches all ten.
         */
        private static float sample(float t,int tentacle,int bone,int axis){if(bone==0)return CemTransitionClip.tentacleRotation(t,tentacle,0,axis);float from=(bone-1)*10/6F,to=bone*10/6F,value=0;for(int source=(int)from;source<Math.ceil(to);source++){float overlap=Math.min(to,source+1)-Math.max(from,source);value+=overlap*CemTransitionClip.tentacleRotation(t,tentacle,source+1,axis);}return value;}
        /**
         * Does nothing unless apply changed the parts, so repeated calls leave them unchanged.
         */
        public void restore(){if(applied){for(SavedPart[]chain:parts)for(SavedPart part:chain)part.restore();applied=false;}}
    }

    private CemTransitionPose() {}
}
