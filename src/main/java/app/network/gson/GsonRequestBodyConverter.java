package app.network.gson;

import app.StringDecoder;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import e.a0;
import e.v;

import f.c_2;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class GsonRequestBodyConverter<T> implements Converter<T, a0> {
    public static final v MEDIA_TYPE = v.c(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public static final Charset CHARSET = Charset.forName(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> typeAdapter) {
        this.gson = gson;
        this.adapter = typeAdapter;
    }

    @Override
    public a0 convert(T t) throws IOException {
        c_2 buffer = new c_2();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(buffer.E(), CHARSET);
        JsonWriter jsonWriter = gson.newJsonWriter(outputStreamWriter);
        adapter.write(jsonWriter, t);
        jsonWriter.close();
        return a0.d(MEDIA_TYPE, buffer.G());
    }
}
