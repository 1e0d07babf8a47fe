// Stand-in for the platform's request table: records of one database table, its criteria and paging.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private Integer pageNumber = 1;
    private Integer requestedRecords = 20;
    private String hasMorePages = "0";
    private boolean readonly;
    private boolean special;
    private final List<Record> records = new ArrayList<Record>();
    private final List<Criterion> criteria = new ArrayList<Criterion>();

    public Table(String pName, String pAlias) {
        this.name = pName;
        this.alias = pAlias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    /** A read-only table is answered but not saved by the platform. */
    public void setReadonly(boolean pReadonly) {
        this.readonly = pReadonly;
    }

    /** A table of the request's own data, which the processor saves to no database table. */
    public void setSpecial(boolean pSpecial) {
        this.special = pSpecial;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void addRecord(Record pRecord) {
        if (!records.contains(pRecord)) {
            records.add(pRecord);
        }
    }

    public int getRecordCount() {
        return records.size();
    }

    /** The record of that number, else the one at that position. */
    public Record findRecordByNumber(int pNumber) {
        for (Record record : records) {
            if (record.getNumber() != null && record.getNumber() == pNumber) {
                return record;
            }
        }
        return pNumber < records.size() ? records.get(pNumber) : null;
    }

    /** Removes the record of that number, else the one at that position. */
    public void removeRecord(int pNumber) {
        records.remove(findRecordByNumber(pNumber));
    }

    public void clearRecords() {
        records.clear();
    }

    /** Drops the records that hold no value: no field, or only fields without a value. */
    public void clearEmptyRecords() {
        records.removeIf(record -> record.getFields().stream().allMatch(field -> field.getValue() == null));
    }

    /** The records whose field of that name holds the value (its text converted to the value's type). */
    public List<Record> findRecordsbyValue(String pField, Object pValue) {
        List<Record> found = new java.util.ArrayList<Record>();
        for (Record record : records) {
            Field field = record.findFieldByName(pField);
            if (field != null && java.util.Objects.equals(com.torravio.common.BeanManager.convertObject(field.getValue(), pValue.getClass()), pValue)) {
                found.add(record);
            }
        }
        return found;
    }

    /** The records the table holds. */
    public List<Record> getRealData() {
        return records;
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    /** Drops all criteria of the table. */
    public void cleanCriteria() {
        criteria.clear();
    }

    public void addCriterion(Criterion pCriterion) {
        criteria.add(pCriterion);
    }

    public Criterion findCriterionByName(String pName) {
        for (Criterion criterion : criteria) {
            if (criterion.getName().equalsIgnoreCase(pName)) {
                return criterion;
            }
        }
        return null;
    }

    /** The criterion of the name and kind. */
    public Criterion findCriterionByName(String pName, CriterionType pType) {
        for (Criterion criterion : criteria) {
            if (criterion.getName().equalsIgnoreCase(pName) && criterion.getType() == pType) {
                return criterion;
            }
        }
        return null;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pPageNumber) {
        this.pageNumber = pPageNumber;
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    public void setRequestedRecords(Integer pRequestedRecords) {
        this.requestedRecords = pRequestedRecords;
    }

    public String getHasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(String pHasMorePages) {
        this.hasMorePages = pHasMorePages;
    }
}
