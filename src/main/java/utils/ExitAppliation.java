/*
 * Process-wide singleton that collects Activity references in the order addActivity receives them;
 * getInstance is synchronized so concurrent first calls share one instance.
 */
package utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that have been opened.
 */
public class ExitAppliation {

    private static ExitAppliation instance;
    private List<Activity> activityList = new LinkedList<Activity>();

    private ExitAppliation() {
    }

    public static synchronized ExitAppliation getInstance() {
        if (instance == null) {
            instance = new ExitAppliation();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
}
