/*
 * Draws the wither storm's tentacle model as a chain of separately scaled and rotated segments for
 * portal strikes. emit follows a PortalTentaclePath curve in twelve steps and stretches one of
 * five segment parts across each step. emitAnimated instead places segments at the bones of a
 * sampled McsmPortalAnimation pose, turned into the portal's orientation by basis. It sends the
 * vertices through an aperture clipper and then a plane clipper before they reach the consumer.
 * All methods share the lazily built parts array and one static pose object, and every call
 * changes both.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.feature.PortalTentaclePath;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.client.renderer.entity.model.TentacleModel;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PortalTentacleMesh {
    private PortalTentacleMesh() {
    }

    /**
     * Each entry is taken as the length of the matching part along its axis, so dividing a step's
     * length by it gives the Y scale that stretches the part to fill the step.
     */
    private static final float[] LENGTH = {0.75F, 1.0F, 1.25F, 1.5F, 1.5F};
    /**
     * Built once by model(); entry 0 is the root segment and each later entry is a child of the
     * one before it.
     */
    private static ModelPart[] parts;
    /**
     * One shared instance that every emitAnimated call overwrites.
     */
    private static final McsmPortalAnimation.Pose animationPose=new McsmPortalAnimation.Pose();

    /**
     * Walks the child chain by the names segment, segment2 … segment5 and zeroes each part's
     * offset and rotation, so that only the pose stack places a part.
     */
    private static void model() {
        if (parts != null) return;
        ModelPart root = TentacleModel.createLayerDefinition().m_171564_();
        parts = new ModelPart[5];
        parts[0] = root.m_171324_("segment");
        for (int i = 1; i < 5; i++) parts[i] = parts[i - 1].m_171324_("segment" + (i + 1));
        for (ModelPart part : parts) {
            part.f_104202_ = part.f_104201_ = part.f_104200_ = 0.0F;
            part.f_104205_ = part.f_104204_ = part.f_104203_ = 0.0F;
            // Every part starts hidden, so rendering one part skips its hidden children and draws
            // just that segment.
            part.f_104207_ = false;
        }
    }

    public static void emit(Vec3 origin, Vec3 end, float extent, boolean exit, Vec3 camera,
                            PoseStack stack, VertexConsumer consumer, int light) {
        // Below this extent no length of path is shown, so the method returns before the model is
        // even built.
        if (extent < 0.002) return;
        model();
        // The path is drawn as twelve straight segments.
        for (int i = 0; i < 12; i++) {
            // The step bounds are fractions of the path: with extent 0.6, step 3 covers 0.15 to
            // 0.2.
            double t0 = extent * i / 12.0;
            double t1 = extent * (i + 1) / 12.0;
            Vec3 a = PortalTentaclePath.point(origin, end, t0, exit);
            Vec3 b = PortalTentaclePath.point(origin, end, t1, exit);
            Vec3 delta = b.m_82546_(a);
            double length = delta.m_82553_();
            // Coincident points would give a zero divisor in the direction below, so such steps
            // are skipped.
            if (length < 1.0e-4) continue;

            // Spread the five modelled parts down the curve.
            int index = Math.min(4, i * 5 / 12);
            // i*5/12 spreads the five parts over the twelve steps: steps 0–2 use part 0, 3–4 part
            // 1, 5–7 part 2, 8–9 part 3, and 10–11 part 4.
            ModelPart part = parts[index];
            Vec3 dir = delta.m_82490_(1.0 / length);
            // The width tapers linearly with t0. An exit strike goes from 1.45 down to 1.0 at t0 =
            // 1, and an entry strike from 1.6 down to 1.0.
            float width = exit ? (float) (1.45 - 0.45 * t0) : (float) (1.6 - 0.6 * t0);

            // The try/finally keeps push and pop balanced and hides the part again even if
            // rendering throws.
            stack.m_85836_();
            try {
                // Positions are made relative to the camera, because the stack is in
                // camera-relative space.
                stack.m_85837_(a.f_82479_ - camera.f_82479_, a.f_82480_ - camera.f_82480_,
                        a.f_82481_ - camera.f_82481_);
                // TentacleModel points along -Y.  Rotate that exact axis to the
                // desired direction.
                stack.m_252781_(new Quaternionf().rotationTo(
                        0.0F, -1.0F, 0.0F,
                        (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
                // Example: a 2-block step drawn with part 4 (length 1.5) is scaled by 1.333 along
                // Y.
                stack.m_85841_(width, (float) (length / LENGTH[index]), width);
                part.f_104207_ = true;
                part.m_104301_(stack, consumer, light, OverlayTexture.f_118083_);
            } finally {
                part.f_104207_ = false;
                stack.m_85849_();
            }
        }
    }

    /** Animated tentacle using the default portal size. */
    public static void emitAnimated(Vec3 portal, Vec3 normal, float age,
                                    Vec3 camera, PoseStack stack, VertexConsumer consumer,
                                    int light) {
        // Uses default half sizes of 1.0 wide and 1.5 high.
        emitAnimated(portal, normal, age, camera, stack, consumer, light, 1.0D, 1.5D);
    }


    /** Animated tentacle with the strike's actual portal dimensions. */
    public static void emitAnimated(Vec3 portal, Vec3 normal, float age,
                                    Vec3 camera, PoseStack stack, VertexConsumer consumer,
                                    int light, double halfWidth, double halfHeight) {
        // The aperture centre defaults to the portal position.
        emitAnimated(portal, normal, age, camera, stack, consumer, light,
                halfWidth, halfHeight, portal);
    }

    /** The orientation used for placing tendrils inside the portal. */
    public static Quaternionf basis(Vec3 normal){
        // When the normal is nearly horizontal, only a yaw is applied, so +Z faces the normal and
        // +Y stays up. For example, a normal of (1,0,0) gives atan2(1,0) = π/2, which turns +Z
        // onto +X. Any other normal uses the shortest rotation from +Z.
        return Math.abs(normal.f_82480_)<1.0e-6
                ? new Quaternionf().rotationY((float)Math.atan2(normal.f_82479_,normal.f_82481_))
                : new Quaternionf().rotationTo(0,0,1,(float)normal.f_82479_,(float)normal.f_82480_,(float)normal.f_82481_);
    }


    /** Separates the camera-facing portal plane from the size of the frame mask. */
    public static void emitAnimated(Vec3 portal, Vec3 normal, float age,
                                    Vec3 camera, PoseStack stack, VertexConsumer consumer,
                                    int light, double halfWidth, double halfHeight,
                                    Vec3 apertureCenter) {
        // Nothing is drawn at ages where the animation is not visible.
        if (!McsmPortalAnimation.visible(age)) return;
        model();
        // These two calls overwrite the shared pose and then fit it to the given frame half sizes.
        McsmPortalAnimation.sample(age, 5.5F, animationPose);
        McsmPortalAnimation.fitSmallFrame(animationPose, halfWidth, halfHeight);
        Quaternionf basis=basis(normal);
        // Transform the aperture centre and normal into the current pose space.
        Vector3f plane=new Vector3f((float)(apertureCenter.f_82479_-camera.f_82479_),
                (float)(apertureCenter.f_82480_-camera.f_82480_),
                (float)(apertureCenter.f_82481_-camera.f_82481_));
        // The clippers test vertices after the pose matrix has been applied, so the plane point
        // and normal are moved into that same space. The normal goes through the normal matrix and
        // is normalized again because scaling changes its length.
        stack.m_85850_().m_252922_().transformPosition(plane);
        Vector3f planeNormal = new Vector3f((float)normal.f_82479_,(float)normal.f_82480_,(float)normal.f_82481_);
        stack.m_85850_().m_252943_().transform(planeNormal).normalize();

        // A point four blocks along the normal bounds the far side of the tentacle.
        Vector3f far=new Vector3f((float)(portal.f_82479_-camera.f_82479_+normal.f_82479_*4.0),
                (float)(portal.f_82480_-camera.f_82480_+normal.f_82480_*4.0),
                (float)(portal.f_82481_-camera.f_82481_+normal.f_82481_*4.0));
        stack.m_85850_().m_252922_().transformPosition(far);
        // Vertices pass through the aperture clipper, then this plane clipper, then the real
        // consumer. This clipper gets the far point and the reversed plane normal.
        PortalPlaneClipper trimmed=new PortalPlaneClipper(consumer,new Vec3(far.x,far.y,far.z),new Vec3(-planeNormal.x,-planeNormal.y,-planeNormal.z));
        // The portal plane's right and up axes are the basis's X and Y axes, carried through the
        // normal matrix like the plane normal.
        Vector3f right=basis.transform(new Vector3f(1.0F,0.0F,0.0F));
        Vector3f up=basis.transform(new Vector3f(0.0F,1.0F,0.0F));
        stack.m_85850_().m_252943_().transform(right).normalize();
        stack.m_85850_().m_252943_().transform(up).normalize();
        PortalApertureClipper clipped=new PortalApertureClipper(trimmed,new Vec3(plane.x,plane.y,plane.z),new Vec3(planeNormal.x,planeNormal.y,planeNormal.z),new Vec3(right.x,right.y,right.z),new Vec3(up.x,up.y,up.z),halfWidth,halfHeight);
        Vector3f position=new Vector3f();
        Quaternionf rotation=new Quaternionf();
        // The loop skips the first and last bones, and each drawn bone spans from its own point to
        // the next one.
        for(int bone=1;bone<McsmPortalAnimation.boneCount()-1;bone++){
            float length=animationPose.points[bone].distance(animationPose.points[bone+1]);
            if(length<1.0e-4F) continue;
            // (bone-1)*5/24 gives part 0 for bones 1–5 and part 1 for bones 6–10, and so on. The
            // clamp keeps any bones past 25 on part 4.
            int index=Math.min(4,(bone-1)*5/24);ModelPart part=parts[index];
            basis.transform(animationPose.points[bone],position);
            // The bone's rotation is applied inside the portal basis. The final -90° turn about X
            // maps the model's -Y length axis onto the bone's +Z.
            rotation.set(basis).mul(animationPose.rotations[bone]).rotateX(-1.5707964F);
            // Width tapers from 1.45 at bone 1 to 1.0 at bone 25.
            float width=1.45F-0.45F*(bone-1)/24.0F;
            stack.m_85836_();try{
                stack.m_85837_(portal.f_82479_-camera.f_82479_+position.x,portal.f_82480_-camera.f_82480_+position.y,portal.f_82481_-camera.f_82481_+position.z);
                stack.m_252781_(rotation);stack.m_85841_(width,length/LENGTH[index],width);part.f_104207_=true;part.m_104301_(stack,clipped,light,OverlayTexture.f_118083_);
            }finally{part.f_104207_=false;stack.m_85849_();}
        }
    }
}
