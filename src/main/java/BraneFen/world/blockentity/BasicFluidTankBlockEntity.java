/*
 * Block entity for one block of a multiblock fluid tank, where a single master member holds the
 * cluster's fluid and the other members point to it through masterPos. FluidTankMultiblock
 * supplies the layout through assignToCluster. That call resizes the master's handler to the whole
 * cluster capacity and shrinks any other member's handler to 1 mB with IO off. Menus and rendering
 * resolve the master first, and the bucket methods act only when called on a valid master. The
 * client keeps separate mirror fields filled from update tags, while menus read four synced ints
 * through dataAccess. Placement and loading set needsForm, so the next server tick requests a
 * rebuild.
 */
package BraneFen.world.blockentity;

import BraneFen.network.FluidPipeVisualNetwork;
import BraneFen.registry.ModBlockEntities;
import BraneFen.world.block.BasicFluidTankBlock;
import BraneFen.world.block.FluidTankMultiblock;
import BraneFen.world.block.V2FluidPipeBlock;
import BraneFen.world.menu.FluidTankMenu;
import BraneFen.world.tank.FluidTankTier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Membre d'un réservoir de fluide multibloc.
 *
 * <ul>
 *   <li>Quand {@link #needsForm} est levé (placement ou chargement), enfile un rebuild
 *       dans {@link FluidTankMultiblock}.</li>
 *   <li>Le réservoir partagé n'est porté que par le maître.</li>
 *   <li>Synchronise les membres du cluster avec les clients via {@code sendBlockUpdated}.</li>
 * </ul>
 */
public class BasicFluidTankBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider {
    /**
     * Fallback per-block capacity, used by the constructor when the block state maps to no tier.
     */
    public static final int CAPACITY_MB = FluidTankTier.BASIC.capacityPerBlock();
    private static final int BUCKET_MB = 1000;

    /**
     * Equals worldPosition when this member is its own master, which is the state after
     * construction and after loading without a stored key.
     */
    private BlockPos masterPos;
    private int memberCount = 1;
    /**
     * Derived from FluidTankMultiblock.isValidMemberCount; on the master it also decides whether
     * the handler's IO is enabled.
     */
    private boolean structureValid = true;
    /**
     * Starts true so a freshly placed block requests a cluster rebuild on its first server tick.
     */
    private boolean needsForm = true;

    /** Capacité des couches situées sous ce membre. */
    private int capacityBelowMb;
    /** Capacité de la couche au niveau de ce membre. */
    private int layerCapacityMb;

    /**
     * Client mirrors written by applyClientSync and by loadAdditional on the client; the render
     * methods read the fluid and capacity mirrors instead of server-side state.
     */
    private net.neoforged.neoforge.fluids.FluidStack clientFluid = net.neoforged.neoforge.fluids.FluidStack.EMPTY;
    private int clientMemberCount = 1;
    private int clientCapacityBelowMb;
    private int clientLayerCapacityMb;

    public FluidTankTier tier() {
        // Falls back to the basic tier when the block state yields no tier.
        FluidTankTier fromBlock = BasicFluidTankBlock.tierFor(getBlockState());
        return fromBlock != null ? fromBlock : FluidTankTier.BASIC;
    }

    public int capacityPerBlock() {
        return tier().capacityPerBlock();
    }

    private final net.minecraft.world.inventory.ContainerData dataAccess = new net.minecraft.world.inventory.ContainerData() {
        @Override
        public int get(int index) {
            // On the server each value is read live from the master. On the client, or with no
            // level, the values come from the fields written through set. If no master resolves,
            // every index returns 0, even on the client.
            boolean client = level == null || level.isClientSide();
            BasicFluidTankBlockEntity master = resolveMaster();
            if (master == null) {
                return 0;
            }
            return switch (index) {
                // Index layout: 0 stored amount, 1 cluster capacity, 2 member count, 3 validity as
                // 1 or 0.
                case 0 -> client ? syncedAmount : master.tank.getAmountAsInt(0);
                case 1 -> client ? syncedCapacity : master.capacityMb();
                case 2 -> client ? syncedMembers : master.memberCount;
                case 3 -> client ? syncedValid : (master.structureValid ? 1 : 0);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // Values are stored as received, without clamping.
                case 0 -> syncedAmount = value;
                case 1 -> syncedCapacity = value;
                case 2 -> syncedMembers = value;
                case 3 -> syncedValid = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    /**
     * Written only through dataAccess.set, and 0 until a menu sync delivers values.
     */
    private int syncedAmount;
    private int syncedCapacity;
    private int syncedMembers;
    private int syncedValid;

    /**
     * This member's own handler. Only the master's copy holds fluid, because every non-master is
     * reconfigured to capacity 1 with IO disabled.
     */
    private final MultiblockFluidTankHandler tank;

    public BasicFluidTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BASIC_FLUID_TANK.get(), pos, state);
        this.masterPos = pos.immutable();
        // The handler starts at single-block capacity until a cluster assignment or a load resizes
        // it.
        int perBlock = BasicFluidTankBlock.tierFor(state) != null ? BasicFluidTankBlock.tierFor(state).capacityPerBlock() : CAPACITY_MB;
        this.layerCapacityMb = perBlock;
        this.clientLayerCapacityMb = perBlock;
        // Every content change reported by the handler marks the entity dirty and pushes block
        // updates to clients.
        this.tank = new MultiblockFluidTankHandler(perBlock, () -> {
            setChanged();
            syncToClients();
        });
    }

    public net.minecraft.world.inventory.ContainerData getDataAccess() {
        return dataAccess;
    }

    @Override
    public void setRemoved() {
        // Adjacent V2 pipe blocks get their visual network component refreshed, but only on a
        // server level where FluidPipeVisualNetwork allows mutation.
        if (level instanceof ServerLevel serverLevel && FluidPipeVisualNetwork.canMutateNetwork(serverLevel)) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = worldPosition.relative(direction);
                if (serverLevel.getBlockState(neighbor).getBlock() instanceof V2FluidPipeBlock) {
                    FluidPipeVisualNetwork.refreshComponent(serverLevel, neighbor);
                }
            }
        }
        super.setRemoved();
    }

    public boolean isMaster() {
        return masterPos != null && masterPos.equals(worldPosition);
    }

    public BlockPos getMasterPos() {
        return masterPos;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isStructureValid() {
        return structureValid;
    }

    public net.neoforged.neoforge.fluids.FluidStack getStoredFluid() {
        return tank.getResource(0).toStack(tank.getAmountAsInt(0));
    }

    public int capacityMb() {
        // The member count is clamped to at least 1. For example, a per-block capacity of 8000
        // with 4 members gives 32000 mB. The per-block figure comes from this member's own tier.
        return capacityPerBlock() * Math.max(1, memberCount);
    }

    @Nullable
    public BasicFluidTankBlockEntity resolveMaster() {
        // Without a level no lookup is possible, so only a self-master resolves.
        if (level == null || masterPos == null) {
            return isMaster() ? this : null;
        }
        if (isMaster()) {
            return this;
        }
        // The target must also consider itself master. A masterPos whose block has no tank entity,
        // or whose entity points elsewhere, yields null.
        if (level.getBlockEntity(masterPos) instanceof BasicFluidTankBlockEntity master && master.isMaster()) {
            return master;
        }
        return null;
    }

    @Nullable
    public net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler getFluidTank() {
        BasicFluidTankBlockEntity master = resolveMaster();
        if (master == null) {
            // A non-master whose master cannot be resolved gets no handler at all.
            return isMaster() ? tank : null;
        }
        return master.tank;
    }

    /** Assigne ce membre à un nouveau cluster. */
    public void assignToCluster(BlockPos newMaster, int members, net.neoforged.neoforge.fluids.FluidStack fluidIfMaster, int capacityBelow, int layerCapacity) {
        // Inputs are clamped: at least one member, a non-negative capacity below, and a layer
        // capacity no smaller than one block's.
        this.masterPos = newMaster.immutable();
        this.memberCount = Math.max(1, members);
        this.structureValid = FluidTankMultiblock.isValidMemberCount(memberCount);
        this.capacityBelowMb = Math.max(0, capacityBelow);
        this.layerCapacityMb = Math.max(capacityPerBlock(), layerCapacity);
        // Clearing the flag here keeps a pending tick from requesting another rebuild.
        this.needsForm = false;

        if (isMaster()) {
            int capacity = capacityMb();
            // The master's handler takes the full cluster capacity and enables IO only for a valid
            // structure. Incoming fluid is cut to that capacity, so 50000 mB into a 32000 mB
            // cluster keeps 32000.
            tank.reconfigure(capacity, structureValid);
            setStoredFluid(fluidIfMaster.isEmpty() ? net.neoforged.neoforge.fluids.FluidStack.EMPTY
                    : fluidIfMaster.copyWithAmount(Math.min(fluidIfMaster.getAmount(), capacity)));
        } else {
            // Non-masters keep no fluid of their own; their contents live in the master's handler.
            tank.reconfigure(1, false);
            setStoredFluid(net.neoforged.neoforge.fluids.FluidStack.EMPTY);
        }

        setChanged();
        syncToClients();
        if (level instanceof ServerLevel serverLevel) {
            // Capability lookups at this position are invalidated because getFluidTank may now
            // resolve to a different handler or size.
            serverLevel.invalidateCapabilities(worldPosition);
        }
    }

    private void setStoredFluid(net.neoforged.neoforge.fluids.FluidStack fluid) {
        // Replaces the contents in one committed transaction. IO is forced on because reconfigure
        // may have disabled it. The current fluid is extracted in full and the new fluid inserted,
        // then the previous IO flag is restored. Callers clamp the amount to capacity beforehand.
        try (net.neoforged.neoforge.transfer.transaction.Transaction tx = net.neoforged.neoforge.transfer.transaction.Transaction.openRoot()) {
            boolean prev = tank.isIoEnabled();
            tank.setIoEnabled(true);
            net.neoforged.neoforge.transfer.fluid.FluidResource cur = tank.getResource(0);
            if (!cur.isEmpty()) {
                tank.extract(0, cur, tank.getAmountAsInt(0), tx);
            }
            if (!fluid.isEmpty()) {
                tank.insert(0,
                        net.neoforged.neoforge.transfer.fluid.FluidResource.of(fluid.getFluid()),
                        fluid.getAmount(), tx);
            }
            tank.setIoEnabled(prev);
            tx.commit();
        }
    }

    @Override
    public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        if (needsForm) {
            // Cleared before scheduling, so one placement or load produces one rebuild request.
            needsForm = false;
            FluidTankMultiblock.scheduleRebuild(level, worldPosition);
        }
    }

    public net.neoforged.neoforge.fluids.FluidStack getFluidForRender() {
        BasicFluidTankBlockEntity master = resolveMaster();
        // Non-master members render the master's fluid, so the whole cluster shows one shared
        // volume.
        if (master != null && master != this) {
            return master.getFluidForRender();
        }
        if (level != null && level.isClientSide()) {
            // On the client, clientFluid from the update tag is the source, not the local handler.
            return clientFluid;
        }
        return getStoredFluid();
    }

    /**
     * Hauteur de remplissage dans la couche de ce membre (0..1).
     */
    public float getFillRatioForRender() {
        net.neoforged.neoforge.fluids.FluidStack fluid = getFluidForRender();
        if (fluid.isEmpty()) {
            return 0f;
        }
        boolean client = level != null && level.isClientSide();
        int below = client ? clientCapacityBelowMb : capacityBelowMb;
        // Clamped to at least 1 so the division below can never divide by zero.
        int layerCap = Math.max(1, client ? clientLayerCapacityMb : layerCapacityMb);
        // Fluid filling the layers below is subtracted, and the rest is clamped to this layer.
        // Example: with 32000 below, a 64000 layer and 48000 stored, inLayer is 16000 and the
        // ratio is 0.25. 20000 stored gives 0, and 120000 gives 1.
        int inLayer = Math.max(0, Math.min(layerCap, fluid.getAmount() - below));
        return Math.min(1f, inLayer / (float) layerCap);
    }

    public boolean isConnectedForRender(Direction direction) {
        BlockState state = getBlockState();
        if (!(state.getBlock() instanceof BasicFluidTankBlock)) {
            return false;
        }
        return state.getValue(BasicFluidTankBlock.connectProperty(direction));
    }

    private void syncToClients() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // The master also resends every other cluster block, because members' update tags embed
        // the master's fluid and must repaint with the new level.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        if (isMaster()) {
            for (BlockPos p : FluidTankMultiblock.collectCluster(level, worldPosition)) {
                if (!p.equals(worldPosition)) {
                    BlockState st = level.getBlockState(p);
                    level.sendBlockUpdated(p, st, st, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    public boolean tryFillFromBucket(Player player, net.minecraft.world.InteractionHand hand) {
        // Works only on the server, on the master, and with a valid structure, since it acts on
        // this entity's own handler.
        if (level == null || level.isClientSide() || !isMaster() || !structureValid) {
            return false;
        }
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty()) {
            return false;
        }
        // An empty bucket is handled by tryDrainToBucket instead.
        if (held.is(Items.BUCKET)) {
            return false;
        }
        if (!(held.getItem() instanceof BucketItem)) {
            return false;
        }
        net.neoforged.neoforge.fluids.FluidStack contained =
                net.neoforged.neoforge.transfer.fluid.FluidUtil.getFirstStackContained(held);
        if (contained.isEmpty()) {
            return false;
        }
        // At most one bucket (1000 mB) per use, even if the item reports more.
        int fillMb = Math.min(BUCKET_MB, contained.getAmount());
        if (fillMb <= 0) {
            return false;
        }
        net.neoforged.neoforge.transfer.fluid.FluidResource resource =
                net.neoforged.neoforge.transfer.fluid.FluidResource.of(contained.getFluid());
        if (resource.isEmpty()) {
            return false;
        }
        // An empty tank accepts any fluid; otherwise the fluid must match the stored resource.
        if (!tank.getResource(0).isEmpty() && !tank.getResource(0).equals(resource)) {
            return false;
        }
        int space = tank.capacityMb() - tank.getAmountAsInt(0);
        // Partial fills are refused, so the whole bucket amount must fit.
        if (space < fillMb) {
            return false;
        }
        try (net.neoforged.neoforge.transfer.transaction.Transaction tx = net.neoforged.neoforge.transfer.transaction.Transaction.openRoot()) {
            // If fewer millibuckets are accepted, the transaction closes uncommitted and nothing
            // changes.
            if (tank.insert(0, resource, fillMb, tx) != fillMb) {
                return false;
            }
            tx.commit();
        }
        // Creative players keep the full bucket and receive no empty one.
        if (!player.getAbilities().instabuild) {
            ItemStack empty = new ItemStack(Items.BUCKET);
            held.shrink(1);
            if (held.isEmpty()) {
                player.setItemInHand(hand, empty);
            } else if (!player.getInventory().add(empty)) {
                player.drop(empty, false, net.minecraft.util.Prediction.SERVER_ONLY);
            }
        }
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.9f, 1f);
        return true;
    }

    public boolean tryDrainToBucket(Player player, net.minecraft.world.InteractionHand hand) {
        if (level == null || level.isClientSide() || !isMaster() || !structureValid) {
            return false;
        }
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.BUCKET)) {
            return false;
        }
        // Draining needs at least a full bucket's worth of fluid stored.
        if (tank.getAmountAsInt(0) < BUCKET_MB) {
            return false;
        }
        net.neoforged.neoforge.fluids.FluidStack stored = tank.getResource(0).toStack(tank.getAmountAsInt(0));
        if (stored.isEmpty()) {
            return false;
        }
        // Refused before any extraction when no bucket item exists for the fluid.
        ItemStack filled = filledBucketFor(stored);
        if (filled.isEmpty()) {
            return false;
        }
        net.neoforged.neoforge.transfer.fluid.FluidResource resource =
                net.neoforged.neoforge.transfer.fluid.FluidResource.of(stored.getFluid());
        try (net.neoforged.neoforge.transfer.transaction.Transaction tx = net.neoforged.neoforge.transfer.transaction.Transaction.openRoot()) {
            if (tank.extract(0, resource, BUCKET_MB, tx) != BUCKET_MB) {
                return false;
            }
            tx.commit();
        }
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
            if (held.isEmpty()) {
                player.setItemInHand(hand, filled);
            } else if (!player.getInventory().add(filled)) {
                player.drop(filled, false, net.minecraft.util.Prediction.SERVER_ONLY);
            }
        }
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.9f, 1f);
        return true;
    }

    private static ItemStack filledBucketFor(net.neoforged.neoforge.fluids.FluidStack stored) {
        net.minecraft.world.item.Item bucket = stored.getFluid().getBucket();
        // When the fluid reports no bucket item, water and lava fall back to the vanilla buckets;
        // any other fluid cannot be drained.
        if (bucket == Items.AIR) {
            if (stored.is(Fluids.WATER)) {
                bucket = Items.WATER_BUCKET;
            } else if (stored.is(Fluids.LAVA)) {
                bucket = Items.LAVA_BUCKET;
            } else {
                return ItemStack.EMPTY;
            }
        }
        return new ItemStack(bucket);
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        // The tier's translation key names the menu.
        return Component.translatable(tier().translationKey());
    }

    @Nullable
    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu binds to the master, so opening any member shows the cluster. With no
        // resolvable master, no menu opens.
        BasicFluidTankBlockEntity master = resolveMaster();
        if (master == null) {
            return null;
        }
        return new FluidTankMenu(containerId, playerInventory, master);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Layout fields are written for every member, but only the master writes its fluid, and
        // only when it is not empty.
        output.putLong("MasterPos", masterPos.asLong());
        output.putInt("MemberCount", memberCount);
        output.putBoolean("StructureValid", structureValid);
        output.putInt("CapacityBelow", capacityBelowMb);
        output.putInt("LayerCapacity", layerCapacityMb);
        if (isMaster()) {
            net.neoforged.neoforge.fluids.FluidStack fs = getStoredFluid();
            if (!fs.isEmpty()) {
                output.store("Fluid", net.neoforged.neoforge.fluids.FluidStack.CODEC, fs);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys default to a standalone member: master at its own position, one member, and
        // validity recomputed from the member count.
        this.masterPos = BlockPos.of(input.getLongOr("MasterPos", worldPosition.asLong()));
        this.memberCount = Math.max(1, input.getIntOr("MemberCount", 1));
        this.structureValid = input.getBooleanOr("StructureValid",
                FluidTankMultiblock.isValidMemberCount(this.memberCount));
        this.capacityBelowMb = Math.max(0, input.getIntOr("CapacityBelow", 0));
        this.layerCapacityMb = Math.max(capacityPerBlock(), input.getIntOr("LayerCapacity", capacityPerBlock()));
        if (isMaster()) {
            // The handler is resized before the fluid is restored so the insert can fit, and the
            // fluid is also cut to the handler's capacity.
            tank.reconfigure(capacityMb(), structureValid);
            net.neoforged.neoforge.fluids.FluidStack fs = input.read("Fluid",
                    net.neoforged.neoforge.fluids.FluidStack.CODEC).orElse(net.neoforged.neoforge.fluids.FluidStack.EMPTY);
            setStoredFluid(fs.isEmpty() ? net.neoforged.neoforge.fluids.FluidStack.EMPTY
                    : fs.copyWithAmount(Math.min(fs.getAmount(), tank.capacityMb())));
        } else {
            tank.reconfigure(1, false);
            setStoredFluid(net.neoforged.neoforge.fluids.FluidStack.EMPTY);
        }
        // A client-side load also fills the render mirrors from the state just read.
        if (level != null && level.isClientSide()) {
            clientFluid = getStoredFluid();
            clientMemberCount = memberCount;
            clientCapacityBelowMb = capacityBelowMb;
            clientLayerCapacityMb = layerCapacityMb;
        }
        // Loaded layout is provisional; the next server tick requests a rebuild to confirm it.
        needsForm = true;
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // Carries the layout plus the master's fluid, so non-master members, which hold none
        // themselves, still send the cluster's contents to clients.
        net.minecraft.nbt.CompoundTag tag = super.getUpdateTag(registries);
        tag.putLong("MasterPos", masterPos.asLong());
        tag.putInt("MemberCount", memberCount);
        tag.putBoolean("StructureValid", structureValid);
        tag.putInt("CapacityBelow", capacityBelowMb);
        tag.putInt("LayerCapacity", layerCapacityMb);
        BasicFluidTankBlockEntity master = resolveMaster();
        net.neoforged.neoforge.fluids.FluidStack fluid = master != null ? master.getStoredFluid() : getStoredFluid();
        if (!fluid.isEmpty()) {
            net.minecraft.resources.RegistryOps<net.minecraft.nbt.Tag> ops = net.minecraft.resources.RegistryOps.create(
                    net.minecraft.nbt.NbtOps.INSTANCE, registries);
            tag.put("Fluid",
                    net.neoforged.neoforge.fluids.FluidStack.CODEC.encodeStart(ops, fluid)
                            .getOrThrow());
        } else {
            // Leaves no Fluid key when empty, so applyClientSync reads an empty stack.
            tag.remove("Fluid");
        }
        return tag;
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        super.handleUpdateTag(input);
        applyClientSync(input);
    }

    @Nullable
    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so block updates carry the same data as the
        // initial chunk sync.
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(net.minecraft.network.Connection connection, ValueInput input) {
        super.onDataPacket(connection, input);
        applyClientSync(input);
    }

    private void applyClientSync(ValueInput input) {
        // Only layout fields and client mirrors are updated, and the local handler is left alone.
        // Validity defaults to true here, unlike loadAdditional, which derives it from the member
        // count.
        this.masterPos = BlockPos.of(input.getLongOr("MasterPos", worldPosition.asLong()));
        this.memberCount = Math.max(1, input.getIntOr("MemberCount", 1));
        this.clientMemberCount = memberCount;
        this.structureValid = input.getBooleanOr("StructureValid", true);
        this.capacityBelowMb = Math.max(0, input.getIntOr("CapacityBelow", 0));
        this.layerCapacityMb = Math.max(capacityPerBlock(), input.getIntOr("LayerCapacity", capacityPerBlock()));
        this.clientCapacityBelowMb = capacityBelowMb;
        this.clientLayerCapacityMb = layerCapacityMb;
        this.clientFluid = input.read("Fluid",
                net.neoforged.neoforge.fluids.FluidStack.CODEC).orElse(net.neoforged.neoforge.fluids.FluidStack.EMPTY);
    }
}
