// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client;

/** Where the camera sits: in the player's eyes, behind or in front. */
public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
