// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

/**
 * Names an animatable's geometry, texture and animation files. The stand-in reads no geo files: each
 * geometry bakes to one "root" bone with one 16-pixel cube, so that renderers still emit geometry.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<ResourceLocation, BakedGeoModel> bakedModels = new HashMap<>();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked model of a geometry file; it becomes the model that {@link #getBone} searches. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        currentModel = bakedModels.computeIfAbsent(location, key -> {
            GeoBone root = new GeoBone("root", 0.0F, 0.0F, 0.0F);
            root.getCubes().add(new GeoCube(-8.0F, 0.0F, -8.0F, 16.0F, 16.0F, 16.0F));
            return new BakedGeoModel(List.of(root));
        });
        return currentModel;
    }

    /** A bone of the model last baked or drawn, by name. */
    public Optional<GeoBone> getBone(String name) {
        return currentModel == null ? Optional.empty() : currentModel.getBone(name);
    }

    /** One frame: bones back to their baked pose, then every controller of the instance picks its animation. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        if (currentModel != null) currentModel.resetPose();
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(state);
        }
    }
}
