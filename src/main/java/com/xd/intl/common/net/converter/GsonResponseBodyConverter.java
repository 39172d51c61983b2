/*
 * Turns a response body into T by reading the whole body as a JsonObject and running every
 * interceptor on it in list order. It then converts the "data" member with the type adapter, or
 * the whole object when there is no "data". An interceptor that throws stops the conversion, and
 * the body is closed in every case.
 */
package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import okhttp3.ResponseBody;
import retrofit2.Converter;

import java.io.IOException;
import java.util.List;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final List<RespInterceptor> interceptorList;

   GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, List<RespInterceptor> interceptors) {
        this.gson = gson;
        this.adapter = adapter;
        this.interceptorList = interceptors;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = this.gson.newJsonReader(value.charStream());
        try {
            // The full document is read before any interceptor runs, so a body whose top level is
            // not an object fails here.
            final JsonObject object = gson.fromJson(jsonReader, JsonObject.class);
            for (RespInterceptor interceptor : interceptorList) {
                interceptor.invoke(object);
            }

            T result;
            // A present "data" is always used. For example, {"code":200,"data":{"id":1}} gives a T
            // built from {"id":1}.
            if (object.has("data")) {
                result = adapter.fromJsonTree(object.get("data"));
            } else {
                result = adapter.fromJsonTree(object);
            }
            // Once the object has been read, the reader must be at the end of the input; any
            // trailing content is rejected.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
