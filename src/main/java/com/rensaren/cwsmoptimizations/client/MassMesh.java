/*
 * Walks a ModelPart tree the way normal rendering does, but emits each part's cube faces from a
 * cached float array instead of through the cubes. The cube polygon data is read once per part
 * through reflective fields that are resolved at class load. bake copies each quad's normal and
 * four vertices into a 23-float record, and emit transforms these records by the current pose.
 * Cache entries are held weakly per part and checked against cube identity. invalidate clears the
 * cache and bumps the generation that filteredKey pairs with caller keys.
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

import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;
import nonamecrackers2.witherstormmod.mixin.IMixinModelPart;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.slf4j.Logger;

/**
 * Experimental mass-model mesh.
 *
 * <p>The ModelPart hierarchy is still traversed so visibility is preserved. Only
 * the cube quads of a supported part are replaced by a baked quad list. Baked
 * geometry is reused while a part's cubes stay the same objects; an unexpected
 * cube subclass or non-finite data falls back to the original cube rendering.</p>
 */
public final class MassMesh {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Weak keys let discarded parts be collected; each entry remembers the cube objects it was
     * baked from.
     */
    private static final Map<ModelPart, Geometry> CACHE = new WeakHashMap<>();
    /**
     * Each thread gets its own scratch vectors, because emit may run on several threads and would
     * otherwise allocate for every vertex.
     */
    private static final ThreadLocal<Scratch> SCRATCH = ThreadLocal.withInitial(Scratch::new);
    /**
     * Null when any reflective field was not found; supported and render then refuse every part.
     */
    private static final Access ACCESS = resolve();
    private static final float[] EMPTY = new float[0];
    /**
     * A part with more cubes than this is left to the cubes' own rendering.
     */
    private static final int MAX_CUBES_PER_PART = 16_384;
    /**
     * Bumped by invalidate and stored in every PackedKey.
     */
    private static int generation;

    private MassMesh() {
    }

    public static synchronized void invalidate() {
        CACHE.clear();
        generation++;
    }

    public static Object filteredKey(final Object key) {
        return new PackedKey(key, generation);
    }

    public static boolean enabled() {
        return FeatureConfig.MASS_MESH.get();
    }

    /**
     * Unlike MassEmissionCulling.wrap, this returns the original unchanged instead of null. That
     * happens when the feature is disabled, the part is null, or any part in its subtree cannot be
     * baked; otherwise the result renders the whole tree through render.
     */
    public static BufferedInstance.Bufferable wrap(final ModelPart mass, final BufferedInstance.Bufferable original) {
        if (!enabled() || mass == null || !supported(mass)) {
            return original;
        }
        return (pose, consumer, light, overlay, r, g, b, a) ->
                render(mass, pose, consumer, light, overlay, r, g, b, a);
    }

    /**
     * Recurses through all children and bakes and caches geometry for each part along the way; one
     * unsupported descendant rejects the whole tree.
     */
    public static boolean supported(final ModelPart part) {
        if (ACCESS == null) {
            return false;
        }
        final IMixinModelPart access = (IMixinModelPart) part;
        if (!geometry(part, access.getCubes()).supported) {
            return false;
        }
        for (final ModelPart child : access.getChildren().values()) {
            if (!supported(child)) {
                return false;
            }
        }
        return true;
    }

