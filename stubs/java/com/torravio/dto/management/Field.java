// Stand-in for the platform's request field: a named value with its previous value and data type.
package com.torravio.dto.management;

import java.io.Serializable;

public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private Object value;
    private Object oldValue;
    private String datatype;
    private String pk;

    public Field(String pName) {
        this.name = pName;
    }

    public Field(String pName, Object pValue) {
        this.name = pName;
        this.value = pValue;
    }

    /** A field of the table of the given alias, as the platform names a joined table's column. */
    public Field(String pAlias, String pName, Object pValue) {
        this(pName, pValue);
        this.alias = pAlias;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String pAlias) {
        this.alias = pAlias;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object pValue) {
        this.value = pValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object pOldValue) {
        this.oldValue = pOldValue;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String pDatatype) {
        this.datatype = pDatatype;
    }

    /** The value as a date, or null. */
    public java.sql.Date getRealDateValue() {
        return com.torravio.common.BeanManager.convertObject(value, java.sql.Date.class);
    }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    /** The value as an Integer, or null. */
    public Integer getIntegerValue() {
        return com.torravio.common.BeanManager.convertObject(value, Integer.class);
    }

    /** The value as a BigDecimal, or null. */
    public java.math.BigDecimal getBigDecimalValue() {
        return com.torravio.common.BeanManager.convertObject(value, java.math.BigDecimal.class);
    }

    /** The value as a Long, or null. */
    public Long getLongValue() {
        return com.torravio.common.BeanManager.convertObject(value, Long.class);
    }

    /** The value as a true/false: true for Boolean true, "1" or "true"; false without a value. */
    public boolean getBooleanValue() {
        return value != null && (Boolean.TRUE.equals(value) || "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public String getPk() {
        return pk;
    }

    /** "1" when the field is part of the key of its record. */
    public void setPk(String pPk) {
        this.pk = pPk;
    }
}
