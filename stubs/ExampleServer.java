// Example host: loads the mod as Fabric does and plays one player's session on the server stand-in.
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import net.fabricmc.api.ModInitializer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ExampleServer {
    public static void main(String[] args) throws Exception {
        String entrypoint = JsonParser.parseReader(new InputStreamReader(
                ExampleServer.class.getResourceAsStream("/fabric.mod.json")))
                .getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
        ((ModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitialize();

        MinecraftServer server = new MinecraftServer(Path.of(args[0]));
        ServerPlayer player = server.join(args[1]);
        System.out.println(args[1] + " joins with health " + player.getHealth() + " of " + player.getMaxHealth());

        player.experienceLevel = Integer.parseInt(args[2]);
        server.tick();
        System.out.println("At level " + player.experienceLevel + ", max health " + player.getMaxHealth());

        player = server.respawn(player);
        System.out.println("After the respawn: health " + player.getHealth() + " of " + player.getMaxHealth());

        if (args.length > 3) {
            player.setHealth(Float.parseFloat(args[3]));
        }
        for (int i = 0; i < 100; i++) {
            server.tick();
        }

        server.runCommand("stats", player);
        try {
            server.runCommand("attributes", null);
        } catch (CommandSyntaxException e) {
            System.out.println("/attributes from the console: " + e.getMessage());
        }

        server.leave(player);
        server.stop();
    }
}
