/*
 * One shared list records open activities in the order they were added. finishActivity removes an
 * entry and finishes the activity if needed, and the bulk methods build on it. Callers must call
 * removeActivity as screens close, since nothing here drops finished activities on its own.
 */
package app.sdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the SDK's open screens (CommonActivity adds and removes itself), so that a flow can
 * close the screens it opened.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        // Adding the same activity twice keeps a single entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            // An activity that is already finishing is not finished again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Closes every screen on the stack but the given one.
     */
    public void finishAllActivitiesExcept(Activity activity) {
        // Iterates over a copy, because finishActivity removes entries from the live list and
        // would otherwise break the loop.
        for (Activity open : new ArrayList<>(activities)) {
            if (open != activity) {
                finishActivity(open);
            }
        }
    }

    /**
     * Hands back to the game once a flow is done: closes the other screens on the stack and then
     * the given one.
     */
    public void finishOthers(Activity activity) {
        finishAllActivitiesExcept(activity);
        finishActivity(activity);
    }
}
