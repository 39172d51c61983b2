// Stand-in for the Line login SDK's credential; a() gives the access token, whose d() is its value.
package com.linecorp.linesdk;

public class LineCredential {

    public static class Token {
        private final String value;

        public Token(String value) {
            this.value = value;
        }

        public String d() {
            return value;
        }
    }

    private final Token accessToken;

    public LineCredential(Token accessToken) {
        this.accessToken = accessToken;
    }

    public Token a() {
        return accessToken;
    }
}
