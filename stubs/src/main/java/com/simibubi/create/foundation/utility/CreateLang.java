// Stand-in for Create's CreateLang: starts lang builders in Create's namespace.
package com.simibubi.create.foundation.utility;

import net.createmod.catnip.lang.LangBuilder;
import net.neoforged.neoforge.fluids.FluidStack;

public final class CreateLang {
    private CreateLang() {}

    public static LangBuilder builder() {
        return new LangBuilder("create");
    }

    public static LangBuilder translate(String langKey, Object... args) {
        return builder().translate(langKey, args);
    }

    public static LangBuilder text(String text) {
        return builder().text(text);
    }

    public static LangBuilder fluidName(FluidStack stack) {
        return builder().add(stack.getHoverName());
    }
}
