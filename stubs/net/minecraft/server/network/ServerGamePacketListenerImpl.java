// Stand-in for Minecraft's ServerGamePacketListenerImpl: the player's connection.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public record ServerGamePacketListenerImpl(ServerPlayer player) {
    public ServerPlayer getPlayer() {
        return player;
    }
}
