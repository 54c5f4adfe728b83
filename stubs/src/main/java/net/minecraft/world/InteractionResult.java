// Stand-in for net.minecraft.world.InteractionResult (outside code not served here): only what the mod calls.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new Kind("SUCCESS", true);
    InteractionResult CONSUME = new Kind("CONSUME", true);
    InteractionResult FAIL = new Kind("FAIL", false);
    InteractionResult PASS = new Kind("PASS", false);
    /** Answer of Block.useItemOn meaning "not handled with the item: try useWithoutItem". */
    InteractionResult TRY_WITH_EMPTY_HAND = new Kind("TRY_WITH_EMPTY_HAND", false);

    boolean consumesAction();

    record Kind(String name, boolean consumesAction) implements InteractionResult {
        @Override
        public String toString() {
            return name;
        }
    }
}
