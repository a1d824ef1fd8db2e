/*
 * Wraps a JSONObject; EventBus delivers by class, so subscribers to this type do not receive
 * JsonHolder posts.
 */
package app.cache.result;

import org.json.JSONObject;

/**
 * EventBus payload carrying a JSON object (remote config for the Me tab).
 */
public class JsonPayload {
    public JSONObject json;

    public JsonPayload(JSONObject json) {
        this.json = json;
    }
}
