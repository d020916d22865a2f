// Stand-in for Ponder's TextElementBuilder: configures a caption; captions are kept but not drawn.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.world.phys.Vec3;

public class TextElementBuilder {
    private String text = "";
    private PonderPalette color = PonderPalette.WHITE;
    private Vec3 pointAt;
    private boolean nearTarget;
    private int y;

    public TextElementBuilder text(String text) {
        this.text = text;
        return this;
    }

    public TextElementBuilder colored(PonderPalette color) {
        this.color = color;
        return this;
    }

    public TextElementBuilder pointAt(Vec3 vec) {
        this.pointAt = vec;
        return this;
    }

    public TextElementBuilder placeNearTarget() {
        this.nearTarget = true;
        return this;
    }

    public TextElementBuilder independent(int y) {
        this.y = y;
        return this;
    }
}
