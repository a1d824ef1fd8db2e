package app.network.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import e.c0;

import retrofit2.Converter;

import java.io.IOException;

/**
 * Converter 实现：将响应体解析为对象
 */
public final class GsonResponseBodyConverter<T> implements Converter<c0, T> {
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> typeAdapter) {
        this.gson = gson;
        this.adapter = typeAdapter;
    }

    @Override
    public T convert(c0 responseBody) throws IOException {
        JsonReader jsonReader = this.gson.newJsonReader(responseBody.f());
        try {
            return this.adapter.read(jsonReader);
        } finally {
            responseBody.close();
        }
    }
}
