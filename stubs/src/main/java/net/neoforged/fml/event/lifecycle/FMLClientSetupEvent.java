// Stand-in for FML's FMLClientSetupEvent: posted on the mod bus after common setup, on the client only.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
