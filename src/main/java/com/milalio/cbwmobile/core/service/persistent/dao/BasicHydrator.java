package com.milalio.cbwmobile.core.service.persistent.dao;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BasicHydrator implements IHydrator {
    /**
     * The Z pattern expects an offset like +0000, so a trailing literal Z does not match.
     */
    public final String DATE_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /** The ISO zone pattern, which also reads a trailing literal Z as UTC. */
    public final String DATE_FORMAT_ISO = "yyyy-MM-dd'T'HH:mm:ss.SSSX";
    public final String DATE_FORMAT_2 = "yyyy-MM-dd";
    public final String DATE_FORMAT_3 = "MMMM d, yyyy HH:mm:ss";
    public final String DATE_FORMAT_SQL = "yyyy-MM-dd HH:mm:ss";
    private static final String TAG = "AbstractEntityDAO";

    /**
     * Hydrate an Entity with data from a hash map and a mapping of entity fields to data keys
     *
     * @param entity      The entity to hydrate
     * @param mapping     Maps entity fields (mapping.keys) to data keys (mapping.values)
     * @param data        The map of data to inject
     */
    public void hydrate(Object entity, Map<String, String> mapping, Map<String, Object> data) throws Exception {
        Class entityClass = entity.getClass();

        Set<String> mappingKeys = mapping.keySet();
        List<Field> fields = new LinkedList<Field>();
        this.getAllFields(fields, entityClass);
        // Each key is both looked up in the data by its mapped name and used to find the field.
        for (String key : mappingKeys) {
            try {
                String dataKey = mapping.get(key);
                // A missing key yields null, which becomes "" for String fields and an exception
                // for Date, Integer and Float fields.
                Object value = data.get(dataKey);
                this.setField(entityClass, entity, key, value);
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "Could not set field " + key, e);
            }
        }
    }

    /**
     * Hydrate an Entity with data from a JSONObject and a mapping of entity fields to data keys
     *
     * @param entity      The entity to hydrate
     * @param mapping     Maps entity fields (mapping.keys) to data keys (mapping.values)
     * @param data        The JSONObject containing the data to inject
     * @throws Exception
     */
    public void hydrate(Object entity, Map<String, String> mapping, JSONObject data) throws Exception {
        Class entityClass = entity.getClass();

        Set<String> mappingKeys = mapping.keySet();
        for (String key : mappingKeys) {
            try {
                String dataKey = mapping.get(key);
                // JSONObject.get throws JSONException for a missing key; it is not caught here, so
                // hydration stops at the first missing key.
                Object value = data.get(dataKey);
                this.setField(entityClass, entity, key, value);
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "Could not set field " + key, e);
            }
        }
    }

    /**
     * Apply the value to an entity's specific field - Cycles through the entity Object fields until a matching field key is found, and then attempts to set the entity's value
     * with a typecast if necessary.
     *
     * @param entityClass The class of the entity
     * @param entity      The instance of the entity
     * @param key         The key mapping for the field
     * @param value       The value to apply
     * @throws Exception
     */
    public void setField(Class entityClass, Object entity, String key, Object value) throws Exception {
        List<Field> fields = new LinkedList<Field>();
        this.getAllFields(fields, entityClass);
        ListIterator<Field> li = fields.listIterator();
        Field f = null;
        while (li.hasNext()) {
            f = li.next();
            // The match ignores case, and the first match wins, so subclass fields shadow
            // superclass ones.
            if (f.getName().equalsIgnoreCase(key)) {
                break;
            }
            f = null;
        }

        // An unknown key is logged and skipped, so the NoSuchFieldException handlers in hydrate
        // are never reached from here.
        if (f == null) {
            Log.e(TAG, "Could not find field " + key + " in " + entityClass.toString());
            return;
        }

        Class fieldClass = f.getType();
        f.setAccessible(true);

        // Only String, Date, Integer and Float fields are set; primitive int or float fields and
        // other types are left unchanged silently.
        if (fieldClass.equals(String.class)) {
            try {
                f.set(entity, this.convertToString(value));
            } catch (Exception e) {
                Log.e(TAG, "Cannot convert data to a string (" + value + ")", e);
                throw new Exception("Could not set data for field " + key + " and value " + value, e);
            }
        } else if (fieldClass.equals(Date.class)) {
            try {
                f.set(entity, this.convertToDate(value));
            } catch (Exception e) {
                Log.e(TAG, "Cannot convert data to a date (" + value + ")", e);
                throw new Exception("Could not set data for field " + key + " and value " + value, e);
            }
        } else if (fieldClass.equals(Integer.class)) {
            try {
                f.set(entity, this.convertToInteger(value));
            } catch (Exception e) {
                Log.e(TAG, "Cannot convert data to a integer (" + value + ")", e);
                throw new Exception("Could not set data for field " + key + " and value " + value, e);
            }
        } else if (fieldClass.equals(Float.class)) {
            try {
                f.set(entity, this.convertToFloat(value));
            } catch (Exception e) {
                Log.e(TAG, "Cannot convert data to a float (" + value + ")", e);
                throw new Exception("Could not set data for field " + key + " and value " + value, e);
            }
        }
    }

    /* --- TYPECASTING & DATE FORMATTING METHODS --- */
    public String convertToString(Object input) throws Exception {
        if (input == null)
            return "";
        else if (input instanceof String)
            return (String) input;
        else
            return input.toString();
    }

    public Date convertToDate(Object input) throws Exception {
        // A null input falls through every branch to the final throw.
        if (input instanceof Date)
            return (Date) input;
        else if (input instanceof Long)
            return new Date((Long) input);
        else if (input instanceof Integer)
            return new Date((Integer) input * (long) 1000);
        else if (input instanceof String) {
            String str = (String) input;
            // Formats are tried in this order and the first successful parse wins; parse accepts a
            // matching prefix and ignores trailing text, so the date-only format comes last.
            String[] knownFormats = {this.DATE_FORMAT_1, this.DATE_FORMAT_ISO, this.DATE_FORMAT_3, this.DATE_FORMAT_SQL, this.DATE_FORMAT_2};
            for (int i = 0; i < knownFormats.length; i++) {
                String format = knownFormats[i];
                try {
                    // Locale.ENGLISH keeps month names in DATE_FORMAT_3 parsing the same on every
                    // device locale.
                    SimpleDateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);
                    return df.parse(str);
                } catch (Exception e) {
                    // try the next known format
                }
            }
        }

        throw new Exception("Could not convert the Object " + input + " to Date");
    }

    public Integer convertToInteger(Object input) throws Exception {
        if (input instanceof Integer)
            return (Integer) input;
        else if (input instanceof Boolean)
            return (Boolean) input ? 1 : 0;
        else if (input instanceof String) {
            // Non-numeric text throws NumberFormatException, e.g. "1.5" fails.
            return Integer.valueOf((String) input);
        }

        throw new Exception("Could not convert the Object " + input + " to Integer");
    }

    public Float convertToFloat(Object input) throws Exception {
        if (input instanceof Float) {
            return (Float) input;
        } else if (input instanceof Number) {
            // A Double or Integer, as JSONObject returns numbers.
            return ((Number) input).floatValue();
        } else if (input instanceof String) {
            return Float.valueOf((String) input);
        }

        throw new Exception("Could not convert the Object " + input + " to Integer");
    }

    public String convertDateToSqlString(Date inputDate) {
        // Locale.ENGLISH, as in convertSqlStringToDate, keeps the digits readable back on every
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(this.DATE_FORMAT_SQL, Locale.ENGLISH);
        return sdf.format(inputDate);
    }

    public String convertDateToTimestamp(Date inputDate) {
        // Milliseconds since the epoch as decimal text, e.g. 1000 ms gives "1000".
        return new Long(inputDate.getTime()).toString();
    }

    public Date convertSqlStringToDate(String date) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(this.DATE_FORMAT_SQL, Locale.ENGLISH);
        return sdf.parse(date);
    }

    /* --- OTHER UTILITY METHODS --- */
    /**
     * Collect the non-final, non-transient fields declared by a class and all of its superclasses
     *
     * @param fields The list the found fields are appended to
     * @param type   The class to inspect
     * @return The list with all collected fields
     */
    public List<Field> getAllFields(List<Field> fields, Class<?> type) {
        // Final and transient fields are dropped, so hydration never writes them; static fields
        // are kept.
        List<Field> usableFields = new ArrayList<Field>(fields.size());
        Field[] objFields = type.getDeclaredFields();
        for (int i = 0; i < objFields.length; i++) {
            Field f = objFields[i];
            int m = f.getModifiers();
            if (!Modifier.isFinal(m) && !Modifier.isTransient(m)){
                usableFields.add(f);
            }
        }
        // The list is changed in place and also returned, subclass fields before superclass
        // fields.
        fields.addAll(usableFields);
        // Recursion ends after Object, whose superclass is null.
        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }
}
