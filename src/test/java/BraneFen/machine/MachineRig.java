package BraneFen.machine;

import BraneFen.Play;
import BraneFen.world.menu.ProcessorSlot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** A machine placed by its item, optionally a creative generator beside it, and the player's ways into it. */
final class MachineRig {
    final Play play;
    final BlockPos pos;

    MachineRig(Play play, String machineId, BlockPos pos, boolean power) {
        this.play = play;
        this.pos = pos;
        play.place(machineId, pos);
        if (power) {
            play.place("creative_generator", pos.above());
        }
    }

    MachineRig(Play play, String machineId) {
        this(play, machineId, new BlockPos(0, 64, 0), true);
    }

    <T> T be() {
        @SuppressWarnings("unchecked")
        T t = (T) play.level.getBlockEntity(pos);
        return t;
    }

    /** Opens the machine's menu with an empty hand and returns the server menu. */
    AbstractContainerMenu open() {
        play.use(pos, ItemStack.EMPTY);
        return play.player.containerMenu;
    }

    int processorMenuSlot(AbstractContainerMenu menu) {
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.slots.get(i) instanceof ProcessorSlot) {
                return i;
            }
        }
        throw new AssertionError("no processor slot");
    }

    /** Swaps the processor in the menu's processor slot by clicks, as a player does; null takes it out. */
    void processor(String id) {
        AbstractContainerMenu menu = open();
        int slot = processorMenuSlot(menu);
        if (menu.getSlot(slot).hasItem()) {
            menu.setCarried(ItemStack.EMPTY);
            menu.clicked(slot, 0, ContainerInput.PICKUP, play.player);
        }
        if (id != null) {
            menu.setCarried(Play.stack(id, 1));
            menu.clicked(slot, 0, ContainerInput.PICKUP, play.player);
        }
        menu.setCarried(ItemStack.EMPTY);
    }

    private ResourceHandler<ItemResource> items() {
        return play.level.getCapability(Capabilities.Item.BLOCK, pos, Direction.NORTH);
    }

    /** Inserts through the item capability into the given slot; returns what went in. */
    int insert(int slot, String id, int count) {
        try (Transaction tx = Transaction.openRoot()) {
            int in = items().insert(slot, ItemResource.of(Play.stack(id, 1)), count, tx);
            tx.commit();
            return in;
        }
    }

    /** "id xN" of a slot as the item capability shows it, "empty" when empty. */
    String slot(int slot) {
        ResourceHandler<ItemResource> h = items();
        ItemStack s = h.getResource(slot).toStack(h.getAmountAsInt(slot));
        return s.isEmpty() ? "empty" : s.getItem() + " x" + s.getCount();
    }
}
