// Stand-in for the cloud storage SDK's stored object: only its id.
package cn.leancloud;

public class LCObject {
    protected String objectId;

    public String getObjectId() {
        return objectId;
    }
}
