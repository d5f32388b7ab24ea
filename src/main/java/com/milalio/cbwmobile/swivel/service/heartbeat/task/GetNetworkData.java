/*
 * Heartbeat task that asks the network service for JSON from a configured endpoint, tagging the
 * request with the data event name. When a DAO name is set and that DAO has a last-modified date,
 * the date in whole seconds is appended to the endpoint path. Its fields are normally filled by
 * setProperties from the map NetworkDataBuilder builds, and endpoint and networkService must be
 * set before run.
 */
package com.milalio.cbwmobile.swivel.service.heartbeat.task;

import android.text.TextUtils;

import com.milalio.cbwmobile.core.service.heartbeat.task.AbstractTimedHeartbeatTask;
import com.milalio.cbwmobile.core.service.network.INetworkService;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.core.service.persistent.dao.IEntityDAO;
import com.milalio.cbwmobile.swivel.service.configuration.ISetProperties;
import com.milalio.cbwmobile.swivel.service.network.SwivelNetworkRequest;

import java.util.Date;
import java.util.Map;

public class GetNetworkData extends AbstractTimedHeartbeatTask implements ISetProperties {

    protected String endpoint;
    protected String daoName;
    protected String dataEventName;
    protected INetworkService networkService;
    protected IPersistentService persistentService;

    public GetNetworkData(){
        // Starts with 30 * 1000 ms, that is 30 seconds, passed to the base class; setProperties
        // later calls setInterval with the configured value.
        super(30 * 1000L);
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getDataEventName() {
        return dataEventName;
    }

    public void setDataEventName(String dataEventName) {
        this.dataEventName = dataEventName;
    }

    public INetworkService getNetworkService() {
        return networkService;
    }

    public IPersistentService getPersistentService() {
        return persistentService;
    }

    public void setPersistentService(IPersistentService persistentService) {
        this.persistentService = persistentService;
    }

    public String getDaoName() {
        return daoName;
    }

    public void setDaoName(String daoName) {
        this.daoName = daoName;
    }

    public void setNetworkService(INetworkService networkService) {
        this.networkService = networkService;
    }

    @Override
    protected void run() {
        // A null endpoint throws NullPointerException here.
        String url = new String(endpoint);

        if (!TextUtils.isEmpty(daoName)) {
            // The object getDAO returns is cast to IEntityDAO, so the named DAO must implement it.
            IEntityDAO entityDAO = (IEntityDAO)persistentService.getDAO(daoName);
            Date lastModified = entityDAO.getLastModifiedDate();
            if (lastModified != null) {
                // Milliseconds are divided down to whole seconds. For example, a last-modified
                // time of 5500 ms turns endpoint "data" into "data/5".
                String lastModifiedTimestampSeconds = Long.valueOf(lastModified.getTime() / 1000).toString();
                url = new StringBuilder(endpoint).append("/").append(lastModifiedTimestampSeconds).toString();
            }
        }

        // The data event name becomes the request tag, so under SwivelNetworkService this run is
        // dropped while an earlier request with the same tag is still in flight.
        SwivelNetworkRequest request = new SwivelNetworkRequest(dataEventName, url);
        try {
            // Exceptions are printed and swallowed, so run never throws to its caller.
            networkService.jsonNetworkRequest(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setProperties(Map<String, Object> properties) {
        // Each key is read with a cast, and "interval" must be an Integer. A missing interval
        // throws NullPointerException on longValue, which NetworkDataBuilder catches before
        // skipping the task.
        setEndpoint((String)properties.get("endpoint"));
        setDaoName((String)properties.get("dao-name"));
        setDataEventName((String)properties.get("data-event-name"));
        setInterval(((Integer)properties.get("interval")).longValue());
        setRunOnStart((Boolean)properties.get("run-on-start"));
        setNetworkService((INetworkService)properties.get("network-service"));
        setPersistentService((IPersistentService)properties.get("persistent-service"));
    }
}
