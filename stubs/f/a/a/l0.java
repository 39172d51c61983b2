// Stand-in for the install-tracking SDK's log level.
package f.a.a;

public enum l0 {
    VERBOSE
}