    public static void render(final ModelPart part, final PoseStack stack, final VertexConsumer consumer,
            final int light, final int overlay, final float r, final float g, final float b,
            final float alpha) {
        // An invisible part also hides all of its children.
        if (!part.f_104207_ || ACCESS == null) {
            return;
        }
        // A non-finite pose or normal matrix draws nothing for this part or its subtree.
        if (!stack.m_85850_().m_252922_().isFinite() || !stack.m_85850_().m_252943_().isFinite()) {
            return;
        }
        final IMixinModelPart access = (IMixinModelPart) part;
        // The push and pop sit in try/finally, so this part's transform never carries over to its
        // siblings, even if drawing throws.
        stack.m_85836_();
        try {
            part.m_104299_(stack);
            final Geometry geometry = geometry(part, access.getCubes());
            // This flag hides only this part's own cubes; its children still render.
            if (!part.f_233556_) {
                if (geometry.supported) {
                    emit(geometry.quads, stack, consumer, light, overlay, r, g, b, alpha);
                } else {
                    // A part whose bake failed falls back to drawing each cube directly.
                    for (final ModelPart.Cube cube : access.getCubes()) {
                        cube.m_171332_(stack.m_85850_(), consumer, light, overlay, r, g, b, alpha);
                    }
                }
            }
            for (final ModelPart child : access.getChildren().values()) {
                render(child, stack, consumer, light, overlay, r, g, b, alpha);
            }
        } finally {
            stack.m_85849_();
        }
    }

    /**
     * Synchronized because parts may be reached from several threads sharing CACHE. The cached
     * entry is reused only when cubes holds the same objects in the same order. A failure caches
     * an unsupported entry, so the warning is logged once per part and cube list.
     */
    private static synchronized Geometry geometry(final ModelPart part, final List<ModelPart.Cube> cubes) {
        final Geometry cached = CACHE.get(part);
        if (cached != null && cached.matches(cubes)) {
            return cached;
        }
        final Geometry geometry;
        try {
            geometry = bake(cubes);
        } catch (final ReflectiveOperationException | RuntimeException unsupported) {
            LOGGER.warn("CWSM experimental mass mesh skipped for an unsupported model part", unsupported);
            final Geometry unsupportedGeometry = unsupported(cubes);
            CACHE.put(part, unsupportedGeometry);
            return unsupportedGeometry;
        }
        CACHE.put(part, geometry);
        return geometry;
    }

    private static Geometry unsupported(final List<ModelPart.Cube> cubes) {
        return new Geometry(cubes.toArray(ModelPart.Cube[]::new), EMPTY, false);
    }

    private static Geometry bake(final List<ModelPart.Cube> cubes) throws ReflectiveOperationException {
        // For example, 16,385 cubes is rejected before any reflective read.
        if (cubes.size() > MAX_CUBES_PER_PART) {
            return unsupported(cubes);
        }
        final List<float[]> faces = new ArrayList<>(cubes.size() * 6);
        for (final ModelPart.Cube cube : cubes) {
            // The class must match exactly, since a subclass may draw differently; subclasses fall
            // back to their own rendering.
            if (cube.getClass() != ModelPart.Cube.class) {
                return unsupported(cubes);
            }
            for (final Object polygon : (Object[]) ACCESS.polygons.get(cube)) {
                final Vector3f normal = (Vector3f) ACCESS.normal.get(polygon);
                if (!normal.isFinite()) {
                    return unsupported(cubes);
                }
                final Object[] vertices = (Object[]) ACCESS.vertices.get(polygon);
                // Only quads are supported, because each record has room for exactly four
                // vertices.
                if (vertices.length != 4) {
                    return unsupported(cubes);
                }
                // Record layout: 3 normal floats, then x, y, z, u and v for each vertex, giving 3
                // + 4 * 5 = 23 floats.
                final float[] face = new float[23];
                face[0] = normal.x();
                face[1] = normal.y();
                face[2] = normal.z();
                for (int i = 0; i < 4; i++) {
                    final Vector3f p = (Vector3f) ACCESS.pos.get(vertices[i]);
                    // Positions are scaled by 1/16, so 8 becomes 0.5.
                    face[3 + 5 * i] = p.x() / 16F;
                    face[4 + 5 * i] = p.y() / 16F;
                    face[5 + 5 * i] = p.z() / 16F;
                    face[6 + 5 * i] = ACCESS.u.getFloat(vertices[i]);
                    face[7 + 5 * i] = ACCESS.v.getFloat(vertices[i]);
                    if (!p.isFinite() || !Float.isFinite(face[6 + 5 * i])
                            || !Float.isFinite(face[7 + 5 * i])) {
                        return unsupported(cubes);
                    }
                }
                faces.add(face);
            }
        }
        // The cube array snapshot is what Geometry.matches compares against on later lookups.
        return new Geometry(cubes.toArray(ModelPart.Cube[]::new), flatten(faces), true);
    }

