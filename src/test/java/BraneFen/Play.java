package BraneFen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.launch.Launcher;

/** Acts as a player on a server that the launcher started: the tests' one way into the running mod. */
public final class Play {
    public final Launcher.Running run;
    public final ServerLevel level;
    public final ServerPlayer player;

    private Play(boolean client) {
        run = Launcher.start(client);
        level = run.overworld();
        player = run.join("tester");
        player.setPos(0.5, 64, -3.5);
    }

    /** A fresh server on the dedicated-server dist, with one player. */
    public static Play server() {
        return new Play(false);
    }

    /** A fresh server on the client dist (client registrations, JEI, Jade), with one player. */
    public static Play client() {
        return new Play(true);
    }

    public static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id.contains(":") ? id : "electrical_power:" + id));
    }

    public static ItemStack stack(String id, int count) {
        return new ItemStack(item(id), count);
    }

    /** Right-clicks the top face of pos holding the stack; the stack stays in the main hand. */
    public InteractionResult use(BlockPos pos, ItemStack held) {
        return use(pos, Direction.UP, held);
    }

    public InteractionResult use(BlockPos pos, Direction face, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return player.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** Places the block item with this id at pos (into air), as a player's click does. */
    public InteractionResult place(String id, BlockPos pos) {
        return use(pos, stack(id, 1));
    }

    public void tick(int ticks) {
        run.tick(ticks);
    }
}
