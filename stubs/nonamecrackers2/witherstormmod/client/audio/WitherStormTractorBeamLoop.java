// Stand-in for the host mod's tractor beam hum (nonamecrackers2.witherstormmod.client.audio.WitherStormTractorBeamLoop): a looping sound at one head, audible while its beam is on.
package nonamecrackers2.witherstormmod.client.audio;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class WitherStormTractorBeamLoop extends AbstractSoundInstance {
	private final WitherStormEntity entity;
	private final int head;

	public WitherStormTractorBeamLoop(WitherStormEntity entity, int head) {
		super(new ResourceLocation("witherstormmod", "wither_storm_tractor_beam_loop"), SoundSource.HOSTILE, entity.m_217043_());
		this.entity = entity;
		this.head = head;
		this.f_119578_ = true;
	}

	public LivingEntity getEntity() {
		return this.entity;
	}

	public int getHead() {
		return this.head;
	}

	// Follows the head and is silent while the head's beam is off.
	public void calculateVolume() {
		Vec3 pos = this.entity.getHeadPos(this.head);
		this.f_119575_ = pos.f_82479_;
		this.f_119576_ = pos.f_82480_;
		this.f_119577_ = pos.f_82481_;
		this.f_119573_ = this.entity.tractorBeamActive(this.head) ? 1.0F : 0.0F;
	}
}
