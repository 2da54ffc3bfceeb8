/*
 * Exercises the passive abilities end to end. The first test unlocks every passive, switches each
 * on through the ON/OFF buttons of the DNA screen, then checks the dash, the mid-air jump, the
 * wall climb and the jump off water by pressing the client's jump and sneak keys. The second test
 * sends TogglePassivePacket and PassiveActionPacket straight to the server to check locking, the
 * one-dash-per-airtime rule and the per-tick wall check. The stand and setBlock helpers change the
 * server player or level and the client's copy together, because the assertions read both. cleanUp
 * runs after each test and puts keys, blocks, screen and player back to rest, so neither test
 * relies on what the other left behind.
 */
package com.selsania.fantasydna.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.client.screen.DnaScreen;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.PassiveActionPacket;
import com.selsania.fantasydna.network.PassiveActionPacket.Action;
import com.selsania.fantasydna.network.TogglePassivePacket;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 14: the passives are switched in DnaScreen and act through PassiveActionPacket. */
class PassivesTest extends ModGame {
    /**
     * Stone goes here and one block up for the climb checks; at x 0.7 a vanilla player box, 0.6
     * wide, reaches x 1.0, which is this block's west face.
     */
    private static final BlockPos WALL = new BlockPos(1, 64, 0);
    /**
     * Directly under a player standing at (0.5, 64, 0.5), for the jump-off-water check.
     */
    private static final BlockPos WATER = new BlockPos(0, 63, 0);

    @Test
    void passivesSwitchedOnInDnaScreenDashJumpClimbAndJumpOffWater() {
        freshPlayer();
        // Unlocks every passive, then sync pushes the new data to the client, so the screen opened
        // next is built from it.
        for (PassiveAbility passive : PassiveAbility.values()) dna().unlockSkill(passive.id());
        ModNetwork.sync(player());
        press(ClientEvents.DNA_MENU);
        EditBox box = (EditBox) mc().screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        // The shared id prefix keeps every passive's row listed, and the tick lets the change take
        // effect before the buttons are searched.
        box.setValue("passive_");
        GAME.tick();
        // The search runs again after each press instead of walking a fixed list, so the loop
        // stops only once no button reads OFF, whatever the number of passives.
        for (Button off = toggle("OFF"); off != null; off = toggle("OFF")) off.onPress();
        for (PassiveAbility passive : PassiveAbility.values()) assertTrue(dna().isPassiveActive(passive), passive.id());
        assertTrue(messages().containsAll(List.of("Dash on.", "Water Walking on.")), messages().toString());
        mc().setScreen(null);

        KeyMapping jump = mc().options.keyJump;
        KeyMapping sneak = mc().options.keyShift;
        stand(0.5, 64, true);
        sneak.setDown(true);
        press(jump);
        sneak.setDown(false);
        // Sneak plus jump on the ground is the dash: 1.5 along z with a 0.62 lift. Rounding each
        // axis to six places keeps float noise from breaking the exact Vec3 comparison.
        assertEquals(new Vec3(0, 0.62, 1.5), rounded(player().getDeltaMovement()));

        // A second jump in mid-air, once the short delay after leaving the ground has passed.
        stand(0.5, 90, false);
        // The fall distance is set first so the check below can show that the air jump clears it
        // to zero. Five ticks pass the delay after leaving the ground.
        player().fallDistance = 6;
        GAME.tick(5);
        press(jump);
        assertEquals(0.56, local().getDeltaMovement().y, 1e-9);
        assertEquals(0, player().fallDistance);

        // Holding jump against a wall climbs it.
        setBlock(WALL, Blocks.STONE.defaultBlockState());
        setBlock(WALL.above(), Blocks.STONE.defaultBlockState());
        // Against the stone, two ticks of held jump give the 0.22 upward climb speed; the extra
        // tick afterwards lets the climb settle before the water check.
        stand(0.7, 64, false);
        jump.setDown(true);
        GAME.tick(2);
        jump.setDown(false);
        assertEquals(0.22, player().getDeltaMovement().y, 1e-9);
        GAME.tick();

        setBlock(WATER, Blocks.WATER.defaultBlockState());
        // On the ground right above the water block, a jump gives 0.46 upward.
        stand(0.5, 64, true);
        press(jump);
        assertEquals(0.46, player().getDeltaMovement().y, 1e-9);

        // Switched off, the dash no longer fires.
        press(ClientEvents.DNA_MENU);
        ((EditBox) mc().screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow()).setValue("dash");
        // Filtering by "dash" leaves only the dash row, so the single ON button found is the dash
        // toggle, and pressing it switches dash off.
        GAME.tick();
        toggle("ON").onPress();
        mc().setScreen(null);
        // x 5.5 is clear of the wall, so zero motion shows that nothing fired.
        stand(5.5, 64, true);
        sneak.setDown(true);
        press(jump);
        sneak.setDown(false);
        assertEquals(Vec3.ZERO, player().getDeltaMovement());
        assertTrue(messages().contains("Dash off."), messages().toString());
    }