    private static float[] flatten(final List<float[]> faces) {
        final float[] result = new float[faces.size() * 23];
        for (int i = 0; i < faces.size(); i++) {
            System.arraycopy(faces.get(i), 0, result, i * 23, 23);
        }
        return result;
    }

    private static void emit(final float[] quads, final PoseStack stack, final VertexConsumer consumer,
            final int light, final int overlay, final float r, final float g, final float b,
            final float alpha) {
        final Scratch scratch = SCRATCH.get();
        final PoseStack.Pose pose = stack.m_85850_();
        // For each record, the normal is transformed once by the normal matrix and shared by its
        // four vertices. Positions use w = 1, so the pose's translation applies.
        for (int q = 0; q < quads.length; q += 23) {
            scratch.normal.set(quads[q], quads[q + 1], quads[q + 2]);
            pose.m_252943_().transform(scratch.normal);
            final float nx = scratch.normal.x(), ny = scratch.normal.y(), nz = scratch.normal.z();
            for (int i = q + 3; i < q + 23; i += 5) {
                scratch.position.set(quads[i], quads[i + 1], quads[i + 2], 1F);
                pose.m_252922_().transform(scratch.position);
                consumer.m_5954_(scratch.position.x(), scratch.position.y(), scratch.position.z(),
                        r, g, b, alpha, quads[i + 3], quads[i + 4], overlay, light, nx, ny, nz);
            }
        }
    }

    /**
     * Tries the mapped field names first and then the SRG names. Any missing field disables the
     * mesh with a warning.
     */
    private static Access resolve() {
        try {
            final Field polygons = field(ModelPart.Cube.class, "polygons", "f_104341_");
            // The polygon and vertex classes are taken from the arrays' component types, so their
            // names never need to be looked up.
            final Class<?> polygon = polygons.getType().getComponentType();
            final Field vertices = field(polygon, "vertices", "f_104359_");
            final Class<?> vertex = vertices.getType().getComponentType();
            return new Access(polygons, field(polygon, "normal", "f_104360_"), vertices,
                    field(vertex, "pos", "f_104371_"), field(vertex, "u", "f_104372_"),
                    field(vertex, "v", "f_104373_"));
        } catch (final ReflectiveOperationException | RuntimeException unsupported) {
            LOGGER.warn("CWSM experimental mass mesh unavailable; keeping the original model rendering",
                    unsupported);
            return null;
        }
    }

    private static Field field(final Class<?> owner, final String named, final String srg)
            throws NoSuchFieldException {
        Field field;
        try {
            field = owner.getDeclaredField(named);
        } catch (final NoSuchFieldException production) {
            field = owner.getDeclaredField(srg);
        }
        field.setAccessible(true);
        return field;
    }

    private record Access(Field polygons, Field normal, Field vertices, Field pos,
            Field u, Field v) {
    }

    /**
     * Equal only when both the caller's key and the generation are equal.
     */
    private record PackedKey(Object original, int generation) {
    }

    private record Geometry(ModelPart.Cube[] originals, float[] quads, boolean supported) {
        /**
         * Compares by identity, not equals, so a replaced cube with identical data still forces a
         * rebake.
         */
        boolean matches(final List<ModelPart.Cube> cubes) {
            if (cubes.size() != originals.length) {
                return false;
            }
            for (int i = 0; i < originals.length; i++) {
                if (originals[i] != cubes.get(i)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Reused for every vertex, so its contents are valid only within a single step of emit.
     */
    private static final class Scratch {
        final Vector3f normal = new Vector3f();
        final Vector4f position = new Vector4f();
    }
}
