// Stand-in for the host mod's symbiont summoning manager (nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.SymbiontSummoningManager): this mod only patches its summon check.
package nonamecrackers2.witherstormmod.common.entity.ai.witherstorm;

public class SymbiontSummoningManager {
}
