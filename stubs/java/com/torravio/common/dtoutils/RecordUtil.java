// Stand-in for the platform's mapping of a record to the entity of a table: each field names a
// property of the entity or of its key (its name alone, or after the table's and a dot).
package com.torravio.common.dtoutils;

import com.torravio.common.BeanManager;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;

import java.lang.reflect.Modifier;

public class RecordUtil {

    private final Record record;
    private final String table;
    private final Object bean;

    public RecordUtil(Record pRecord, String pTable) {
        this.record = pRecord;
        this.table = pTable;
        this.bean = null;
    }

    public RecordUtil(Object pBean) {
        this.record = null;
        this.table = null;
        this.bean = pBean;
    }

    /** A record of the entity's properties and of its key's, each a field of the property's name in capitals. */
    public Record getRecord() throws Exception {
        Record result = new Record();
        fields(bean, result);
        java.lang.reflect.Field pk = field(bean.getClass(), "pk");
        if (pk != null && pk.get(bean) != null) {
            fields(pk.get(bean), result);
        }
        return result;
    }

    private static void fields(Object pBean, Record pRecord) throws Exception {
        for (java.lang.reflect.Field field : pBean.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !"pk".equals(field.getName())) {
                field.setAccessible(true);
                pRecord.addField(new Field(field.getName().toUpperCase(), field.get(pBean)));
            }
        }
    }

    /** A new entity of the table, its key and properties set from the record's fields of the same names. */
    public Object getBean() throws Exception {
        Object bean = HbSession.getInstance().getEntityClass(table).getDeclaredConstructor().newInstance();
        java.lang.reflect.Field pk = field(bean.getClass(), "pk");
        if (pk != null && pk.get(bean) == null && !pk.getType().getName().startsWith("java.")) {
            pk.set(bean, pk.getType().getDeclaredConstructor().newInstance());
        }
        for (Field value : record.getFields()) {
            if (value.getName().startsWith(table + ".")) {
                value = new Field(value.getName().substring(table.length() + 1), value.getValue());
            }
            set(bean, value);
            if (pk != null && pk.get(bean) != null && !pk.getType().getName().startsWith("java.")) {
                set(pk.get(bean), value);
            }
        }
        return bean;
    }

    private static void set(Object pBean, Field pValue) throws Exception {
        java.lang.reflect.Field field = field(pBean.getClass(), pValue.getName().toLowerCase());
        if (field != null && !"pk".equals(field.getName())) {
            field.set(pBean, BeanManager.convertObject(pValue.getValue(), field.getType()));
        }
    }

    private static java.lang.reflect.Field field(Class<?> pType, String pName) {
        try {
            java.lang.reflect.Field field = pType.getDeclaredField(pName);
            if (Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
