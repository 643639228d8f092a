/*
 * Draws Wither Storm model parts through a replacement path that bakes each part's cubes into flat
 * float arrays once, splitting them into faces with a +Y normal (bottom) and all other faces
 * (remaining). supported and render both walk the part tree recursively and get baked data from
 * geometry, which caches it per part under the class lock until the cube list changes or
 * invalidate clears it. Cube internals are read through reflected fields found once by resolve;
 * when that lookup fails ACCESS is null, supported returns false and render does nothing. emit
 * transforms the stored quads by the current pose and feeds them to the consumer.
 */
package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.ModelPart.Cube;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.mixin.IMixinModelPart;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.slf4j.Logger;

public final class MassUnderglow {
    public static final ResourceLocation TEXTURE = new ResourceLocation("cwsmoptimizations", "textures/entity/body_underglow.png");
    public static final RenderType TYPE = UnderglowRenderType.create(TEXTURE);
    /**
     * Texture coordinate given to all four vertices of every face that bake files as bottom, in
     * place of the cube's own u and v.
     */
    public static final float U = 0.503125F;
    public static final float V = 0.478125F;

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keyed weakly by part, so an entry can go once its part is no longer referenced elsewhere; it
     * is touched only inside the synchronized geometry and invalidate.
     */
    private static final Map<ModelPart, Geometry> CACHE = new WeakHashMap<>();
    /**
     * Reused per thread so emit allocates no vectors per face or vertex.
     */
    private static final ThreadLocal<Scratch> SCRATCH = ThreadLocal.withInitial(Scratch::new);
    private static final Access ACCESS = resolve();
    private static final float[] EMPTY = new float[0];
    /**
     * Parts with more cubes than this are not baked and are cached as unsupported.
     */
    private static final int MAX_CUBES_PER_PART = 16_384;
    /**
     * Bumped by invalidate; filteredKey copies its current value, so keys made before and after an
     * invalidate are not equal.
     */
    private static int generation;

    private MassUnderglow() {}

    /**
     * Drops every baked part, so the next geometry call for each part bakes it again.
     */
    public static synchronized void invalidate() {
        CACHE.clear();
        generation++;
    }

    /**
     * FilteredKey is a record, so two wrappers are equal only when both the wrapped key and the
     * generation match.
     */
    public static Object filteredKey(Object key) {
        return new FilteredKey(key, generation);
    }

    /**
     * The config flag, the death state and the flicker state must all allow it; any one failing
     * sends renderTentacleBase down the original path.
     */
    public static boolean enabled(WitherStormEntity entity) {
        return FeatureConfig.MASS_UNDERGLOW.get() && !entity.isDeadOrPlayingDead() && !entity.shouldFlicker();
    }

    /**
     * Bakes or reuses the part and each descendant, returning true only when all of them baked;
     * the first unsupported part stops the walk.
     */
    public static boolean supported(ModelPart part) {
        if (ACCESS == null) return false;
        IMixinModelPart access = (IMixinModelPart)(Object)part;
        if (!geometry(part, access.getCubes()).supported) return false;
        for (ModelPart child : access.getChildren().values()) if (!supported(child)) return false;
        return true;
    }

    /**
     * Draws only the bottom faces of the whole part tree.
     */
    public static void render(ModelPart part, PoseStack stack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float alpha) {
        render(part, stack, consumer, light, overlay, r, g, b, alpha, true);
    }

    /**
     * Draws every face except the bottom ones, for the whole part tree.
     */
    public static void renderRemaining(ModelPart part, PoseStack stack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float alpha) {
        render(part, stack, consumer, light, overlay, r, g, b, alpha, false);
    }

    /**
     * Falls back to part.m_104306_ with the same arguments whenever the feature is off for this
     * entity or any part in the tree cannot be baked.
     */
    public static void renderTentacleBase(WitherStormEntity entity, ModelPart part, PoseStack stack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float alpha) {
        if (enabled(entity) && supported(part)) {
            renderRemaining(part, stack, consumer, light, overlay, r, g, b, alpha);
        } else {
            part.m_104306_(stack, consumer, light, overlay, r, g, b, alpha);
        }
    }

