package com.xd.TLCBT;

public class OBBData {
    /**
     * Expected expansion files for this build; the one main entry's version string matches
     * VERSION_CODE 1350 in BuildConfig.
     */
    public static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    "1350", // the version of the APK that the file was uploaded against
                    972952276L // the length of the file in bytes
            )
    };

    public static final String AppType = "";

    public static class XAPKFile {
        public final boolean mIsMain;
        public final String mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, String fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
}
