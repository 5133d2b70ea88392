/*
 * Tests the mod against a small server model. Each test builds a MinecraftServer on a temporary
 * world folder, joins players and changes their experience level or health. It then advances ticks
 * and reads back attributes, health, the config/experience_level_overload.json file and chat
 * printed to standard output. The static block runs onInitialize once per class load, so the mod's
 * listeners sit on static events that every server created here fires.
 */
package zensarix.experience_level_overload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExperienceLevelOverloadTest {
    static {
        // Registering once matters: Event.register appends, so calling onInitialize in each test
        // would run every handler once more per call.
        new ExperienceLevelOverload().onInitialize();
    }

    @TempDir
    Path world;

    @Test
    void levelChangeIsAppliedAtTheNextTickUpToLevel100() {
        MinecraftServer server = new MinecraftServer(world);
        ServerPlayer player = server.join("Leveller");
        player.experienceLevel = 30;
        // Before any tick the maximum is still the base 20, so a level change takes effect only at
        // the end of a tick, not when the field is written.
        assertEquals(20, player.getMaxHealth());
        server.tick();
        // The asserted values rise by a fixed amount per level. Level 30 adds 6 health (0.2 each),
        // 0.03 speed on the 0.1 base, and 19.2 luck (0.64 each).
        assertEquals(26, player.getMaxHealth(), 1e-4);
        assertEquals(0.13, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(19.2, player.getAttributeValue(Attributes.LUCK), 1e-9);

        player.experienceLevel = 150;
        server.tick();
        // Level 150 counts as 100: 20 + 100 × 0.2 = 40.
        assertEquals(40, player.getMaxHealth(), 1e-4);
        // Starting from full health at 40, the next step checks that current health follows the
        // maximum down to 22 rather than staying above it.
        player.setHealth(40);

        player.experienceLevel = 10;
        server.tick();
        assertEquals(22, player.getMaxHealth(), 1e-4);
        assertEquals(22, player.getHealth(), 1e-4);
    }

    @Test
    void healthIsSavedEvery100TicksAndOnLeavingAndReadWhenTheWorldStarts(@TempDir Path other) throws Exception {
        MinecraftServer server = new MinecraftServer(world);
        ServerPlayer player = server.join("Saver");
        player.setHealth(9);
        // The first save may land on any of the first 100 ticks; saved returns null until the file
        // holds this player's UUID.
        for (int i = 0; i < 100 && saved(world, player) == null; i++) {
            server.tick();
        }
        assertEquals(9.0, saved(world, player));
        player.setHealth(8);
        // Health 8 stays unsaved for 99 ticks and is written on the 100th, which pins the period
        // at 100 ticks after the first save.
        for (int i = 0; i < 99; i++) {
            server.tick();
        }
        assertEquals(9.0, saved(world, player));
        server.tick();
        assertEquals(8.0, saved(world, player));

        player.setHealth(7);
        // Leaving writes the file at once, without waiting for the next 100-tick save.
        server.leave(player);
        assertEquals(7.0, saved(world, player));
        server.stop();

        Files.createDirectories(other.resolve("config"));
        // An unreadable config must not stop the world from starting; the player then joins with
        // the default 20.
        Files.writeString(other.resolve("config/experience_level_overload.json"), "not json");
        assertEquals(20, new MinecraftServer(other).join("Saver").getHealth());
        // A new server on the first world reads the file when it starts, and the same name yields
        // the same UUID, so Saver gets 7 back.
        assertEquals(7, new MinecraftServer(world).join("Saver").getHealth());
    }

    @Test
    void respawnGivesTheStatsOfTheLevelAndFullHealth() {
        MinecraftServer server = new MinecraftServer(world);
        ServerPlayer player = server.join("Respawner");
        player.experienceLevel = 30;
        // The level carries over to the new player, and both maximum and current health must be
        // set on respawn without a tick.
        ServerPlayer respawned = server.respawn(player);
        assertEquals(26, respawned.getMaxHealth(), 1e-4);
        assertEquals(26, respawned.getHealth(), 1e-4);
    }

    @Test
    void statsListsTheAppliedModifiersAndNeedsAPlayer() throws Exception {
        MinecraftServer server = new MinecraftServer(world);
        ServerPlayer player = server.join("Commander");
        player.experienceLevel = 150;
        server.tick();
        String chat = chat(server, player);
        assertTrue(chat.contains("\"Health\" attribute modifier is now 20.000 (currently 40.000)"), chat);
        assertTrue(chat.contains("\"Luck\" attribute modifier is now 64.000 (currently 64.000)"), chat);

        chat = chat(server, server.join("Newcomer"));
        // A player with no tick since joining shows the level-0 modifier 0 next to the attribute's
        // bare base value.
        assertTrue(chat.contains("\"Burning Time\" attribute modifier is now 0.000 (currently 1.000)"), chat);
        assertTrue(chat.contains("\"Fall Damage Multiplier\" attribute modifier is now 0.000"), chat);

        // From the console the source has no player, so getPlayerOrException throws this message;
        // an unregistered literal would fail with Unknown command instead.
        CommandSyntaxException e = assertThrows(CommandSyntaxException.class,
                () -> server.runCommand("attributes", null));
        assertEquals("A player is required to run this command here", e.getMessage());
    }

    private static String chat(MinecraftServer server, ServerPlayer player) throws CommandSyntaxException {
        PrintStream out = System.out;
        ByteArrayOutputStream chat = new ByteArrayOutputStream();
        // Chat is printed to System.out, so it is captured here; the finally block restores the
        // stream even when the command throws.
        System.setOut(new PrintStream(chat));
        try {
            server.runCommand("stats", player);
        } finally {
            System.setOut(out);
        }
        return chat.toString();
    }

    private static Double saved(Path world, ServerPlayer player) throws Exception {
        Path file = world.resolve("config/experience_level_overload.json");
        // Gson reads JSON numbers in an untyped Map as Double, hence the cast; a missing file or a
        // missing UUID key gives null.
        return Files.exists(file)
                ? (Double) new Gson().fromJson(Files.readString(file), Map.class).get(player.getUUID().toString())
                : null;
    }
}
