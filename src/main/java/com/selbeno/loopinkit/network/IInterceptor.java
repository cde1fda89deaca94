package com.selbeno.loopinkit.network;

import java.util.Map;

/**
 * One handler of ProtocolInterceptor: says which protocols it takes and handles them.
 */
public interface IInterceptor {
    boolean concern(String protocolName, String protocolPath);

    void handle(String protocolPath, Map<String, String> params);
}
