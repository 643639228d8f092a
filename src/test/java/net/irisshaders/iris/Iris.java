// Stand-in for the shader-pack mod's entry point (net.irisshaders.iris.Iris): only the pipeline reload counter ShaderReloadCompatibility reads.
package net.irisshaders.iris;

public class Iris {
	public static final Pipelines PIPELINES = new Pipelines();

	public static Pipelines getPipelineManager() {
		return PIPELINES;
	}

	public static class Pipelines {
		public int reloads;

		public int getVersionCounterForSodiumShaderReload() {
			return reloads;
		}
	}
}
