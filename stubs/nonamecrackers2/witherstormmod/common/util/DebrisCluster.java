// Stand-in for the host mod's orbiting debris cloud (nonamecrackers2.witherstormmod.common.util.DebrisCluster): its pieces and orbit.
package nonamecrackers2.witherstormmod.common.util;

import java.util.List;

public class DebrisCluster {
	private final List<Piece> pieces;
	private final float radiusFromCenter;
	private final float verticalOffset;
	private final float orbitSpeed;
	private float orbitalAngle;
	private float orbitalAngleO;
	private boolean glowing;

	public DebrisCluster(List<Piece> pieces, float radiusFromCenter, float verticalOffset, float orbitSpeed) {
		this.pieces = pieces;
		this.radiusFromCenter = radiusFromCenter;
		this.verticalOffset = verticalOffset;
		this.orbitSpeed = orbitSpeed;
	}

	public List<Piece> getPieces() {
		return this.pieces;
	}

	public float getRadiusFromCenter() {
		return this.radiusFromCenter;
	}

	public float getVerticalOffset() {
		return this.verticalOffset;
	}

	// Glowing pieces show the texture's glowing region and get an eyes pass.
	public boolean isGlowing() {
		return this.glowing;
	}

	public void setGlowing(boolean glowing) {
		this.glowing = glowing;
	}

	public float getOrbitalAngle(float partialTick) {
		return this.orbitalAngleO + (this.orbitalAngle - this.orbitalAngleO) * partialTick;
	}

	public void tick() {
		this.orbitalAngleO = this.orbitalAngle;
		this.orbitalAngle += this.orbitSpeed;
	}

	// One cube of debris: its offset from the cloud centre and its size.
	public record Piece(float x, float y, float z, float size) {
	}
}
