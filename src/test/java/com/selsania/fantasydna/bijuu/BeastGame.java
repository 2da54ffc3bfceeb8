package com.selsania.fantasydna.bijuu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.warden.Warden;

/** Test helper for the tailed-beast and summoning jobs: the open screen's buttons, a foe, the last message. */
public abstract class BeastGame extends ModGame {

    protected static List<Button> buttons() {
        return mc().screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    protected static Button button(String label) {
        return buttons().stream().filter(b -> b.getMessage().getString().equals(label)).findFirst().orElseThrow(
                () -> new AssertionError(label + " not in " + buttons().stream().map(b -> b.getMessage().getString()).toList()));
    }

    /** The buttons on the DnaScreen row of a skill: label, slots Z X C V N, then its own controls. */
    protected static List<Button> row(String skillName) {
        int y = button(skillName).getY();
        return buttons().stream().filter(b -> b.getY() == y).toList();
    }

    /** Presses an active button, then lets a tick pass. */
    protected static void click(Button button) {
        assertTrue(button.active, button.getMessage().getString() + " is active");
        button.onPress();
        GAME.tick();
    }

    protected static String lastMessage() {
        return messages().get(messages().size() - 1);
    }

    /** A plain sturdy monster (500 health) standing in the overworld. */
    protected static Warden foe(double x, double z) {
        Warden foe = EntityType.WARDEN.create(level());
        foe.moveTo(x, 64, z, 0, 0);
        level().addFreshEntity(foe);
        return foe;
    }
}
