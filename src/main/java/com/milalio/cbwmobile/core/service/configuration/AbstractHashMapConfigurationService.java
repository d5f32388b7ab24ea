/*
 * Holds configuration values in a string-keyed HashMap and serves them through typed getters,
 * while also listening to framework lifecycle events. Every typed getter goes through get, which
 * resolves a dotted key such as a.b.c by walking nested HashMaps in getRecursive, and returns null
 * with a log line when a step is missing. setFramework must be called for the lifecycle hooks to
 * fire: it subscribes this object to Start, Pause, Resume and Stop, and handleEvent routes each
 * one to an abstract hook that subclasses implement. Events this service dispatches go through its
 * own EventDispatcher, separate from the framework's.
 */
package com.milalio.cbwmobile.core.service.configuration;

import android.util.Log;

import com.milalio.cbwmobile.core.AbstractFramework;
import com.milalio.cbwmobile.core.AbstractService;
import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.IFramework;

import java.util.HashMap;

abstract public class AbstractHashMapConfigurationService extends AbstractService implements IConfigurationService, IEventListener {

    /**
     * Separator that splits a key into nested map lookups; get treats any key containing it as a
     * path.
     */
    public static final String KEY_DELIMETER = ".";
	private static final String TAG = "AbsHashMapConfigSrv";
	EventDispatcher eventDispatcher = new EventDispatcher();
    HashMap<String, Object> data = new HashMap<String, Object>();

    public AbstractHashMapConfigurationService(String name) {
		super(name, "SERVICE_CONFIGURATION");
	}

    // IConfigurationService Implemented
    @Override
    public void setConfiguration(Object data) {
        // The cast throws ClassCastException for any non-null value that is not a HashMap; the
        // given map replaces the whole tree rather than merging into it.
        this.data = (HashMap<String, Object>) data;
    }

    @Override
    public void set(String key, Object value) {
        // Stores the key verbatim at the top level without splitting it, though get reads any key
        // containing the delimiter back as a nested path.
        this.data.put(key, value);
    }


    @Override
    public Object get(String key) {
        Object retObj = null;

        // A key with a delimiter is a path: for example db.port looks up db in the root map, then
        // port inside it.
        if(key.indexOf(KEY_DELIMETER) > -1)
        {
            retObj = getRecursive(this.data, key);
        }

        else
        {

            retObj = this.data.get(key);

            if( retObj == null)
            {
                Log.w(TAG,"No value stored in configuration for Key " + key);
            }
        }

        return retObj;
    }

    @Override
    public String getString(String key) {
        String retString = null;

        Object ob = get(key);
        // Values of any other type, including numbers, give null rather than being converted.
        if(ob instanceof String)
        {
            retString = (String) ob;
        }

        return retString;
    }

    @Override
    public Integer getInteger(String key) {
        Integer retInteger = null;

        Object ob = get(key);
        if(ob instanceof Integer)
        {
            retInteger = (Integer) ob;
        }

        return retInteger;
    }

    @Override
    public Float getFloat(String key) {
        Float retFloat = null;

        Object ob = get(key);
        if(ob instanceof Float)
        {
            retFloat = (Float) ob;
        }

        return  retFloat;
    }

    @Override
    public Boolean getBoolean(String key) {
        Boolean retBool = null;

        Object ob = get(key);
        if(ob instanceof Boolean)
        {
            retBool = (Boolean) ob;
        }

        else if(ob instanceof String)
        {
            if(((String)ob).equalsIgnoreCase("true"))
            {
                retBool = true;
            }

            else
            {
                retBool = false;
            }
        }

        return retBool;
    }

    @Override
    public HashMap<String, Object> getHashMap(String key) {
        HashMap<String, Object> retMap = null;

        Object ob = get(key);
        if(ob instanceof HashMap)
        {
            retMap = (HashMap<String, Object>) ob;
        }

        return retMap;
    }

    @Override
    public boolean isTrue(String key) {
        boolean retBool = false;

        // Null from getBoolean, meaning missing or not boolean-like, counts as false.
        Boolean val = getBoolean(key);
        if(val instanceof Boolean)
        {
            retBool = val;
        }

        return retBool;
    }

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setFramework(IFramework framework) {
		// The cast requires an AbstractFramework; these four registrations are what make
		// handleEvent receive lifecycle events.
		AbstractFramework fw = (AbstractFramework) framework;
		fw.addEventListener("Start", this);
		fw.addEventListener("Pause", this);
		fw.addEventListener("Resume", this);
		fw.addEventListener("Stop", this);
	}
	
	/**
	 * Reaches only listeners added through this service's own addEventListener methods.
	 */
	@Override
	public void dispatchEvent(IEvent event) {
		eventDispatcher.dispatchEvent(event);
	}
	
	@Override
	public void dispatchEvent(IEvent event, boolean onMainThread) {
		eventDispatcher.dispatchEvent(event, onMainThread);
	}

	@Override
	public void addEventListener(String eventName, IEventListener listener) {
		eventDispatcher.addEventListener(eventName, listener);
	}

	@Override
	public void addEventListener(String eventName, IEventListener listener,
			int priority) {
		eventDispatcher.addEventListener(eventName, listener, priority);	
		
	}

	@Override
	public void removeEventListener(String eventName, IEventListener listener) {
		eventDispatcher.removeEventListener(eventName, listener);
	}

	@Override
	public void handleEvent(IEvent event) {
		
		String name = event.getName();
		int eventCode;

		// Maps the event name to a code first; any other name gets -1 and passes through the
		// second switch without a call.
		switch (name) {
		case "Start":
			eventCode = 0;
			break;
		case "Resume":
			eventCode = 1;
			break;
		case "Pause":
			eventCode = 2;
			break;
		case "Stop":
			eventCode = 3;
			break;
		default:
			eventCode = -1; // Unhandled Switch Case
		}

		switch (eventCode) {
		case 0:
			onFrameworkStart(event);
			break;
		case 1:
			onFrameworkResume(event);
			break;
		case 2:
			onFrameworkPause(event);
			break;
		case 3:
			onFrameworkStop(event);
			break;
		}
		
	}

	protected abstract void onFrameworkStart(IEvent event);

	protected abstract void onFrameworkResume(IEvent event);

	protected abstract void onFrameworkPause(IEvent event);

	protected abstract void onFrameworkStop(IEvent event);
	
	/**
	 * Consumes one segment per call: for app.ui.theme it reads app, recurses with ui.theme into
	 * that map, then reads theme. A missing segment logs a warning and a non-HashMap intermediate
	 * logs an error; both return null.
	 */
	protected Object getRecursive(HashMap<String, Object> theMap, String theKey)
    {
        Object retObj = null;

        int index = theKey.indexOf(KEY_DELIMETER);

        if(index > -1)
        {
            String key = theKey.substring(0, index);
            String remains = theKey.substring(index+1);

            Object proposedMap = theMap.get(key);
            if( proposedMap == null)
            {
                Log.w(TAG,"No value stored in configuration for Recursive Key " + theKey);
            }

            else
            {
                if(proposedMap instanceof HashMap)
                {
                    retObj = getRecursive( (HashMap<String, Object>) proposedMap, remains);

                }

                else
                {
                    Log.e(TAG,"Could not recursively get value of non HashMap object. Key = " + theKey);
                }
            }
        }

        else  // No Recursion Required
        {
            retObj = theMap.get(theKey);

            if( retObj == null)
            {
                Log.w(TAG,"No value stored in configuration for Recursive Key " + theKey);
            }
            
        }

        return retObj;
    }
	public String getRole() {
		return "SERVICE_CONFIGURATION";
	}
}
