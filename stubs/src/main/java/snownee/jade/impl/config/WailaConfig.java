// Stand-in for Jade's config (outside code not served here): plain, records what plugins give it.
package snownee.jade.impl.config;

import snownee.jade.api.config.IWailaConfig;

public final class WailaConfig implements IWailaConfig, IWailaConfig.IConfigOverlay {
    public static final WailaConfig INSTANCE = new WailaConfig();

    private IconMode iconMode = IconMode.TOP;

    @Override
    public IConfigOverlay overlay() {
        return this;
    }

    @Override
    public IconMode getIconMode() {
        return iconMode;
    }

    public void setIconMode(IconMode mode) {
        iconMode = mode;
    }
}
