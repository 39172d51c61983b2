// Stand-in for the engine bridge's result callback: receives one JSON string per call.
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
