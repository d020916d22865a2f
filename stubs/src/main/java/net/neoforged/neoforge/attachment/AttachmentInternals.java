// Stand-in for NeoForge's AttachmentInternals: copies an entity's attachments to its replacement (a respawned player).
package net.neoforged.neoforge.attachment;

import net.minecraft.world.entity.Entity;
import java.util.Map;

public final class AttachmentInternals {
    private AttachmentInternals() {}

    /** Copies every attachment on a non-death copy, and on death only those built with copyOnDeath. */
    public static void copyEntityAttachments(Entity from, Entity to, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> e : ((AttachmentHolder) from).attachmentMap().entrySet()) {
            if (!isDeath || e.getKey().copiesOnDeath()) ((AttachmentHolder) to).attachmentMap().put(e.getKey(), e.getValue());
        }
    }
}