    private static void render(ModelPart part, PoseStack stack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float alpha, boolean underside) {
        // A part with f_104207_ false is skipped along with its children; a non-finite matrix in
        // the pose draws nothing rather than emitting non-finite vertices.
        if (!part.f_104207_ || ACCESS == null || !stack.m_85850_().m_252922_().isFinite() || !stack.m_85850_().m_252943_().isFinite()) {
            return;
        }
        IMixinModelPart access = (IMixinModelPart)(Object)part;
        // The m_85836_/m_85849_ pair brackets this part and its children; the finally block makes
        // the second call run even when baking or a child throws.
        stack.m_85836_();
        try {
            part.m_104299_(stack);
            Geometry geometry = geometry(part, access.getCubes());
            // f_233556_ suppresses only this part's own faces; its children are still visited
            // below.
            if (!part.f_233556_ && geometry.supported) {
                emit(underside ? geometry.bottom : geometry.remaining, stack, consumer, light, overlay, r, g, b, alpha);
            }
            for (ModelPart child : access.getChildren().values()) {
                render(child, stack, consumer, light, overlay, r, g, b, alpha, underside);
            }
        } finally {
            stack.m_85849_();
        }
    }

    // Rebakes when the part's cube list changes; a failed bake is cached as unsupported.
    private static synchronized Geometry geometry(ModelPart part, List<Cube> cubes) {
        // Cubes are compared by identity, one by one; an unsupported entry is reused as well, so
        // the warning is logged once per part until its cube list changes or invalidate runs.
        Geometry cached = CACHE.get(part);
        if (cached != null && cached.matches(cubes)) return cached;
        Geometry geometry;
        try {
            geometry = bake(cubes);
        } catch (ReflectiveOperationException | RuntimeException unsupported) {
            LOGGER.warn("CWSM body underglow skipped for an unsupported model part", unsupported);
            geometry = unsupported(cubes);
        }
        CACHE.put(part, geometry);
        return geometry;
    }

    private static Geometry unsupported(List<Cube> cubes) {
        return new Geometry(cubes.toArray(Cube[]::new), EMPTY, EMPTY, false);
    }

    /**
     * Each polygon becomes 23 floats: the normal, then x, y, z, u, v for each of four vertices.
     * Any odd input (a Cube subclass, a non-finite value, a polygon without exactly four vertices)
     * makes the whole part unsupported instead of partly baked.
     */
    private static Geometry bake(List<Cube> cubes) throws ReflectiveOperationException {
        if (cubes.size() > MAX_CUBES_PER_PART) return unsupported(cubes);
        List<float[]> bottom = new ArrayList<>(cubes.size());
        // Presized for five non-bottom faces per cube; the list grows if there are more.
        List<float[]> remaining = new ArrayList<>(cubes.size() * 5);
        for (Cube cube : cubes) {
            if (cube.getClass() != Cube.class) return unsupported(cubes);
            for (Object polygon : (Object[])ACCESS.polygons.get(cube)) {
                Vector3f normal = (Vector3f)ACCESS.normal.get(polygon);
                if (!normal.isFinite()) return unsupported(cubes);
                // Each axis is checked against a tolerance: (0, 1, 0) and (0.005, 0.995, 0) count
                // as bottom, (0.02, 0.99, 0) does not.
                boolean down = normal.y() > 0.99F && Math.abs(normal.x()) < 0.01F && Math.abs(normal.z()) < 0.01F;
                Object[] vertices = (Object[])ACCESS.vertices.get(polygon);
                if (vertices.length != 4) return unsupported(cubes);
                float[] face = new float[23];
                face[0] = normal.x();
                face[1] = normal.y();
                face[2] = normal.z();
                for (int i = 0; i < 4; i++) {
                    Vector3f p = (Vector3f)ACCESS.pos.get(vertices[i]);
                    // Positions are divided by 16, e.g. a vertex at (8, -4, 0) is stored as (0.5,
                    // -0.25, 0).
                    face[3 + 5 * i] = p.x() / 16.0F;
                    face[4 + 5 * i] = p.y() / 16.0F;
                    face[5 + 5 * i] = p.z() / 16.0F;
                    face[6 + 5 * i] = down ? U : ACCESS.u.getFloat(vertices[i]);
                    face[7 + 5 * i] = down ? V : ACCESS.v.getFloat(vertices[i]);
                    // Checked after storing; on failure the partly filled face is simply dropped
                    // with the rest of the bake.
                    if (!p.isFinite() || !Float.isFinite(face[6 + 5 * i]) || !Float.isFinite(face[7 + 5 * i])) return unsupported(cubes);
                }
                List<float[]> target = down ? bottom : remaining;
                target.add(face);
            }
        }
        return new Geometry(cubes.toArray(Cube[]::new), flatten(bottom), flatten(remaining), true);
    }

