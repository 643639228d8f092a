// Stand-in for Minecraft's axis-aligned box (net.minecraft.world.phys.AABB): only the members this mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
	public final double f_82288_;
	public final double f_82289_;
	public final double f_82290_;
	public final double f_82291_;
	public final double f_82292_;
	public final double f_82293_;

	public AABB(double x0, double y0, double z0, double x1, double y1, double z1) {
		this.f_82288_ = Math.min(x0, x1);
		this.f_82289_ = Math.min(y0, y1);
		this.f_82290_ = Math.min(z0, z1);
		this.f_82291_ = Math.max(x0, x1);
		this.f_82292_ = Math.max(y0, y1);
		this.f_82293_ = Math.max(z0, z1);
	}

	public AABB(Vec3 a, Vec3 b) {
		this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
	}

	// move by a block position
	public AABB m_82338_(net.minecraft.core.BlockPos p) {
		return new AABB(f_82288_ + p.m_123341_(), f_82289_ + p.m_123342_(), f_82290_ + p.m_123343_(),
				f_82291_ + p.m_123341_(), f_82292_ + p.m_123342_(), f_82293_ + p.m_123343_());
	}

	// the unit box of a block
	public AABB(net.minecraft.core.BlockPos p) {
		this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
	}

	// move
	public AABB m_82383_(Vec3 v) {
		return new AABB(f_82288_ + v.f_82479_, f_82289_ + v.f_82480_, f_82290_ + v.f_82481_, f_82291_ + v.f_82479_, f_82292_ + v.f_82480_, f_82293_ + v.f_82481_);
	}

	// inflate per axis
	public AABB inflate(double x, double y, double z) {
		return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
	}

	// inflate
	public AABB m_82400_(double d) {
		return inflate(d, d, d);
	}

	// deflate
	public AABB m_82406_(double d) {
		return m_82400_(-d);
	}

	// getSize: the mean edge length
	public double m_82309_() {
		return (f_82291_ - f_82288_ + f_82292_ - f_82289_ + f_82293_ - f_82290_) / 3.0;
	}

	// getCenter
	public Vec3 m_82399_() {
		return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
	}

	// expandTowards: stretches the box along the vector's signs
	public AABB m_82369_(Vec3 v) {
		double x0 = f_82288_, y0 = f_82289_, z0 = f_82290_, x1 = f_82291_, y1 = f_82292_, z1 = f_82293_;
		if (v.f_82479_ < 0) x0 += v.f_82479_; else x1 += v.f_82479_;
		if (v.f_82480_ < 0) y0 += v.f_82480_; else y1 += v.f_82480_;
		if (v.f_82481_ < 0) z0 += v.f_82481_; else z1 += v.f_82481_;
		return new AABB(x0, y0, z0, x1, y1, z1);
	}

	// minmax: the box holding both
	public AABB m_82367_(AABB o) {
		return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
				Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
	}

	// intersects (open bounds)
	public boolean m_82381_(AABB o) {
		return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
				&& f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
	}

	// contains: min inclusive, max exclusive
	public boolean m_82393_(double x, double y, double z) {
		return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
	}

	// contains(point)
	public boolean m_82390_(Vec3 v) {
		return m_82393_(v.f_82479_, v.f_82480_, v.f_82481_);
	}

	// clip: where the segment from a to b first enters the box
	public Optional<Vec3> m_82371_(Vec3 a, Vec3 b) {
		double[] lo = {f_82288_, f_82289_, f_82290_}, hi = {f_82291_, f_82292_, f_82293_};
		double[] p = {a.f_82479_, a.f_82480_, a.f_82481_}, d = {b.f_82479_ - a.f_82479_, b.f_82480_ - a.f_82480_, b.f_82481_ - a.f_82481_};
		double enter = 0, exit = 1;
		for (int i = 0; i < 3; i++) {
			if (Math.abs(d[i]) < 1.0E-7) {
				if (p[i] < lo[i] || p[i] > hi[i]) return Optional.empty();
				continue;
			}
			double t0 = (lo[i] - p[i]) / d[i], t1 = (hi[i] - p[i]) / d[i];
			enter = Math.max(enter, Math.min(t0, t1));
			exit = Math.min(exit, Math.max(t0, t1));
		}
		// A start point inside the box or on its face gives a itself here, with enter left at 0.
		// Minecraft's clip counts only face crossings at a fraction above zero, so it gives empty
		// in those cases.
		return enter <= exit ? Optional.of(a.m_165921_(b, enter)) : Optional.empty();
	}

	@Override
	public boolean equals(Object o) {
		// Compares with ==, so 0.0 equals -0.0 and NaN never matches. Minecraft compares each
		// field with Double.compare, where the reverse holds.
		return o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_
				&& b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new double[] {f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_});
	}

	@Override
	public String toString() {
		return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
	}
}
