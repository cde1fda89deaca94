package com.selbeno.loopinkit.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Protocol interceptors
 */

public class ProtocolInterceptor {
    /**
     * Order matters: handle gives a protocol to the first interceptor that accepts it.
     */
    protected List<IInterceptor> iInterceptors = new ArrayList<>();
    /**
     * Add interceptors
     * @param iInterceptor interceptor obj
     * @return index of the added interceptor
     */
    public int add(IInterceptor iInterceptor){
        // indexOf returns the first match, so an interceptor added twice reports its earlier
        // index.
        iInterceptors.add(iInterceptor);
        return iInterceptors.indexOf(iInterceptor);
    }
    public void remove(int index){
        // An index at or past the end is ignored, and removing shifts the later indexes down by
        // one.
        if (index < iInterceptors.size()){
            iInterceptors.remove(index);
        }
    }
    /**
     * protocol handle
     * @param protocol protocol
     * @return true if an interceptor handled it
     */
    public boolean handle(String protocol){
        boolean isAllow = false;
        //Get protocol name
        String protocolName = getProtocol(protocol);
        //Get protocol path
        String protocolPath = getPath(protocol);
        Log.i("ProtocolInterceptor", "interceptor: " + protocolName + "," + protocolPath);
        for (int i=0;i<iInterceptors.size();i++){
            // Only the first interceptor whose concern returns true handles the protocol; later
            // ones are skipped.
            if (iInterceptors.get(i).concern(protocolName,protocolPath)){
                //Analysis of parameters
                Map<String, String> params = getUrlParams(protocol);
                iInterceptors.get(i).handle(protocolPath, params);
                isAllow = true;
                break;
            }
        }
        return isAllow;
    }
    //Get protocol name
    private String getProtocol(String protocol){
        return protocol.split(":")[0];
    }
    //Get protocol path
    private String getPath(String protocol){
        String[] flag = protocol.split("//");
        // A bare scheme such as "game:open?a=1" has no "//"; its path follows the ':'.
        String[] path = (flag.length > 1 ? flag[1] : protocol.substring(protocol.indexOf(':') + 1)).split("[?]");
        return path[0];
    }

    /**
     * Analysis of parameters
     * @param url
     * @return map of the query parameters
     */
    public Map<String, String> getUrlParams(String url) {
        Map<String, String> map = new HashMap<>();
        if (url == null || "".equals(url)){
            return map;
        }
        // Only the part between the first and a second '?' is parsed.
        String[] baseUrl = url.split("[?]");
        // no query part, nothing to parse
        if (baseUrl.length < 2){
            return map;
        }
        String params = baseUrl[1];
        String[] urlArray = params.split("&");
        for (int i=0;i<urlArray.length;i++){
            // Pairs without exactly one '=' are dropped and values are not URL-decoded. Example:
            // "a=1&b&c=2=3" gives {a=1}; a repeated key keeps its last value.
            String[] array = urlArray[i].split("=");
            if (array.length == 2){
                map.put(array[0], array[1]);
            }
        }
        return map;
    }

}
