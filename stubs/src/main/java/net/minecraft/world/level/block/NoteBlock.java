// Stand-in for Minecraft's NoteBlock: a note block (only checked for by kind here).
package net.minecraft.world.level.block;

/**
 * Minecraft's note block has INSTRUMENT, NOTE and POWERED; none here.
 */
public class NoteBlock extends Block {
    public NoteBlock(Properties properties) {
        super(properties);
    }
}
