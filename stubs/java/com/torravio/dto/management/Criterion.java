// Stand-in for the platform's query criterion: a column, a condition and a value.
package com.torravio.dto.management;

import java.io.Serializable;

public class Criterion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Object value;
    private String condition = "=";
    private CriterionType type = CriterionType.NORMAL;
    private String alias;

    public Criterion(String pName, Object pValue) {
        this.name = pName;
        this.value = pValue;
    }

    public Criterion(String pName, Object pValue, String pCondition) {
        this(pName, pValue);
        this.condition = pCondition;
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

    public String getCondition() {
        return condition;
    }

    public void setCondition(String pCondition) {
        this.condition = pCondition;
    }

    public CriterionType getType() {
        return type;
    }

    public void setType(CriterionType pType) {
        this.type = pType;
    }

    public String getAlias() {
        return alias;
    }

    /** The alias of the table the criterion's column belongs to. */
    public void setAlias(String pAlias) {
        this.alias = pAlias;
    }
}
