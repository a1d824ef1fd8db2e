/*
 * Holds an activity and two strings for one EventBus post; the constructor fills all three public
 * fields.
 */
package app.api.param;

import android.app.Activity;

/**
 * EventBus payload: a request made from an activity, with its two strings.
 */
public class ActivityRequest {
    public Activity activity;
    public String name;
    public String path;

    public ActivityRequest(Activity activity, String name, String path) {
        this.activity = activity;
        this.name = name;
        this.path = path;
    }
}
