/*
 * Gives each player attribute bonuses that grow linearly with their experience level, capped at
 * level 100, and keeps their health across disconnects and restarts in a JSON file. Server start,
 * tick, join and respawn events all lead into updateStats, which replaces one transient modifier
 * per attribute. A map of the last level seen for each player makes the tick handler rebuild stats
 * only when a level changes. Health is copied into a map keyed by UUID string every 100 ticks and
 * on disconnect, then written to disk, and is restored on join after the bonuses are applied. The
 * stats and attributes commands recompute the same per-level rates and print them next to the live
 * attribute values.
 */
package zensarix.experience_level_overload;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.storage.LevelResource;

public class ExperienceLevelOverload implements ModInitializer {
    public static final String MOD_ID = "experience_level_overload";

    @Override
    public void onInitialize() {
        // Events are registered before commands, but both calls only register callbacks, so
        // nothing runs until the server fires them.
        initEvents();
        initCommands();
    }

    /**
     * Every modifier id lives under the mod namespace, so these ids cannot collide with vanilla
     * modifiers or other mods' modifiers on the same attribute.
     */
    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath(MOD_ID, name);
    }

    /**
     * One fixed id per attribute; because apply reuses the same id on every update, it can find
     * and remove the previous bonus before adding the new one, so bonuses never stack across level
     * changes.
     */
    private static final Identifier MAX_HEALTH_MODIFIER_ID = id("max_health");
    private static final Identifier ARMOR_MODIFIER_ID = id("armor");
    private static final Identifier ARMOR_TOUGHNESS_MODIFIER_ID = id("armor_toughness");
    private static final Identifier ATTACK_DAMAGE_MODIFIER_ID = id("attack_damage");
    private static final Identifier ATTACK_SPEED_MODIFIER_ID = id("attack_speed");
    private static final Identifier SWEEPING_DAMAGE_RATIO_MODIFIER_ID = id("sweeping_damage_ratio");
    private static final Identifier BLOCK_BREAK_SPEED_MODIFIER_ID = id("block_break_speed");
    private static final Identifier BLOCK_INTERACTION_RANGE_MODIFIER_ID = id("block_interaction_range");
    private static final Identifier ENTITY_INTERACTION_RANGE_MODIFIER_ID = id("entity_interaction_range");
    private static final Identifier BURNING_TIME_MODIFIER_ID = id("burning_time");
    private static final Identifier OXYGEN_BONUS_MODIFIER_ID = id("oxygen_bonus");
    private static final Identifier SAFE_FALL_DISTANCE_MODIFIER_ID = id("safe_fall_distance");
    private static final Identifier FALL_DAMAGE_MULTIPLIER_MODIFIER_ID = id("fall_damage_multiplier");
    private static final Identifier MOVEMENT_SPEED_MODIFIER_ID = id("movement_speed");
    private static final Identifier JUMP_STRENGTH_MODIFIER_ID = id("jump_strength");
    private static final Identifier KNOCKBACK_RESISTANCE_MODIFIER_ID = id("knockback_resistance");
    private static final Identifier EXPLOSION_KNOCKBACK_RESISTANCE_MODIFIER_ID = id("explosion_knockback_resistance");
    private static final Identifier LUCK_MODIFIER_ID = id("luck");

    /**
     * In memory only, keyed by player UUID; it holds the level for which stats were last applied,
     * so the tick loop can skip players whose level has not changed.
     */
    private static final Map<UUID, Integer> lastLevels = new HashMap<>();
    private static final Gson GSON = new Gson();
    /**
     * Keys are UUID strings, matching the JSON object keys that loadData reads back; loadData
     * replaces the whole map, so the field is not final.
     */
    private static Map<String, Double> savedHealth = new HashMap<>();
    /**
     * Counts server ticks since the last save; at the standard 20 ticks per second, an interval of
     * 100 means a save about every 5 seconds.
     */
    private static int saveTimer = 0;
    private static final int SAVE_INTERVAL = 100;
    /**
     * Set on server start; until then getDataFile falls back to a path relative to the process
     * working directory.
     */
    private static MinecraftServer currentServer;

    private static File getDataFile() {
        if (currentServer == null) {
            return new File("config/experience_level_overload.json");
        }
        // With a server, the file sits under the world folder, e.g.
        // <world>/config/experience_level_overload.json, so each world keeps its own health data.
        return currentServer.getWorldPath(LevelResource.ROOT)
                .resolve("config/experience_level_overload.json")
                .toFile();
    }

    private static void initEvents() {
        // Loading waits for SERVER_STARTED because the world path that getDataFile needs comes
        // from the server object.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            currentServer = server;
            loadData();
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            saveData();
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                UUID uuid = player.getUUID();
                int currentLevel = player.experienceLevel;
                // A player missing from the map gets -1, which differs from any level reached by
                // normal play, so such a player always has stats applied on the first tick they
                // are seen.
                int lastLevel = lastLevels.getOrDefault(uuid, -1);
                if (lastLevel != currentLevel) {
                    updateStats(player);
                    lastLevels.put(uuid, currentLevel);
                }
            }

            // The timer advances once per tick whether or not anyone is online; on each 100th tick
            // it snapshots every online player's health and then writes the whole map.
            saveTimer++;
            if (saveTimer >= SAVE_INTERVAL) {
                saveTimer = 0;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    savedHealth.put(player.getUUID().toString(), (double) player.getHealth());
                }
                saveData();
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();
            // Health is captured at disconnect time so a player who leaves between periodic saves
            // still has an up-to-date entry on disk.
            savedHealth.put(player.getUUID().toString(), (double) player.getHealth());
            saveData();
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            UUID uuid = player.getUUID();
            // Recording the level first stops the next tick from running updateStats a second time
            // for the same level.
            lastLevels.put(uuid, player.experienceLevel);
            // Stats must be applied before health is restored so the Math.min clamp below uses the
            // boosted maximum; e.g. at level 50 max health is 20 + 10 = 30, so a saved 28 comes
            // back as 28 instead of being cut to 20.
            updateStats(player);

            Double hp = savedHealth.get(uuid.toString());
            if (hp != null) {
                player.setHealth((float) Math.min(hp, player.getMaxHealth()));
            }
        });

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // The respawned player is a new entity, so the bonuses are reapplied to it and it is
            // then healed to the new, boosted maximum.
            lastLevels.put(newPlayer.getUUID(), newPlayer.experienceLevel);
            updateStats(newPlayer);
            newPlayer.setHealth(newPlayer.getMaxHealth());
        });
    }

    /**
     * Each bonus is the capped level times a fixed rate; e.g. at level 30 max health gets +6.0,
     * armor +3.6 and luck +19.2, while level 150 is treated as 100, giving health +20.0.
     */
    private static void updateStats(ServerPlayer player) {
        int level = Math.min(player.experienceLevel, 100);

        apply(player, Attributes.MAX_HEALTH, MAX_HEALTH_MODIFIER_ID, level * 0.2);
        apply(player, Attributes.ARMOR, ARMOR_MODIFIER_ID, level * 0.12);
        apply(player, Attributes.ARMOR_TOUGHNESS, ARMOR_TOUGHNESS_MODIFIER_ID, level * 0.08);
        apply(player, Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE_MODIFIER_ID, level * 0.2);
        apply(player, Attributes.ATTACK_SPEED, ATTACK_SPEED_MODIFIER_ID, level * 0.024);
        apply(player, Attributes.SWEEPING_DAMAGE_RATIO, SWEEPING_DAMAGE_RATIO_MODIFIER_ID, level * 0.0025);
        apply(player, Attributes.BLOCK_BREAK_SPEED, BLOCK_BREAK_SPEED_MODIFIER_ID, level * 0.01);
        apply(player, Attributes.BLOCK_INTERACTION_RANGE, BLOCK_INTERACTION_RANGE_MODIFIER_ID, level * 0.01);
        apply(player, Attributes.ENTITY_INTERACTION_RANGE, ENTITY_INTERACTION_RANGE_MODIFIER_ID, level * 0.01);
        // Negative rates lower these attributes; at level 100 burning time gets -1.0 and the fall
        // damage multiplier -0.25.
        apply(player, Attributes.BURNING_TIME, BURNING_TIME_MODIFIER_ID, level * -0.01);
        apply(player, Attributes.OXYGEN_BONUS, OXYGEN_BONUS_MODIFIER_ID, level * 0.025);
        apply(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL_DISTANCE_MODIFIER_ID, level * 0.02);
        apply(player, Attributes.FALL_DAMAGE_MULTIPLIER, FALL_DAMAGE_MULTIPLIER_MODIFIER_ID, level * -0.0025);
        apply(player, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_MODIFIER_ID, level * 0.001);
        apply(player, Attributes.JUMP_STRENGTH, JUMP_STRENGTH_MODIFIER_ID, level * 0.0022);
        apply(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE_MODIFIER_ID, level * 0.006);
        apply(player, Attributes.EXPLOSION_KNOCKBACK_RESISTANCE, EXPLOSION_KNOCKBACK_RESISTANCE_MODIFIER_ID, level * 0.005);
        apply(player, Attributes.LUCK, LUCK_MODIFIER_ID, level * 0.64);

        // When the level drops, the maximum shrinks while current health stays as it was, so
        // health is cut down to the new maximum.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /**
     * Removes any existing modifier with this id, then adds a fresh one if the amount is nonzero;
     * at level 0 every amount is 0, so the mod's modifiers are only removed. ADD_VALUE adds the
     * amount directly to the attribute's base value.
     */
    private static void apply(ServerPlayer player, Holder<Attribute> attr, Identifier id, double amount) {
        AttributeInstance instance = player.getAttribute(attr);
        // If the player has no instance of this attribute, it is skipped without error.
        if (instance == null) return;

        if (instance.getModifier(id) != null) {
            instance.removeModifier(id);
        }

        if (amount != 0) {
            instance.addTransientModifier(new AttributeModifier(
                    id,
                    amount,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    /**
     * A missing file leaves the current map as it is; a JSON null or any read or parse error
     * replaces it with an empty map, so savedHealth is never null afterwards.
     */
    private static void loadData() {
        try {
            File file = getDataFile();
            if (!file.exists()) return;

            Reader reader = new FileReader(file);
            Type type = new TypeToken<Map<String, Double>>(){}.getType();
            savedHealth = GSON.fromJson(reader, type);
            reader.close();

            // Gson returns null for an empty file instead of throwing, so that case is handled
            // here.
            if (savedHealth == null) {
                savedHealth = new HashMap<>();
            }
        } catch (Exception e) {
            savedHealth = new HashMap<>();
        }
    }

    /**
     * Creates parent directories as needed and writes the full map each time; exceptions are
     * caught so an I/O error never propagates into the tick, disconnect or stopping handlers.
     */
    private static void saveData() {
        try {
            File file = getDataFile();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }

            // Write to a temporary file first, then replace the real one
            File temp = new File(file.getPath() + ".temp");
            Writer writer = new FileWriter(temp);
            GSON.toJson(savedHealth, writer);
            writer.close();

            // The old file is deleted first because File.renameTo can fail on some platforms when
            // the target already exists.
            if (file.exists()) {
                file.delete();
            }
            temp.renameTo(file);
        } catch (Exception e) {
        }
    }

    private static void initCommands() {
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> register(dispatcher)
        );
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both commands have no arguments and no permission requirement, and both run the same
        // handler.
        dispatcher.register(
                Commands.literal("stats")
                        .executes(ExperienceLevelOverload::showStats)
        );

        dispatcher.register(
                Commands.literal("attributes")
                        .executes(ExperienceLevelOverload::showStats)
        );
    }

    private static int showStats(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws when the source is not a player, such as the server console, and Brigadier
        // reports that as a command error.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The bonuses are recomputed with the same cap and rates as updateStats, while the current
        // values are read live, so they include base values and any other modifiers.
        int lvl = Math.min(player.experienceLevel, 100);

        MutableComponent msg = Component.literal("");

        msg.append(block("Health", lvl * 0.2,
                player.getAttributeValue(Attributes.MAX_HEALTH)));

        msg.append(block("Armor", lvl * 0.12,
                player.getAttributeValue(Attributes.ARMOR)));

        msg.append(block("Armor Toughness", lvl * 0.08,
                player.getAttributeValue(Attributes.ARMOR_TOUGHNESS)));

        msg.append(block("Attack Damage", lvl * 0.2,
                player.getAttributeValue(Attributes.ATTACK_DAMAGE)));

        msg.append(block("Attack Speed", lvl * 0.024,
                player.getAttributeValue(Attributes.ATTACK_SPEED)));

        msg.append(block("Sweeping Damage", lvl * 0.0025,
                player.getAttributeValue(Attributes.SWEEPING_DAMAGE_RATIO)));

        msg.append(block("Block Interaction Range", lvl * 0.01,
                player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE)));

        msg.append(block("Entity Interaction Range", lvl * 0.01,
                player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE)));

        // Level 0 gives 0.0 instead of the negative zero that 0 * -0.01 produces, which would
        // print as "-0.000".
        msg.append(block("Burning Time", (lvl == 0) ? 0.0 : (lvl * -0.01),
                player.getAttributeValue(Attributes.BURNING_TIME)));

        msg.append(block("Oxygen Bonus", lvl * 0.025,
                player.getAttributeValue(Attributes.OXYGEN_BONUS)));

        msg.append(block("Safe Fall Distance", lvl * 0.02,
                player.getAttributeValue(Attributes.SAFE_FALL_DISTANCE)));

        msg.append(block("Fall Damage Multiplier", (lvl == 0) ? 0.0 : (lvl * -0.0025),
                player.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER)));

        msg.append(block("Movement Speed", lvl * 0.001,
                player.getAttributeValue(Attributes.MOVEMENT_SPEED)));

        msg.append(block("Jump Strength", lvl * 0.0022,
                player.getAttributeValue(Attributes.JUMP_STRENGTH)));

        msg.append(block("Knockback Resistance", lvl * 0.006,
                player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)));

        msg.append(block("Explosion Knockback Resistance", lvl * 0.005,
                player.getAttributeValue(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)));

        msg.append(block("Luck", lvl * 0.64,
                player.getAttributeValue(Attributes.LUCK)));

        msg.append(Component.literal("----------").setStyle(styleWhite()));
        player.sendSystemMessage(msg);

        // Returning 1 tells Brigadier the command succeeded once.
        return 1;
    }

    /**
     * Builds one section per attribute: a separator line, the name in gray, then the per-level
     * bonus and the live value, each formatted by num.
     */
    private static MutableComponent block(String name, double modifier, double current) {
        return Component.literal("----------\n").setStyle(styleWhite())
                .append(Component.literal("Your \"").setStyle(styleWhite()))
                .append(Component.literal(name).setStyle(styleDarkGray()))
                .append(Component.literal("\" attribute modifier is now ").setStyle(styleWhite()))
                .append(num(modifier))
                .append(Component.literal(" (currently ").setStyle(styleWhite()))
                .append(num(current))
                .append(Component.literal(").\n").setStyle(styleWhite()));
    }

    private static MutableComponent num(double value) {
        // Locale.ROOT always uses "." as the decimal separator, so the split always yields exactly
        // two parts; e.g. 6.0 becomes "6.000", giving "6" and "000", and -0.25 becomes "-0" and
        // "250".
        String formatted = String.format(Locale.ROOT, "%.3f", value);
        String[] split = formatted.split("\\.");

        return Component.literal(split[0]).setStyle(styleDarkAqua())
                .append(Component.literal(".").setStyle(styleDarkRed()))
                .append(Component.literal(split[1]).setStyle(styleDarkAqua()));
    }

    /**
     * Each helper returns a new Style with a single RGB color and nothing else set.
     */
    private static Style styleWhite() {
        return Style.EMPTY.withColor(0xFFFFFF);
    }

    private static Style styleDarkGray() {
        return Style.EMPTY.withColor(0x555555);
    }

    private static Style styleDarkAqua() {
        return Style.EMPTY.withColor(0x00AAAA);
    }

    private static Style styleDarkRed() {
        return Style.EMPTY.withColor(0xAA0000);
    }
}