    @Test
    void passiveRulesOnTheServer() {
        freshPlayer();
        stand(5.5, 90, false);
        // A locked or unknown passive is not switched.
        ModNetwork.sendToServer(new TogglePassivePacket("passive_dash"));
        ModNetwork.sendToServer(new TogglePassivePacket("passive_fly"));
        assertEquals(List.of("That skill is locked."), messages());
        dna().unlockSkill("passive_dash");
        dna().unlockSkill("passive_climb");
        ModNetwork.sendToServer(new TogglePassivePacket("passive_dash"));

        // One dash per airtime; landing gives it back.
        send(Action.DASH);
        assertEquals(1.5, player().getDeltaMovement().z, 1e-9);
        stand(5.5, 90, false);
        send(Action.DASH);
        assertEquals(Vec3.ZERO, player().getDeltaMovement());
        stand(5.5, 64, true);
        GAME.tick();
        send(Action.DASH);
        assertEquals(1.5, player().getDeltaMovement().z, 1e-9);

        // Climbing needs the passive on and a wall to hold; the server checks the wall every tick.
        setBlock(WALL, Blocks.STONE.defaultBlockState());
        stand(0.7, 64, false);
        // With climb still off, CLIMB_START leaves the player still. Once it is toggled on, the
        // next tick lifts 0.22.
        send(Action.CLIMB_START);
        GAME.tick();
        assertEquals(Vec3.ZERO, player().getDeltaMovement());
        ModNetwork.sendToServer(new TogglePassivePacket("passive_climb"));
        send(Action.CLIMB_START);
        GAME.tick();
        assertEquals(0.22, player().getDeltaMovement().y, 1e-9);
        // A tick at x 5.5, away from the wall, ends the climb, so coming back beside the stone
        // does not resume it without a new CLIMB_START.
        stand(5.5, 64, false);
        GAME.tick();
        stand(0.7, 64, false);
        GAME.tick();
        assertEquals(Vec3.ZERO, player().getDeltaMovement());
    }

    @AfterEach
    void cleanUp() {
        // Key states and placed blocks outlast a test in the shared game, so each is reset here,
        // in both levels for the blocks.
        mc().options.keyJump.setDown(false);
        mc().options.keyShift.setDown(false);
        setBlock(WALL, Blocks.AIR.defaultBlockState());
        setBlock(WALL.above(), Blocks.AIR.defaultBlockState());
        setBlock(WATER, Blocks.AIR.defaultBlockState());
        mc().setScreen(null);
        stand(0.5, 64, true);
        GAME.tick();
    }

    /**
     * The first button whose visible label equals the text, or null once none does; the OFF loop
     * relies on that null to stop.
     */
    private static Button toggle(String label) {
        return mc().screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(b -> b.getMessage().getString().equals(label)).findFirst().orElse(null);
    }

    /** Puts both copies of the player at rest at (x, y, 0.5), on the ground or in the air. */
    private static void stand(double x, double y, boolean onGround) {
        for (Entity entity : List.of(player(), local())) {
            entity.setPos(x, y, 0.5);
            entity.setDeltaMovement(Vec3.ZERO);
            entity.setOnGround(onGround);
        }
    }

    private static void setBlock(BlockPos pos, BlockState state) {
        // Flag 3 is Minecraft's update-neighbours plus notify-clients combination. Setting the
        // block in the client level too keeps its collision in step with the server.
        for (Level level : List.<Level>of(level(), local().level())) level.setBlock(pos, state, 3);
    }

    private static void send(Action action) {
        ModNetwork.sendToServer(new PassiveActionPacket(action));
    }

    /**
     * Rounds each axis to six decimals, so 0.6200000001 equals 0.62 under Vec3.equals.
     */
    private static Vec3 rounded(Vec3 v) {
        return new Vec3(Math.round(v.x * 1e6) / 1e6, Math.round(v.y * 1e6) / 1e6, Math.round(v.z * 1e6) / 1e6);
    }
}
