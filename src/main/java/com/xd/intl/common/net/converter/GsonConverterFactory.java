/*
 * Retrofit converter factory that serialises request bodies with Gson and builds
 * GsonResponseBodyConverter for responses. It hands its interceptor list to each converter so
 * every response is checked before its "data" is converted. A plain String response skips Gson and
 * the interceptors and goes through the scalars converter instead.
 */
package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class GsonConverterFactory extends Converter.Factory {

    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    /**
     * The list is stored and passed on by reference. Later changes to it are therefore seen by
     * every response converter this factory creates, including ones already made.
     */
    public static GsonConverterFactory create(Gson gson, List<RespInterceptor> interceptorList) {
        if (gson == null) throw new NullPointerException("gson == null");
        if (interceptorList == null) throw new NullPointerException("interceptors == null");
        return new GsonConverterFactory(gson, interceptorList);
    }

    private final Gson gson;
    private final List<RespInterceptor> interceptorList;

    /**
     * With this constructor the list is empty, so responses are still unwrapped from "data" but
     * never checked.
     */
    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
        this.interceptorList = new ArrayList<>();
    }

    private GsonConverterFactory(Gson gson, List<RespInterceptor> interceptors) {
        this.gson = gson;
        this.interceptorList = interceptors;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Only exactly String.class takes this route, returning the raw body text with no "data"
        // unwrapping and no error check.
        if (type.equals(String.class)) {
            return ScalarsConverterFactory.create().responseBodyConverter(type, annotations, retrofit);
        }
        // The adapter is for the declared return type, and GsonResponseBodyConverter applies it to
        // the "data" member rather than to the whole envelope.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter,interceptorList);
    }
}
