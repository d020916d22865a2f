// Stand-in for Create's GoggleOverlayRenderer: draws the goggle tooltip on screen; nothing is drawn here.
package com.simibubi.create.content.equipment.goggles;

public class GoggleOverlayRenderer {
}
