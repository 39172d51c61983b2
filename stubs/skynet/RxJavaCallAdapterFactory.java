// Stand-in for the SDK maker's network library's stream call adapter, told of errors by an ErrorHandler: a service
// method answers an rx.Observable that runs the call when subscribed and emits the converted body once.
package skynet;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;

public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {
    private final ErrorHandler errorHandler;

    private RxJavaCallAdapterFactory(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public static RxJavaCallAdapterFactory create(ErrorHandler errorHandler) {
        return new RxJavaCallAdapterFactory(errorHandler);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
        final Converter<ResponseBody, Object> errorBodyConverter = retrofit.responseBodyConverter(bodyType, annotations);
        return new CallAdapter<Object, Observable<Object>>() {
            @Override
            public Type responseType() {
                return bodyType;
            }

            /** Executes the call on the subscribing thread; every error goes to the error handler, then to the subscriber. */
            @Override
            public Observable<Object> adapt(final Call<Object> call) {
                return Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        Object value;
                        try {
                            Response<Object> response = call.clone().execute();
                            if (!response.isSuccessful()) {
                                // A non-2xx body is converted too, so a server error envelope becomes the
                                // converter's error; otherwise the HTTP status is the error.
                                if (response.errorBody() != null) {
                                    errorBodyConverter.convert(response.errorBody());
                                }
                                throw new IOException("HTTP " + response.code() + " " + response.message());
                            }
                            value = response.body();
                        } catch (Throwable t) {
                            errorHandler.error(t);
                            subscriber.onError(t);
                            return;
                        }
                        subscriber.onNext(value);
                        subscriber.onCompleted();
                    }
                });
            }
        };
    }
}
