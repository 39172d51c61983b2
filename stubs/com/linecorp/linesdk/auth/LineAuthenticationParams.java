// Stand-in for the Line login SDK's request parameters (the scopes asked for); c_2 is its builder.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.k_2;

import java.util.List;

public class LineAuthenticationParams {

    public final List<k_2> scopes;

    LineAuthenticationParams(List<k_2> scopes) {
        this.scopes = scopes;
    }

    public static class c_2 {
        private List<k_2> scopes;

        /** Sets the scopes. */
        public c_2 e(List<k_2> scopes) {
            this.scopes = scopes;
            return this;
        }

        /** Builds the parameters. */
        public LineAuthenticationParams d() {
            return new LineAuthenticationParams(scopes);
        }
    }
}
