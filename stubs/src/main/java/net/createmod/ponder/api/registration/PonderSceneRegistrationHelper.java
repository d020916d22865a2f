// Stand-in for Ponder's PonderSceneRegistrationHelper: files each storyboard under the item it explains, with its schematic.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;

import java.util.ArrayList;
import java.util.List;

public class PonderSceneRegistrationHelper<T> {
    public record Entry<T>(T component, String schematicPath, PonderStoryBoard storyBoard) {}

    private final List<Entry<T>> entries = new ArrayList<>();

    public void addStoryBoard(T component, String schematicPath, PonderStoryBoard storyBoard) {
        entries.add(new Entry<>(component, schematicPath, storyBoard));
    }

    public List<Entry<T>> getEntries() {
        return entries;
    }
}
