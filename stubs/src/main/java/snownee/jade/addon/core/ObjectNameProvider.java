// Stand-in for snownee.jade.addon.core.ObjectNameProvider (outside code not served here): only what the mod calls.
package snownee.jade.addon.core;

import net.minecraft.network.chat.Component;
import snownee.jade.api.ITooltip;
import snownee.jade.api.JadeIds;
import snownee.jade.api.theme.IThemeHelper;

public final class ObjectNameProvider {
    private ObjectNameProvider() {
    }

    public static final class ForEntity {
        private ForEntity() {
        }

        public static void addName(ITooltip tooltip, Component name) {
            tooltip.add(0, IThemeHelper.get().title(name), JadeIds.CORE_OBJECT_NAME);
        }
    }
}
