// Stand-in for the REST proxy's String converter: the response body as text.
package f.f.b.i.r;

import java.io.IOException;

import f.f.b.g.f0;
import f.f.b.i.e_2;

public final class c_2 implements e_2<f0, String> {
    @Override
    public String convert(f0 value) throws IOException {
        return value.real.string();
    }
}
