/*
 * Declares how an entity is filled from a Map or a JSONObject through a mapping of field names to
 * data keys. Converters turn raw values into String, Date, Integer or Float, and dates to and from
 * SQL strings.
 */
package com.milalio.cbwmobile.core.service.persistent.dao;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * IHydrator.java
 */
public interface IHydrator {
    public void hydrate(Object entity, Map<String, String> mapping, Map<String, Object> data) throws Exception;

    public void hydrate(Object entity, Map<String, String> mapping, JSONObject data) throws Exception;

    public void setField(Class entityClass, Object entity, String key, Object value) throws Exception;

    public String convertToString(Object input) throws Exception;

    public Date convertToDate(Object input) throws Exception;

    public Integer convertToInteger(Object input) throws Exception;

    public Float convertToFloat(Object input) throws Exception;

    public String convertDateToSqlString(Date inputDate);

    public String convertDateToTimestamp(Date inputDate);

    public Date convertSqlStringToDate(String date) throws Exception;

    /**
     * Appends the found fields to the given list and returns it, so callers start with an empty
     * list.
     */
    public List<Field> getAllFields(List<Field> fields, Class<?> type);
}