    /**
     * Concatenates the 23-float faces in order; an empty list gives a zero-length array, for which
     * emit draws nothing.
     */
    private static float[] flatten(List<float[]> faces) {
        float[] result = new float[faces.size() * 23];
        for (int i = 0; i < faces.size(); i++) {
            System.arraycopy(faces.get(i), 0, result, i * 23, 23);
        }
        return result;
    }

    private static void emit(float[] quads, PoseStack stack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float alpha) {
        Scratch scratch = SCRATCH.get();
        PoseStack.Pose pose = stack.m_85850_();
        // q steps from face to face; the inner loop visits the four 5-float vertices at q+3, q+8,
        // q+13 and q+18.
        for (int q = 0; q < quads.length; q += 23) {
            // The normal is transformed by the pose's m_252943_ matrix once per face and shared by
            // its four vertices; positions use m_252922_ with w set to 1.
            scratch.normal.set(quads[q], quads[q + 1], quads[q + 2]).mul(pose.m_252943_());
            float nx = scratch.normal.x(), ny = scratch.normal.y(), nz = scratch.normal.z();
            for (int i = q + 3; i < q + 23; i += 5) {
                scratch.position.set(quads[i], quads[i + 1], quads[i + 2], 1.0F).mul(pose.m_252922_());
                consumer.m_5954_(scratch.position.x(), scratch.position.y(), scratch.position.z(), r, g, b, alpha,
                    quads[i + 3], quads[i + 4], overlay, light, nx, ny, nz);
            }
        }
    }

    private record Access(Field polygons, Field normal, Field vertices, Field pos, Field u, Field v) {}
    private record FilteredKey(Object original, int generation) {}
    /**
     * originals is the exact cube list a bake used, for matches; bottom and remaining are the
     * flattened faces, both empty when supported is false.
     */
    private record Geometry(Cube[] originals, float[] bottom, float[] remaining, boolean supported) {
        boolean matches(List<Cube> cubes) {
            if (cubes.size() != originals.length) return false;
            for (int i = 0; i < originals.length; i++) if (originals[i] != cubes.get(i)) return false;
            return true;
        }
    }
    private static final class Scratch {
        final Vector3f normal = new Vector3f();
        final Vector4f position = new Vector4f();
    }

    /**
     * The polygon and vertex classes come from the array component types of the fields, so they
     * need no class names of their own.
     */
    private static Access resolve() {
        try {
            Field polygons = field(Cube.class, "polygons", "f_104341_");
            Class<?> polygon = polygons.getType().getComponentType();
            Field vertices = field(polygon, "vertices", "f_104359_");
            Class<?> vertex = vertices.getType().getComponentType();
            return new Access(polygons, field(polygon, "normal", "f_104360_"), vertices,
                field(vertex, "pos", "f_104371_"), field(vertex, "u", "f_104372_"), field(vertex, "v", "f_104373_"));
        } catch (ReflectiveOperationException | RuntimeException unsupported) {
            LOGGER.warn("CWSM body underglow unavailable; keeping the original model rendering", unsupported);
            return null;
        }
    }

    /**
     * Tries the readable name first, then the srg name; a second miss throws NoSuchFieldException,
     * which resolve catches and turns into a null ACCESS.
     */
    private static Field field(Class<?> owner, String named, String srg) throws NoSuchFieldException {
        Field field;
        try {
            field = owner.getDeclaredField(named);
        } catch (NoSuchFieldException missing) {
            field = owner.getDeclaredField(srg);
        }
        field.setAccessible(true);
        return field;
    }
}
