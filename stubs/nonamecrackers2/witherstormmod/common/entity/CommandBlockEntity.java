// Stand-in for the host mod's command block boss (nonamecrackers2.witherstormmod.common.entity.CommandBlockEntity): its state and fight stage as plain fields.
package nonamecrackers2.witherstormmod.common.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import nonamecrackers2.witherstormmod.common.entity.ai.commandblock.BowelsBossFightStages;

public class CommandBlockEntity extends PathfinderMob {
	private State state = State.IDLE;
	private BowelsBossFightStages currentPhase = BowelsBossFightStages.IDLE;

	public CommandBlockEntity(EntityType<? extends CommandBlockEntity> type, Level level) {
		super(type, level);
	}

	public State getState() {
		return this.state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public BowelsBossFightStages getCurrentPhase() {
		return this.currentPhase;
	}

	public enum State {
		IDLE, BOSSFIGHT
	}
}
