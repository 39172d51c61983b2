// Stand-in for the Line login SDK's permission scope; c is the profile scope. The stand-in's login screen reads no
// scope, so a scope carries nothing.
package com.linecorp.linesdk;

public class k_2 {
    public static final k_2 c = new k_2();
}
