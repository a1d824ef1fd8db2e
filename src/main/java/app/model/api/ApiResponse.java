/*
 * Holds a response's message text and its items as raw JSON objects.
 */
package app.model.api;

import java.util.List;

import org.json.JSONObject;

public class ApiResponse {
    public String message;
    public List<JSONObject> items;
}
