// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis; gives quaternions for turns about it. */
@FunctionalInterface
public interface Axis {
    Axis XP = angle -> new Quaternionf().rotationX(angle);
    Axis YP = angle -> new Quaternionf().rotationY(angle);
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);

    /** A turn of the given angle in radians. */
    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
