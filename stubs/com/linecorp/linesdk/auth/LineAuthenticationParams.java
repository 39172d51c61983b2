// Stand-in for the Line login SDK's request parameters (the scopes asked for); c_2 is its builder. The stand-in's
// login screen reads no scope, so none is kept.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.k_2;

import java.util.List;

public class LineAuthenticationParams {

    public static class c_2 {
        /** Sets the scopes. */
        public c_2 e(List<k_2> scopes) {
            return this;
        }

        /** Builds the parameters. */
        public LineAuthenticationParams d() {
            return new LineAuthenticationParams();
        }
    }
}
