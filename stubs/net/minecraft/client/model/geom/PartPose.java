// Stand-in for Minecraft's part pose (net.minecraft.client.model.geom.PartPose): a pivot and rotation.
package net.minecraft.client.model.geom;

public class PartPose {
	// ZERO
	public static final PartPose f_171404_ = new PartPose(0F, 0F, 0F, 0F, 0F, 0F);
	// x, y, z, xRot, yRot, zRot
	public final float f_171405_;
	public final float f_171406_;
	public final float f_171407_;
	public final float f_171408_;
	public final float f_171409_;
	public final float f_171410_;

	private PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
		this.f_171405_ = x;
		this.f_171406_ = y;
		this.f_171407_ = z;
		this.f_171408_ = xRot;
		this.f_171409_ = yRot;
		this.f_171410_ = zRot;
	}
}
