/*
 * Declares the mod's Fabric client entrypoint, which does no setup.
 */
package zensarix.experience_level_overload.client;

import net.fabricmc.api.ClientModInitializer;

public class ExperienceLevelOverloadClient implements ClientModInitializer {

    /**
     * Fabric calls this once at client startup; the empty body registers nothing.
     */
    @Override
    public void onInitializeClient() {
    }
}
