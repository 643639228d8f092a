// Stand-in for the host mod's storm API (nonamecrackers2.witherstormmod.api.common.entity.WitherStormBase): the head and death queries this mod calls.
package nonamecrackers2.witherstormmod.api.common.entity;

public interface WitherStormBase {
	boolean isDeadOrPlayingDead();

	boolean areOtherHeadsDisabled();

	boolean isHeadInjured(int head);
}
