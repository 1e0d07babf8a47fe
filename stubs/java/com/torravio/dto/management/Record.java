// Stand-in for the platform's table record: an ordered set of fields.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer number;
    private final List<Field> fields = new ArrayList<Field>();

    public Record() {
    }

    /** A record that takes the number of its place in the table. */
    public Record(Integer pNumber) {
        this.number = pNumber;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer pNumber) {
        this.number = pNumber;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** Adds the field, replacing one of the same name. */
    public void addField(Field pField) {
        Field old = findFieldByName(pField.getName());
        if (old != null) {
            fields.set(fields.indexOf(old), pField);
        } else {
            fields.add(pField);
        }
    }

    /** The field of that name; a name qualified by its table ("TCUENTA.CSUCURSAL") is the field of the column. */
    public Field findFieldByName(String pName) {
        for (Field field : fields) {
            if (field.getName().equalsIgnoreCase(pName)) {
                return field;
            }
        }
        for (Field field : fields) {
            if (column(field.getName()).equalsIgnoreCase(column(pName))) {
                return field;
            }
        }
        return null;
    }

    private static String column(String pName) {
        return pName.substring(pName.lastIndexOf('.') + 1);
    }

    /** The field of that name, or null. */
    public Field get(String pName) {
        return findFieldByName(pName);
    }

    /** The record's fields as name and value. */
    public java.util.Set<java.util.Map.Entry<String, Object>> entrySet() {
        java.util.Map<String, Object> values = new java.util.LinkedHashMap<String, Object>();
        for (Field field : fields) {
            values.put(field.getName(), field.getValue());
        }
        return values.entrySet();
    }

    /** The value of the field of that name, or null when the record has no such field. */
    public Object getValue(String pName) {
        Field field = findFieldByName(pName);
        return field == null ? null : field.getValue();
    }

    /** Sets the value of the field of that name, adding the field when the record lacks it. */
    public void setValue(String pName, Object pValue) {
        findFieldByNameCreate(pName).setValue(pValue);
    }

    /** A copy of the record: its number and a copy of each field. */
    public Record cloneMe() {
        Record copy = new Record();
        copy.setNumber(number);
        for (Field field : fields) {
            Field f = new Field(field.getName(), field.getValue());
            f.setOldValue(field.getOldValue());
            f.setDatatype(field.getDatatype());
            copy.fields.add(f);
        }
        return copy;
    }

    public Field findFieldByNameCreate(String pName) {
        Field field = findFieldByName(pName);
        if (field == null) {
            field = new Field(pName);
            fields.add(field);
        }
        return field;
    }
}
