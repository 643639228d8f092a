// Stand-in for Forge's side marker (net.minecraftforge.api.distmarker.OnlyIn): a plain annotation here.
package net.minecraftforge.api.distmarker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface OnlyIn {
	Dist value();
}
