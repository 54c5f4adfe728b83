package BraneFen.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Guide book. Using it on the client opens the guide through {@link #clientOpenHook}, which client
 * setup fills; the server side does nothing.
 */
public class HowToCreateEnergyBookItem extends Item {
    /** Set by client setup only; stays null on a dedicated server. */
    @Nullable
    public static Runnable clientOpenHook;

    public HowToCreateEnergyBookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide() && clientOpenHook != null) {
            clientOpenHook.run();
        }
        return InteractionResult.SUCCESS;
    }
}
