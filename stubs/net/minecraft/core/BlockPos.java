// Stand-in for Minecraft's block position (net.minecraft.core.BlockPos): only the members this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
	private static final int XZ_BITS = 26;
	private static final int Y_BITS = 12;

	public BlockPos(int x, int y, int z) {
		super(x, y, z);
	}

	// containing: the block holding a point
	public static BlockPos m_274446_(Vec3 v) {
		return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
	}

	// containing(x, y, z)
	public static BlockPos m_274561_(double x, double y, double z) {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	// of(long): unpacks asLong
	public static BlockPos m_122022_(long packed) {
		int x = (int) (packed >> XZ_BITS + Y_BITS);
		int z = (int) (packed << XZ_BITS >> XZ_BITS + Y_BITS);
		int y = (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
		return new BlockPos(x, y, z);
	}

	// asLong: x in the top 26 bits, z in the next 26, y in the low 12
	public long m_121878_() {
		return ((long) m_123341_() & (1L << XZ_BITS) - 1) << XZ_BITS + Y_BITS
				| ((long) m_123343_() & (1L << XZ_BITS) - 1) << Y_BITS
				| (long) m_123342_() & (1L << Y_BITS) - 1;
	}

	// betweenClosed: every position in the box, x fastest then y then z
	public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) {
		List<BlockPos> out = new ArrayList<>();
		for (int z = z0; z <= z1; z++) {
			for (int y = y0; y <= y1; y++) {
				for (int x = x0; x <= x1; x++) {
					out.add(new BlockPos(x, y, z));
				}
			}
		}
		return out;
	}

	// betweenClosed over the box spanned by two corners
	public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
		return m_121976_(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()),
				Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
	}

	// offset
	public BlockPos m_7918_(int dx, int dy, int dz) {
		return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
	}

	// offset by a vector
	public BlockPos m_121955_(Vec3i v) {
		return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_());
	}

	// subtract
	public BlockPos m_121996_(Vec3i v) {
		return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_());
	}

	// relative: one step toward a face
	public BlockPos m_121945_(Direction d) {
		return m_7918_(d.dx, d.dy, d.dz);
	}

	// above(n)
	public BlockPos m_6630_(int n) {
		return m_7918_(0, n, 0);
	}

	// below()
	public BlockPos m_7495_() {
		return m_7918_(0, -1, 0);
	}

	// immutable
	public BlockPos m_7949_() {
		return this;
	}

	// distSqr between block corners
	public double m_123331_(Vec3i o) {
		double dx = m_123341_() - o.m_123341_(), dy = m_123342_() - o.m_123342_(), dz = m_123343_() - o.m_123343_();
		return dx * dx + dy * dy + dz * dz;
	}

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() {
			super(0, 0, 0);
		}

		// set
		public MutableBlockPos m_122178_(int x, int y, int z) {
			setX(x);
			setY(y);
			setZ(z);
			return this;
		}

		@Override
		public BlockPos m_7918_(int dx, int dy, int dz) {
			return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
		}

		@Override
		public BlockPos m_7949_() {
			return new BlockPos(m_123341_(), m_123342_(), m_123343_());
		}
	}
}
