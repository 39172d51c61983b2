package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import f.f.b.g.d0;
import f.f.b.g.x;
import f.f.b.i.e_2;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes a request body as UTF-8 JSON with the given adapter and the Gson's writer settings.
 */
final class GsonRequestBodyConverter<T> implements e_2<T, d0> {
    private static final x MEDIA_TYPE = x.d("application/json; charset=UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public d0 convert(T value) throws IOException {
        StringWriter out = new StringWriter();
        JsonWriter writer = gson.newJsonWriter(out);
        adapter.write(writer, value);
        writer.close();
        return d0.e(MEDIA_TYPE, out.toString());
    }
}
