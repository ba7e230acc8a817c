package com.talmeno.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts app screens with their parameters.
 */
public class IntentUtil {

    private static final IntentUtil instance = new IntentUtil();

    private IntentUtil() {
    }

    public static IntentUtil getInstance() {
        return instance;
    }

    /**
     * Starts cls from activity. flags are added to the intent (0 for none). A non-null map is
     * passed as one Serializable extra named "map" (a HashMap copy), which the started screen
     * reads with getSerializableExtra("map"). When isFinish is true the calling activity finishes.
     */
    public void intentMainToMoudle(Activity activity, Class<?> cls, int flags, Map<String, Object> map, boolean isFinish) {
        Intent intent = new Intent(activity, cls);
        intent.addFlags(flags);
        if (map != null) {
            intent.putExtra("map", new HashMap<>(map));
        }
        activity.startActivity(intent);
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
