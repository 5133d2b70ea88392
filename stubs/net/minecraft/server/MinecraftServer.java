// Stand-in for the Minecraft server: a world folder, players by name, the events the mod listens to, and commands run as a player or, given null, as the console.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path world;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path world) {
        this.world = world;
        // Commands are registered and SERVER_STARTED fires inside the constructor, with a null
        // CommandBuildContext, where Fabric API passes a real build context.
        CommandRegistrationCallback.EVENT.fire(c -> c.register(dispatcher, null, Commands.CommandSelection.DEDICATED));
        ServerLifecycleEvents.SERVER_STARTED.fire(c -> c.accept(this));
    }

    public Path getWorldPath(LevelResource resource) {
        return world.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(name);
        playerList.getPlayers().add(player);
        ServerPlayConnectionEvents.JOIN.fire(c -> c.onPlayReady(new ServerGamePacketListenerImpl(player), null, this));
        return player;
    }

    public void tick() {
        ServerTickEvents.END_SERVER_TICK.fire(c -> c.accept(this));
    }

    public ServerPlayer respawn(ServerPlayer oldPlayer) {
        ServerPlayer newPlayer = new ServerPlayer(oldPlayer.name);
        // The level carries over; vanilla death resets experience unless keepInventory keeps it.
        newPlayer.experienceLevel = oldPlayer.experienceLevel;
        playerList.getPlayers().set(playerList.getPlayers().indexOf(oldPlayer), newPlayer);
        ServerPlayerEvents.AFTER_RESPAWN.fire(c -> c.afterRespawn(oldPlayer, newPlayer, false));
        return newPlayer;
    }

    public void leave(ServerPlayer player) {
        playerList.getPlayers().remove(player);
        ServerPlayConnectionEvents.DISCONNECT.fire(c -> c.accept(new ServerGamePacketListenerImpl(player), this));
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.fire(c -> c.accept(this));
    }

    public int runCommand(String command, ServerPlayer player) throws CommandSyntaxException {
        return dispatcher.execute(command, new CommandSourceStack(player));
    }
}
