package zensarix.experience_level_overload;

import net.fabricmc.api.ModInitializer;

public class ExperienceLevelOverload implements ModInitializer {
    public static final String MOD_ID = "experience_level_overload";

    @Override
    public void onInitialize() {
        ExperienceLevelOverload1.init();
        ExperienceLevelOverload2.init();
    }
}
