/*
 * Firebase section of XDConfig.json; enableTrack is false unless set.
 */
package com.xd.intl.common.entities;

public class FirebaseConfig {
    public boolean enableTrack;
}
