// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.client.event;

import java.util.Set;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Base of the model loading events. */
public class ModelEvent extends Event {
    /** Posted on the mod bus so mods can ask for extra standalone models to be loaded. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ModelResourceLocation> models;

        public RegisterAdditional(Set<ModelResourceLocation> models) {
            this.models = models;
        }

        public void register(ModelResourceLocation model) {
            models.add(model);
        }
    }
}
