// Stand-in for the REST proxy's converter (value -> request body, response body -> value) and its factory.
package f.f.b.i;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface e_2<F, T> {
    T convert(F value) throws IOException;

    /** Makes converters per type; null means "not handled". */
    abstract class a {
        public e_2<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                               Annotation[] methodAnnotations, n_2 retrofit) {
            return null;
        }

        public e_2<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, n_2 retrofit) {
            return null;
        }
    }
}
