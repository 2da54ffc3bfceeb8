// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A bone of a baked model: its cubes and child bones, its pivot, and its current rotation (radians),
 * position offset and scale, which renderers and animations change and {@link #resetPose} undoes.
 */
public class GeoBone {
    private final String name;
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private float rotX;
    private float rotY;
    private float rotZ;
    private float posX;
    private float posY;
    private float posZ;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private float scaleZ = 1.0F;
    private boolean hidden;
    private boolean childrenHidden;

    public GeoBone(String name, float pivotX, float pivotY, float pivotZ) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public void setRotX(float value) {
        rotX = value;
    }

    public void setRotY(float value) {
        rotY = value;
    }

    public void setRotZ(float value) {
        rotZ = value;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidingChildren() {
        return childrenHidden;
    }

    public void setChildrenHidden(boolean hideChildren) {
        childrenHidden = hideChildren;
    }

    /** Back to the baked pose: no rotation or offset, unit scale. */
    public void resetPose() {
        rotX = rotY = rotZ = 0.0F;
        posX = posY = posZ = 0.0F;
        scaleX = scaleY = scaleZ = 1.0F;
    }
}
