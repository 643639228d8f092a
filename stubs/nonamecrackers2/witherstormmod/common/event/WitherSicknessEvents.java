// Stand-in for the host mod's sickness event handlers (nonamecrackers2.witherstormmod.common.event.WitherSicknessEvents): this mod replaces its level tick.
package nonamecrackers2.witherstormmod.common.event;

public class WitherSicknessEvents {
}
