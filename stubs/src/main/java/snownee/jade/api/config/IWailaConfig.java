// Stand-in for snownee.jade.api.config.IWailaConfig (outside code not served here): only what the mod calls.
package snownee.jade.api.config;

import snownee.jade.impl.config.WailaConfig;

public interface IWailaConfig {
    static IWailaConfig get() {
        return WailaConfig.INSTANCE;
    }

    IConfigOverlay overlay();

    interface IConfigOverlay {
        IconMode getIconMode();
    }

    enum IconMode {
        TOP,
        INLINE
    }
}
