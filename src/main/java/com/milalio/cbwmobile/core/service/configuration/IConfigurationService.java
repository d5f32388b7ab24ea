/*
 * Contract for a key-value configuration store with raw get and set, typed getters returning boxed
 * values, and isTrue returning a primitive boolean.
 */
package com.milalio.cbwmobile.core.service.configuration;

import com.milalio.cbwmobile.core.IService;

import java.util.HashMap;

public interface IConfigurationService  extends IService {
    public void setConfiguration(Object data);
	public Object get(String key);
    public void set(String key, Object value);
    public String getString(String key);
    public Integer getInteger(String key);
    public Float getFloat(String key);
    public Boolean getBoolean(String key);
    public HashMap<String, Object> getHashMap(String key);
    public boolean isTrue(String key);

}
