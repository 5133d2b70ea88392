package zensarix.experience_level_overload;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.storage.LevelResource;

public class ExperienceLevelOverload1 {

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath(ExperienceLevelOverload.MOD_ID, name);
    }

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

    private static final Map<UUID, Integer> lastLevels = new HashMap<>();
    private static final Gson GSON = new Gson();
    private static Map<String, Double> savedHealth = new HashMap<>();
    private static int saveTimer = 0;
    private static final int SAVE_INTERVAL = 100;
    private static MinecraftServer currentServer;

    private static File getDataFile() {
        if (currentServer == null) {
            return new File("config/experience_level_overload.json");
        }
        return currentServer.getWorldPath(LevelResource.ROOT)
                .resolve("config/experience_level_overload.json")
                .toFile();
    }

    public static void init() {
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
                int lastLevel = lastLevels.getOrDefault(uuid, -1);
                if (lastLevel != currentLevel) {
                    updateStats(player);
                    lastLevels.put(uuid, currentLevel);
                }
            }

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
            savedHealth.put(player.getUUID().toString(), (double) player.getHealth());
            saveData();
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            UUID uuid = player.getUUID();
            lastLevels.put(uuid, player.experienceLevel);
            updateStats(player);

            Double hp = savedHealth.get(uuid.toString());
            if (hp != null) {
                player.setHealth((float) Math.min(hp, player.getMaxHealth()));
            }
        });

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            lastLevels.put(newPlayer.getUUID(), newPlayer.experienceLevel);
            updateStats(newPlayer);
            newPlayer.setHealth(newPlayer.getMaxHealth());
        });
    }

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
        apply(player, Attributes.BURNING_TIME, BURNING_TIME_MODIFIER_ID, level * -0.01);
        apply(player, Attributes.OXYGEN_BONUS, OXYGEN_BONUS_MODIFIER_ID, level * 0.025);
        apply(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL_DISTANCE_MODIFIER_ID, level * 0.02);
        apply(player, Attributes.FALL_DAMAGE_MULTIPLIER, FALL_DAMAGE_MULTIPLIER_MODIFIER_ID, level * -0.0025);
        apply(player, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_MODIFIER_ID, level * 0.001);
        apply(player, Attributes.JUMP_STRENGTH, JUMP_STRENGTH_MODIFIER_ID, level * 0.0022);
        apply(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE_MODIFIER_ID, level * 0.006);
        apply(player, Attributes.EXPLOSION_KNOCKBACK_RESISTANCE, EXPLOSION_KNOCKBACK_RESISTANCE_MODIFIER_ID, level * 0.005);
        apply(player, Attributes.LUCK, LUCK_MODIFIER_ID, level * 0.64);

        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    private static void apply(ServerPlayer player, Holder<Attribute> attr, Identifier id, double amount) {
        AttributeInstance instance = player.getAttribute(attr);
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

    private static void loadData() {
        try {
            File file = getDataFile();
            if (!file.exists()) return;

            Reader reader = new FileReader(file);
            Type type = new TypeToken<Map<String, Double>>(){}.getType();
            savedHealth = GSON.fromJson(reader, type);
            reader.close();

            if (savedHealth == null) {
                savedHealth = new HashMap<>();
            }
        } catch (Exception e) {
            savedHealth = new HashMap<>();
        }
    }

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

            if (file.exists()) {
                file.delete();
            }
            temp.renameTo(file);
        } catch (Exception e) {
        }
    }
}
