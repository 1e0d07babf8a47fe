// Stand-in for the platform's table record: an ordered set of fields.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer number;
    private final List<Field> fields = new ArrayList<Field>();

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

    public Field findFieldByName(String pName) {
        for (Field field : fields) {
            if (field.getName().equalsIgnoreCase(pName)) {
                return field;
            }
        }
        return null;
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
