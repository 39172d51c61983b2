/*
 * Retrofit request-body converter: the adapter writes the value through a writer made by the given
 * Gson, and the text becomes a UTF-8 JSON body.
 */
package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import retrofit2.Converter;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes a request body as UTF-8 JSON with the given adapter and the Gson's writer settings.
 */
final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        StringWriter out = new StringWriter();
        // newJsonWriter applies the Gson instance's settings, such as null serialisation and HTML
        // escaping.
        JsonWriter writer = gson.newJsonWriter(out);
        adapter.write(writer, value);
        // Closed before the text is read, so everything written is in the buffer.
        writer.close();
        // The media type's charset makes the string encode as UTF-8.
        return RequestBody.create(MEDIA_TYPE, out.toString());
    }
}
