// Stand-in for the REST proxy's stream call adapter: service methods answer an rx.Observable that runs the call when subscribed.
package f.f.b.i.q.a;

import java.io.IOException;

import rx.Observable;
import f.f.b.e.a;
import f.f.b.i.e_2;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Subscriber;

public final class h_2 {
    private final a errorHandler;

    private h_2(a errorHandler) {
        this.errorHandler = errorHandler;
    }

    public static h_2 e(a errorHandler) {
        return new h_2(errorHandler);
    }

    /**
     * Executes the request on the subscribing thread and emits the converted body once. Every error
     * goes to the error handler, then to the subscriber.
     */
    public <T> Observable<T> adapt(final OkHttpClient client, final Request request, final e_2<ResponseBody, T> converter) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                T value;
                try {
                    Response response = client.newCall(request).execute();
                    // The body is converted even for a non-2xx answer, so a server error envelope
                    // becomes the converter's error; otherwise the HTTP status is the error.
                    value = converter.convert(response.body());
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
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
}
