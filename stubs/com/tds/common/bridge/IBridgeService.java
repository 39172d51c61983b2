// Stand-in for the engine bridge's marker for services the engine may call.
package com.tds.common.bridge;

public interface IBridgeService {
}
