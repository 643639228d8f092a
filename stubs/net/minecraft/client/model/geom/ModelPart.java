// Stand-in for Minecraft's model part (net.minecraft.client.model.geom.ModelPart): a posed tree of textured boxes that emits its faces as entity vertices.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import nonamecrackers2.witherstormmod.mixin.IMixinModelPart;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

// The host mod's mixin adds IMixinModelPart to every part at run time.
public class ModelPart implements IMixinModelPart {
	// x, y, z: pivot in model units (1/16 block)
	public float f_104200_;
	public float f_104201_;
	public float f_104202_;
	// xRot, yRot, zRot in radians
	public float f_104203_;
	public float f_104204_;
	public float f_104205_;
	// xScale, yScale, zScale
	public float f_233553_ = 1F;
	public float f_233554_ = 1F;
	public float f_233555_ = 1F;
	// visible
	public boolean f_104207_ = true;
	// skipDraw: hides this part's own boxes but not its children
	public boolean f_233556_;
	// cubes
	private final List<Cube> f_104212_;
	// children
	private final Map<String, ModelPart> f_104213_;

	public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
		this.f_104212_ = cubes;
		this.f_104213_ = children;
	}

	// setInitialPose
	public void m_233560_(PartPose pose) {
		// Only loads the pose here; Minecraft's keeps it as the initial pose for a later reset,
		// and this stub stores no initial pose and has no reset.
		m_171322_(pose);
	}

	// loadPose
	public void m_171322_(PartPose pose) {
		m_104227_(pose.f_171405_, pose.f_171406_, pose.f_171407_);
		m_171327_(pose.f_171408_, pose.f_171409_, pose.f_171410_);
	}

	// setPos
	public void m_104227_(float x, float y, float z) {
		f_104200_ = x;
		f_104201_ = y;
		f_104202_ = z;
	}

	// setRotation
	public void m_171327_(float x, float y, float z) {
		f_104203_ = x;
		f_104204_ = y;
		f_104205_ = z;
	}

	@Override
	public Map<String, ModelPart> getChildren() {
		return f_104213_;
	}

	@Override
	public List<Cube> getCubes() {
		return f_104212_;
	}

	// getChild
	public ModelPart m_171324_(String name) {
		ModelPart child = f_104213_.get(name);
		if (child == null) throw new NoSuchElementException("Can't find part " + name);
		return child;
	}

	// translateAndRotate
	public void m_104299_(PoseStack stack) {
		stack.m_252880_(f_104200_ / 16F, f_104201_ / 16F, f_104202_ / 16F);
		if (f_104203_ != 0F || f_104204_ != 0F || f_104205_ != 0F) stack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
		if (f_233553_ != 1F || f_233554_ != 1F || f_233555_ != 1F) stack.m_85841_(f_233553_, f_233554_, f_233555_);
	}

	// render
	public void m_104301_(PoseStack stack, VertexConsumer consumer, int light, int overlay) {
		m_104306_(stack, consumer, light, overlay, 1F, 1F, 1F, 1F);
	}

	// render
	public void m_104306_(PoseStack stack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
		if (!f_104207_ || f_104212_.isEmpty() && f_104213_.isEmpty()) return;
		stack.m_85836_();
		m_104299_(stack);
		if (!f_233556_) for (Cube cube : f_104212_) cube.m_171332_(stack.m_85850_(), consumer, light, overlay, r, g, b, a);
		for (ModelPart child : f_104213_.values()) child.m_104306_(stack, consumer, light, overlay, r, g, b, a);
		stack.m_85849_();
	}

	public static class Cube {
		// polygons: the six faces
		private final Polygon[] f_104341_;

		/**
		 * Takes no mirror flag or visible-face set, so every box gets all six faces, unmirrored;
		 * Minecraft's Cube takes both and can skip or flip faces.
		 */
		public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth, float growX, float growY, float growZ, float texWidth, float texHeight) {
			float x0 = x - growX, y0 = y - growY, z0 = z - growZ, x1 = x + width + growX, y1 = y + height + growY, z1 = z + depth + growZ;
			Vector3f a = new Vector3f(x0, y0, z0), b = new Vector3f(x1, y0, z0), c = new Vector3f(x1, y1, z0), d = new Vector3f(x0, y1, z0);
			Vector3f e = new Vector3f(x0, y0, z1), f = new Vector3f(x1, y0, z1), g = new Vector3f(x1, y1, z1), h = new Vector3f(x0, y1, z1);
			// Box texture layout: the top and bottom above the four sides, which run west, north, east, south.
			float u0 = texU, u1 = texU + depth, u2 = u1 + width, u3 = u2 + width, u4 = u2 + depth, u5 = u4 + width;
			float v0 = texV, v1 = texV + depth, v2 = v1 + height;
			f_104341_ = new Polygon[] {
				new Polygon(new Vector3f[] {f, e, a, b}, u1, v0, u2, v1, texWidth, texHeight, new Vector3f(0F, -1F, 0F)),
				new Polygon(new Vector3f[] {c, d, h, g}, u2, v1, u3, v0, texWidth, texHeight, new Vector3f(0F, 1F, 0F)),
				new Polygon(new Vector3f[] {a, e, h, d}, u0, v1, u1, v2, texWidth, texHeight, new Vector3f(-1F, 0F, 0F)),
				new Polygon(new Vector3f[] {b, a, d, c}, u1, v1, u2, v2, texWidth, texHeight, new Vector3f(0F, 0F, -1F)),
				new Polygon(new Vector3f[] {f, b, c, g}, u2, v1, u4, v2, texWidth, texHeight, new Vector3f(1F, 0F, 0F)),
				new Polygon(new Vector3f[] {e, f, g, h}, u4, v1, u5, v2, texWidth, texHeight, new Vector3f(0F, 0F, 1F))
			};
		}

		// compile: every face as four entity vertices, positions in blocks
		public void m_171332_(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
			for (Polygon polygon : f_104341_) {
				Vector3f normal = pose.m_252943_().transform(new Vector3f(polygon.f_104360_));
				for (Vertex vertex : polygon.f_104359_) {
					Vector4f position = pose.m_252922_().transform(new Vector4f(vertex.f_104371_.x() / 16F, vertex.f_104371_.y() / 16F, vertex.f_104371_.z() / 16F, 1F));
					consumer.m_5954_(position.x(), position.y(), position.z(), r, g, b, a, vertex.f_104372_, vertex.f_104373_, overlay, light, normal.x(), normal.y(), normal.z());
				}
			}
		}
	}

	public static class Polygon {
		// vertices
		public final Vertex[] f_104359_;
		// normal
		public final Vector3f f_104360_;

		// Corners run from the (u1, v0) corner counter-clockwise.
		Polygon(Vector3f[] corners, float u0, float v0, float u1, float v1, float texWidth, float texHeight, Vector3f normal) {
			this.f_104359_ = new Vertex[] {
				new Vertex(corners[0], u1 / texWidth, v0 / texHeight),
				new Vertex(corners[1], u0 / texWidth, v0 / texHeight),
				new Vertex(corners[2], u0 / texWidth, v1 / texHeight),
				new Vertex(corners[3], u1 / texWidth, v1 / texHeight)
			};
			this.f_104360_ = normal;
		}
	}

	public static class Vertex {
		// pos
		public final Vector3f f_104371_;
		// u, v
		public final float f_104372_;
		public final float f_104373_;

		Vertex(Vector3f pos, float u, float v) {
			this.f_104371_ = pos;
			this.f_104372_ = u;
			this.f_104373_ = v;
		}
	}
}
