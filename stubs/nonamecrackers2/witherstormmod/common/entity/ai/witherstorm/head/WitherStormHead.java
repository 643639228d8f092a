// Stand-in for the host mod's storm head (nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead): rotation, injury and beam state as plain fields.
package nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head;

import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class WitherStormHead {
	protected final WitherStormEntity storm;
	protected final int headIndex;
	protected Vec3 headPos;
	protected double tractorBeamCutoffDistance = -1.0D;
	private float headXRot;
	private float headYRot;
	private float headXRotO;
	private float headYRotO;
	private int headInjuryTicks;
	private int headHurtDuration;
	private boolean tractorBeamActive;

	public WitherStormHead(WitherStormEntity storm, int headIndex) {
		this.storm = storm;
		this.headIndex = headIndex;
	}

	public int getIndex() {
		return this.headIndex;
	}

	// Until a position is set, the head sits on top of the body.
	public Vec3 getHeadPos() {
		return this.headPos != null ? this.headPos : this.storm.m_20182_().m_82520_(0.0D, this.storm.m_20206_(), 0.0D);
	}

	public void setHeadPos(Vec3 pos) {
		this.headPos = pos;
	}

	// Head 0 is the body's own head, so it reads the entity's rotation.
	public float getHeadXRot() {
		return this.headIndex == 0 ? this.storm.m_146909_() : this.headXRot;
	}

	public float getHeadYRot() {
		return this.headIndex == 0 ? this.storm.f_20885_ : this.headYRot;
	}

	public float getHeadXRotO() {
		return this.headIndex == 0 ? this.storm.f_19860_ : this.headXRotO;
	}

	public float getHeadYRotO() {
		return this.headIndex == 0 ? this.storm.f_20886_ : this.headYRotO;
	}

	public int getHeadInjuryTicks() {
		return this.headInjuryTicks;
	}

	public void setHeadInjuryTicks(int ticks) {
		this.headInjuryTicks = ticks;
	}

	public int getHeadHurtDuration() {
		return this.headHurtDuration;
	}

	public void setHeadHurtDuration(int ticks) {
		this.headHurtDuration = ticks;
	}

	public boolean isTractorBeamActive() {
		return this.tractorBeamActive;
	}

	public void setTractorBeamActive(boolean active) {
		this.tractorBeamActive = active;
	}

	public double getTractorBeamCutoff() {
		return this.tractorBeamCutoffDistance;
	}

	public void setTractorBeamCutoff(double distance) {
		this.tractorBeamCutoffDistance = distance;
	}
}
