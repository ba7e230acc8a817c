// Stand-in for the share and statistics plug-ins: records the context and plug-in types it is
// given and whether it was pre-initialised and initialised. No plug-in service is contacted.
package com.zalnotra.plusfunction;

import android.content.Context;

public class TKPluginsManager {
    private static final TKPluginsManager instance = new TKPluginsManager();
    private Context context;
    private int shareType;
    private int statisticsType;
    private boolean preInitialized;
    private boolean initialized;

    public static TKPluginsManager getInstance() {
        return instance;
    }

    public TKPluginsManager setContext(Context context) {
        this.context = context;
        return this;
    }

    public TKPluginsManager setPluginShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public TKPluginsManager setPluginStatisticsType(int statisticsType) {
        this.statisticsType = statisticsType;
        return this;
    }

    public void preInit() {
        preInitialized = context != null;
    }

    public void init() {
        initialized = preInitialized && context != null;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
