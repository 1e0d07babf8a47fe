// Stand-in for the platform's bean utilities: converts a value to the class a caller asks for and sets a bean's attribute.
package com.torravio.common;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public final class BeanManager {

    private BeanManager() {
    }

    /**
     * Converts pValue to pClass: numbers, strings, booleans and dates (a calculation's Dates among
     * them, by its date) among each other. Null and an empty string give null, except for String.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convertObject(Object pValue, Class<T> pClass) {
        return (T) convert(pValue, pClass);
    }

    /** Sets the attribute of a bean by its setter, the value converted to the setter's type. */
    public static void setBeanAttributeValue(Object pBean, String pAttribute, Object pValue) throws Exception {
        String setter = "set" + Character.toUpperCase(pAttribute.charAt(0)) + pAttribute.substring(1);
        for (java.lang.reflect.Method method : pBean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                method.invoke(pBean, convert(pValue, method.getParameterTypes()[0]));
                return;
            }
        }
        throw new NoSuchMethodException(pBean.getClass().getName() + "." + setter);
    }

    private static Object convert(Object pValue, Class<?> pClass) {
        if (pValue instanceof com.torravio.common.helper.Dates && pClass != com.torravio.common.helper.Dates.class) {
            return convert(((com.torravio.common.helper.Dates) pValue).getDate(), pClass);
        }
        // A SQL date asked for as a date comes back as it is; a timestamp becomes a plain date.
        if (pValue == null || pClass.isInstance(pValue) && (pClass != java.util.Date.class || pValue instanceof java.sql.Date)) {
            return pValue;
        }
        if (pClass == String.class) {
            if (pValue instanceof BigDecimal) {
                return ((BigDecimal) pValue).toPlainString();
            }
            if (pValue instanceof java.util.Date && !(pValue instanceof java.sql.Date) && !(pValue instanceof Timestamp)
                    && !(pValue instanceof java.sql.Time)) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) pValue);
            }
            return pValue.toString();
        }
        String text = pValue.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (pClass == Integer.class) {
            return pValue instanceof Number ? ((Number) pValue).intValue() : new BigDecimal(text).intValueExact();
        }
        if (pClass == Long.class) {
            return pValue instanceof Number ? ((Number) pValue).longValue() : new BigDecimal(text).longValueExact();
        }
        if (pClass == Short.class) {
            return pValue instanceof Number ? ((Number) pValue).shortValue() : new BigDecimal(text).shortValueExact();
        }
        if (pClass == Double.class) {
            return Double.valueOf(text);
        }
        if (pClass == Float.class) {
            return Float.valueOf(text);
        }
        if (pClass == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (pClass == Boolean.class) {
            return "1".equals(text) || Boolean.parseBoolean(text);
        }
        if (java.util.Date.class.isAssignableFrom(pClass)) {
            long time = pValue instanceof java.util.Date ? ((java.util.Date) pValue).getTime()
                    : text.length() > 10 ? Timestamp.valueOf(text.replace('T', ' ')).getTime()
                    : java.sql.Date.valueOf(text).getTime();
            if (pClass == Timestamp.class) {
                return new Timestamp(time);
            }
            return pClass == java.util.Date.class ? new java.util.Date(time) : new java.sql.Date(time);
        }
        throw new IllegalArgumentException("No conversion of " + pValue.getClass().getName() + " to " + pClass.getName());
    }
}
