// Stand-in for the host mod's far-away storm tracker (nonamecrackers2.witherstormmod.client.capability.WitherStormDistantRenderer): storms known beyond entity render range.
package nonamecrackers2.witherstormmod.client.capability;

import java.util.ArrayList;
import java.util.List;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class WitherStormDistantRenderer {
	private final List<WitherStormEntity> known = new ArrayList<>();

	public List<WitherStormEntity> getKnown() {
		return this.known;
	}
}
