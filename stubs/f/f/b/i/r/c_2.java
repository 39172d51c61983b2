// Stand-in for the REST proxy's String converter: the response body as text.
package f.f.b.i.r;

import java.io.IOException;

import f.f.b.i.e_2;
import okhttp3.ResponseBody;

public final class c_2 implements e_2<ResponseBody, String> {
    @Override
    public String convert(ResponseBody value) throws IOException {
        return value.string();
    }
}
