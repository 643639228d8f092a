// Stand-in for the host mod's library boolean config row (nonamecrackers2.crackerslib.client.gui.widget.config.entry.BooleanConfigEntry): this mod only patches its ON/OFF label.
package nonamecrackers2.crackerslib.client.gui.widget.config.entry;

public class BooleanConfigEntry {
}
