// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.renderer;

public class GeoArmorRenderer<T extends net.minecraft.world.item.Item & software.bernie.geckolib.animatable.GeoItem> extends net.minecraft.client.model.HumanoidModel<net.minecraft.world.entity.LivingEntity> {
}
