// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;

/**
 * Posted before an entity's name tag is drawn. Listeners may change the text; the result ALLOW
 * forces the tag to draw, DENY hides it, DEFAULT keeps the renderer's own choice.
 */
public class RenderNameTagEvent extends EntityEvent {
    private Component content;

    public RenderNameTagEvent(Entity entity, Component content, EntityRenderer<?> entityRenderer, PoseStack poseStack,
                              MultiBufferSource multiBufferSource, int packedLight, float partialTick) {
        super(entity);
        this.content = content;
    }

    public void setContent(Component content) {
        this.content = content;
    }
}
