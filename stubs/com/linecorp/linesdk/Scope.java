// Stand-in for the Line login SDK's permission scope; PROFILE is the profile scope. The stand-in's login screen
// reads no scope, so a scope carries nothing.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope();
}
