package zensarix.experience_level_overload;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ExperienceLevelOverload2 {

    public static void init() {
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> register(dispatcher)
        );
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("stats")
                        .executes(ExperienceLevelOverload2::showStats)
        );

        dispatcher.register(
                Commands.literal("attributes")
                        .executes(ExperienceLevelOverload2::showStats)
        );
    }

    private static int showStats(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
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

        return 1;
    }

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
        String formatted = String.format(Locale.ROOT, "%.3f", value);
        String[] split = formatted.split("\\.");

        return Component.literal(split[0]).setStyle(styleDarkAqua())
                .append(Component.literal(".").setStyle(styleDarkRed()))
                .append(Component.literal(split[1]).setStyle(styleDarkAqua()));
    }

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
