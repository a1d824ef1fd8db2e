/*
 * Wraps a JSONObject; EventBus delivers by class, so subscribers to this type do not receive
 * JsonPayload posts.
 */
package app.cache.result;

import org.json.JSONObject;

/**
 * EventBus payload carrying a JSON object (home grid changes).
 */
public class JsonHolder {
    public JSONObject json;

    public JsonHolder(JSONObject json) {
        this.json = json;
    }
}
