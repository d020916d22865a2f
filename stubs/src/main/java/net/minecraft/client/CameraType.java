// Stand-in for Minecraft's CameraType.
package net.minecraft.client;

public enum CameraType {
    /**
     * Minecraft also has the two third-person types, which this stub lacks.
     */
    FIRST_PERSON(true);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }
}
