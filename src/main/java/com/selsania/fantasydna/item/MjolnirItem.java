/*
 * Divine weapon bound to the Mjolnir type, with a custom item renderer on the client and static
 * helpers that other code calls. The helpers check a player's Tanri DNA and strike lightning at
 * the crosshair target on the server. A player without DNA data counts as neither Tanri nor
 * worthy, because both checks fall back to false.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.client.renderer.SpinningHammerRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class MjolnirItem extends DivineWeaponItem {

    public MjolnirItem(Item.Properties props) {
        super(DivineWeaponType.MJOLNIR, props);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is built on the first getCustomRenderer call and reused after that, not
        // created when the client extensions are registered.
        consumer.accept(new IClientItemExtensions() {
            private SpinningHammerRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new SpinningHammerRenderer();
                return renderer;
            }
        });
    }

    /** Whether the player has Tanri DNA. */
    public static boolean isTanri(Player player) {
        return Dna.get(player).map(d -> d.hasTanriDna()).orElse(false);
    }

    /**
     * The player must have Tanri DNA and a Tanri level of at least 5.
     */
    public static boolean isFullyWorthy(Player player) {
        return Dna.get(player)
                .map(d -> d.hasTanriDna() && d.getLevel(DnaTrait.TANRI) >= 5)
                .orElse(false);
    }

    /**
     * Calls a lightning strike at the player's crosshair target.
     * Server-side only.
     */
    public static void callLightning(ServerPlayer player, double range, int cooldownSeconds) {
        // Entity.pick traces only blocks (fluids excluded by the false flag), so entities in the
        // way don't stop the ray; the bolt spawns at the returned location.
        HitResult hit = player.pick(range, 0f, false);
        Vec3 pos = hit.getLocation();
        ServerLevel level = player.serverLevel();

        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        // If the entity type can't be created, no bolt appears, but the cooldown and thunder sound
        // below still apply.
        if (bolt != null) {
            bolt.moveTo(pos.x, pos.y, pos.z);
            bolt.setCause(player);
            level.addFreshEntity(bolt);
        }

        // Cooldown on the main-hand item
        player.getCooldowns().addCooldown(player.getMainHandItem().getItem(), cooldownSeconds * 20);

        // The cooldown above converts seconds to ticks (3 s gives 60 ticks) and applies to
        // whatever item type is in the main hand. The thunder plays at the caster's position
        // rather than the strike point; a null player means the caster hears it too.
        level.playSound(null, player.blockPosition(),
                SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.WEATHER, 0.7f, 1.0f);
    }
}
