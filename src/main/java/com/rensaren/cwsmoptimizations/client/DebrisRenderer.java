package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.client.feature.TransformationVisuals;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.util.DebrisCluster;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the storm's orbiting debris in place of the host's renderer: instanced through
 * DebrisInstancer where it can, plainly into the buffer source elsewhere.
 */
public final class DebrisRenderer {
    /**
     * While set, DebrisRendererMixin lets the host's own debris rendering run untouched.
     */
    public static boolean referenceRendering;

    static final int FULL_BRIGHT = 15728880;
    /**
     * Texture regions (u0, v0, u1, v1) of a plain piece and of a glowing piece.
     */
    private static final float[] PLAIN_UV = {0.9F, 0.8F, 1F, 0.9F};
    private static final float[] GLOW_UV = {0.3125F, 0.3125F, 0.375F, 0.375F};

    private DebrisRenderer() {}

    public static void renderDebrisClusters(ResourceLocation texture, WitherStormEntity storm, PoseStack pose,
                                            MultiBufferSource buffers, float partialTick, int light) {
        DebrisInstancer instancer = DebrisInstancer.INSTANCE;
        boolean instancing = instancer.begin(texture, light);
        try {
            for (DebrisCluster cluster : storm.getDebrisClusters()) {
                float angle = TransformationVisuals.angle(cluster, storm, partialTick);
                float radius = TransformationVisuals.radius(cluster, storm, partialTick);
                pose.m_85836_();
                try {
                    pose.m_252880_((float) Math.cos(angle) * radius, TransformationVisuals.height(cluster, storm, partialTick),
                            (float) Math.sin(angle) * radius);
                    if (!instancer.isGroupVisible(cluster, pose))
                        continue;
                    boolean glow = cluster.isGlowing();
                    if (instancing && (!glow || instancer.canInstanceGlow(cluster)))
                        instancer.append(cluster, pose, glow);
                    else
                        renderPlain(cluster, texture, pose, buffers, light, glow);
                } finally {
                    pose.m_85849_();
                }
            }
            instancer.flush();
        } finally {
            instancer.end();
        }
    }

    private static void renderPlain(DebrisCluster cluster, ResourceLocation texture, PoseStack pose,
                                    MultiBufferSource buffers, int light, boolean glow) {
        float[] uv = glow ? GLOW_UV : PLAIN_UV;
        // A glowing piece is drawn full bright and again in the eyes pass, as the instanced glow is.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110446_(texture));
        for (DebrisCluster.Piece piece : cluster.getPieces())
            renderPiece(piece, pose, consumer, glow ? FULL_BRIGHT : light, uv);
        if (glow) {
            VertexConsumer eyes = buffers.m_6299_(RenderType.m_110488_(texture));
            for (DebrisCluster.Piece piece : cluster.getPieces())
                renderPiece(piece, pose, eyes, FULL_BRIGHT, uv);
        }
    }

    private static void renderPiece(DebrisCluster.Piece piece, PoseStack pose, VertexConsumer consumer, int light, float[] uv) {
        pose.m_85836_();
        pose.m_252880_(piece.x(), piece.y(), piece.z());
        renderDebrisCube(pose, consumer, piece.size(), 1F, 1F, 1F, 1F, OverlayTexture.f_118083_, light, uv[0], uv[1], uv[2], uv[3]);
        pose.m_85849_();
    }

    /**
     * A cube from -size to size on each axis, six outward quads each showing the whole texture
     * region (u0, v0) to (u1, v1).
     */
    public static void renderDebrisCube(PoseStack pose, VertexConsumer consumer, float size, float red, float green,
                                        float blue, float alpha, int overlay, int light, float u0, float v0, float u1, float v1) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normals = pose.m_85850_().m_252943_();
        Vector3f position = new Vector3f(), normal = new Vector3f(), corner = new Vector3f();
        for (int face = 0; face < 6; ++face) {
            int axis = face >> 1;
            float side = (face & 1) == 0 ? -1F : 1F;
            normals.transform(normal.set(0F, 0F, 0F).setComponent(axis, side)).normalize();
            for (int i = 0; i < 4; ++i) {
                // Corners run counter-clockwise seen from outside: reversed on the negative side.
                int k = side > 0F ? i : 3 - i;
                float b = k == 1 || k == 2 ? 1F : -1F;
                float c = k >= 2 ? 1F : -1F;
                corner.setComponent(axis, side * size).setComponent((axis + 1) % 3, b * size).setComponent((axis + 2) % 3, c * size);
                matrix.transformPosition(corner, position);
                consumer.m_5954_(position.x, position.y, position.z, red, green, blue, alpha, b < 0F ? u0 : u1,
                        c < 0F ? v1 : v0, overlay, light, normal.x, normal.y, normal.z);
            }
        }
    }
}
