// Stand-in for Minecraft's client (net.minecraft.client.Minecraft): one instance holding the screen, level, player, options and the client managers.
package net.minecraft.client;

import java.util.Optional;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
	private static Minecraft instance;

	// screen
	public Screen f_91080_;
	// level
	public ClientLevel f_91073_;
	// player
	public LocalPlayer f_91074_;
	// hitResult
	public HitResult f_91077_;
	// font
	public final Font f_91062_ = new Font();
	// options
	public final Options f_91066_ = new Options();
	// resourceManager: no packs unless one is set
	public ResourceManager f_91036_ = id -> Optional.empty();
	private final Window window = new Window(854, 480);
	private final SoundManager soundManager = new SoundManager();
	private final RenderBuffers renderBuffers = new RenderBuffers();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
	private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
	private final TextureManager textureManager = new TextureManager();
	private Entity cameraEntity;

	private Minecraft() {
	}

	// getInstance
	public static Minecraft m_91087_() {
		if (instance == null) instance = new Minecraft();
		return instance;
	}

	// setScreen: the old screen is told it was removed, the new one is sized to the window and initialised
	public void m_91152_(Screen screen) {
		if (f_91080_ != null) f_91080_.m_7861_();
		f_91080_ = screen;
		if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
	}

	// getWindow
	public Window m_91268_() {
		return window;
	}

	// getConnection
	public ClientPacketListener m_91403_() {
		return f_91074_ == null ? null : f_91074_.f_108617_;
	}

	// getOverlay: no loading overlay is ever shown
	public Overlay m_91265_() {
		return null;
	}

	// isPaused: as in single player, a pause screen pauses the game
	public boolean m_91104_() {
		return f_91080_ != null && f_91080_.m_7043_();
	}

	// getFrameTime
	public float m_91296_() {
		return 0F;
	}

	// getCameraEntity
	public Entity m_91288_() {
		return cameraEntity != null ? cameraEntity : f_91074_;
	}

	// shouldEntityAppearGlowing
	public boolean m_91314_(Entity entity) {
		return false;
	}

	// getSoundManager
	public SoundManager m_91106_() {
		return soundManager;
	}

	// renderBuffers
	public RenderBuffers m_91269_() {
		return renderBuffers;
	}

	// getEntityRenderDispatcher
	public EntityRenderDispatcher m_91290_() {
		return entityRenderDispatcher;
	}

	// getBlockEntityRenderDispatcher
	public BlockEntityRenderDispatcher m_167982_() {
		return blockEntityRenderDispatcher;
	}

	// getBlockRenderer
	public BlockRenderDispatcher m_91289_() {
		return blockRenderer;
	}

	// getTextureManager
	public TextureManager m_91097_() {
		return textureManager;
	}

	// getResourceManager
	public ResourceManager m_91098_() {
		return f_91036_;
	}
}
