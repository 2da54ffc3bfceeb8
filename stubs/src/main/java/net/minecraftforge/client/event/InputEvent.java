// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Base of the client input events. */
public class InputEvent extends Event {
    /**
     * Posted when the attack, use or pick-block key triggers; canceled, the vanilla action does not
     * happen (and the hand swings only if setSwingHand(true)).
     */
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
        }

        public boolean isAttack() {
            return button == 0;
        }

        public void setSwingHand(boolean value) {
            handSwing = value;
        }
    }
}
