// Stand-in for the classroom SDK's activity manager: only the flag that marks a launch as a restart
// of the app from inside a room.
package com.zalnotra.ui.activity;

public class FinishActivityManager {
    private static final FinishActivityManager manager = new FinishActivityManager();
    private boolean isRestart;

    public static FinishActivityManager getManager() {
        return manager;
    }

    public boolean isRestart() {
        return isRestart;
    }

    public void setIsReStart(boolean isRestart) {
        this.isRestart = isRestart;
    }
}
