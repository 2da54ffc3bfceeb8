/*
 * Turns a frame block into a lit portal when the item is used on it; each instance is set up with
 * its own frame, portal, sound, particle and pitch. The client answers SUCCESS at once. The server
 * asks PortalShape.tryLight to fill the frame, and only when that succeeds does it play the
 * effects and wear the item.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.block.PortalShape;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/**
 * Lights a portal when used on its frame block. Each portal that opens costs one point of
 * durability; a frame that does not form a valid portal costs nothing.
 */
public class PortalIgniterItem extends Item {
    /**
     * The blocks and the sound are kept as suppliers and resolved by get() at each use, not when
     * the item is built.
     */
    private final Supplier<Block> frame;
    private final Supplier<Block> portal;
    private final Supplier<SoundEvent> sound;
    private final ParticleOptions particle;
    private final float pitch;

    public PortalIgniterItem(Supplier<Block> frame, Supplier<Block> portal, Supplier<SoundEvent> sound,
                             ParticleOptions particle, float pitch, Properties properties) {
        super(properties);
        this.frame = frame;
        this.portal = portal;
        this.sound = sound;
        this.particle = particle;
        this.pitch = pitch;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        BlockPos clicked = ctx.getClickedPos();
        // PASS on any other block lets the click go on to its normal handling.
        if (!ctx.getLevel().getBlockState(clicked).is(frame.get())) return InteractionResult.PASS;
        // The client only swings the hand; the server checks the frame and fills it.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        // When tryLight returns false, FAIL is returned before any sound, particles or wear.
        if (!PortalShape.tryLight(level, clicked, frame.get(), portal.get())) return InteractionResult.FAIL;
        level.playSound(null, clicked, sound.get(), SoundSource.BLOCKS, 1.0F, pitch);
        // Sends 24 particles centred one block above the middle of the clicked block, spread 0.6
        // sideways and 0.8 up, at speed 0.05.
        level.sendParticles(particle, clicked.getX() + 0.5, clicked.getY() + 1.0, clicked.getZ() + 0.5,
                24, 0.6, 0.8, 0.6, 0.05);
        Player player = ctx.getPlayer();
        // With no player in the context, no one is charged and the portal opens for free; the hand
        // in use picks the equipment slot that hurtAndBreak wears down.
        if (player != null) {
            ctx.getItemInHand().hurtAndBreak(1, player,
                    ctx.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.CONSUME;
    }
}
