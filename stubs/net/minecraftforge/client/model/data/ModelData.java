// Stand-in for Forge's model data (net.minecraftforge.client.model.data.ModelData): only the empty instance.
package net.minecraftforge.client.model.data;

public final class ModelData {
	public static final ModelData EMPTY = new ModelData();

	private ModelData() {
	}
}
