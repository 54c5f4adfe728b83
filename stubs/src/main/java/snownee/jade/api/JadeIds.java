// Stand-in for snownee.jade.api.JadeIds (outside code not served here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

public final class JadeIds {
    public static final Identifier CORE_OBJECT_NAME = jade("core_object_name");
    public static final Identifier CORE_ROOT_ICON = jade("core_root_icon");
    public static final Identifier UNIVERSAL_ENERGY_STORAGE = jade("universal_energy_storage");
    public static final Identifier UNIVERSAL_ENERGY_STORAGE_DEFAULT = jade("universal_energy_storage_default");
    public static final Identifier UNIVERSAL_ENERGY_STORAGE_DETAILED = jade("universal_energy_storage_detailed");
    public static final Identifier UNIVERSAL_FLUID_STORAGE = jade("universal_fluid_storage");
    public static final Identifier UNIVERSAL_FLUID_STORAGE_DEFAULT = jade("universal_fluid_storage_default");
    public static final Identifier UNIVERSAL_FLUID_STORAGE_DETAILED = jade("universal_fluid_storage_detailed");
    public static final Identifier UNIVERSAL_ITEM_STORAGE = jade("universal_item_storage");
    public static final Identifier UNIVERSAL_ITEM_STORAGE_DEFAULT = jade("universal_item_storage_default");
    public static final Identifier UNIVERSAL_ITEM_STORAGE_DETAILED_AMOUNT = jade("universal_item_storage_detailed_amount");
    public static final Identifier UNIVERSAL_ITEM_STORAGE_NORMAL_AMOUNT = jade("universal_item_storage_normal_amount");
    public static final Identifier UNIVERSAL_ITEM_STORAGE_SHOW_NAME_AMOUNT = jade("universal_item_storage_show_name_amount");

    private JadeIds() {
    }

    private static Identifier jade(String path) {
        return Identifier.fromNamespaceAndPath("jade", path);
    }
}
