/*
 * Service role that sends requests; the JSON variant may throw checked exceptions.
 */
package com.milalio.cbwmobile.core.service.network;

import com.milalio.cbwmobile.core.IService;

public interface INetworkService extends IService {
    void networkRequest(INetworkRequest request);
    void jsonNetworkRequest(INetworkRequest request) throws Exception;
}
