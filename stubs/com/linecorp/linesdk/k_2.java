// Stand-in for the Line login SDK's permission scope; c is the profile scope.
package com.linecorp.linesdk;

public class k_2 {
    public static final k_2 c = new k_2("profile");

    public final String code;

    public k_2(String code) {
        this.code = code;
    }
}
