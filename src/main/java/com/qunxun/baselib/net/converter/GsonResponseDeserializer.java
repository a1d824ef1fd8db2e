/*
 * Builds a BaseHttpResult from a JSON object by reading code and msg directly and handing data to
 * Gson, using the type argument taken from the requested type.
 */
package com.qunxun.baselib.net.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qunxun.baselib.net.BaseHttpResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads a {@link BaseHttpResult} envelope; its data is read as the envelope's type argument.
 */
public class GsonResponseDeserializer implements JsonDeserializer<BaseHttpResult<?>> {

    @Override
    public BaseHttpResult<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        BaseHttpResult<Object> result = new BaseHttpResult<>();
        if (object.has("code")) result.code = object.get("code").getAsInt();
        // A JSON null msg is skipped because getAsString on JsonNull throws; a missing code leaves
        // 0.
        if (object.has("msg") && !object.get("msg").isJsonNull()) result.msg = object.get("msg").getAsString();
        JsonElement data = object.get("data");
        if (data != null && !data.isJsonNull()) {
            // For BaseHttpResult<List<Item>>, data is read as List<Item>; a raw BaseHttpResult
            // gives Object, which Gson fills with its default maps, lists and primitives.
            Type dataType = typeOfT instanceof ParameterizedType
                    ? ((ParameterizedType) typeOfT).getActualTypeArguments()[0] : Object.class;
            result.data = context.deserialize(data, dataType);
        }
        return result;
    }
}
