package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.core.Ids;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Texturas do frame do 3º olho, aberto e fechado, por estágio.
 *
 * <p>Sonda com `resourceManager.getResource`: se o estágio não tiver o seu
 * PNG, cai no frame do Rinne Sharingan. O resultado fica em cache.
 */
public final class ThirdEyeArt {
	/**
	 * There is one cache per eye state. Each stage is resolved once and kept until clearCache.
	 */
	private static final Map<SharinganStage, ResourceLocation> OPEN = new EnumMap<>(SharinganStage.class);
	private static final Map<SharinganStage, ResourceLocation> SHUT = new EnumMap<>(SharinganStage.class);

	private ThirdEyeArt() {}

	/** Frame (aberto ou fechado) do estágio — fallback Rinne Sharingan se ausente. */
	public static ResourceLocation frameTexture(SharinganStage stage, boolean shut) {
		Map<SharinganStage, ResourceLocation> cache = shut ? SHUT : OPEN;
		ResourceLocation cached = cache.get(stage);
		if (cached != null) {
			return cached;
		}
		// A missing PNG is probed only once. A texture that appears later is seen only after
		// clearCache.
		ResourceLocation resolved = resolve(stage, shut);
		cache.put(stage, resolved);
		return resolved;
	}

	private static ResourceLocation resolve(SharinganStage stage, boolean shut) {
		// Only SIX_TOMOE_RINNEGAN and KOKUGAN have their own names; every other stage maps
		// straight to rinne_sharingan.
		String name = switch (stage) {
			case SIX_TOMOE_RINNEGAN -> "six_tomoe_rinnegan";
			case KOKUGAN -> "kokugan";
			default -> "rinne_sharingan";
		};
		String suffix = (shut ? "_closed" : "_open") + ".png";
		ResourceLocation own = Ids.mod("textures/entity/eye/third/frame_" + name + suffix);
		if (Minecraft.getInstance().getResourceManager().getResource(own).isPresent()) {
			return own;
		}
		// Fallback: frame do Rinne Sharingan.
		return Ids.mod("textures/entity/eye/third/frame_rinne_sharingan" + suffix);
	}

	/** Limpa o cache. */
	public static void clearCache() {
		// After clearing, the next frameTexture call probes the resource manager again.
		OPEN.clear();
		SHUT.clear();
	}
}
