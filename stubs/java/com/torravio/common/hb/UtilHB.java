// Stand-in for the platform's HQL helper: a sentence with named parameters, run on the thread's session.
package com.torravio.common.hb;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.LockOptions;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.query.Query;

public class UtilHB {

    private String sentence;
    private boolean readonly;
    private LockOptions lock;
    private String alias;
    private Integer page;
    private Integer recordperpage;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private final Map<String, String> kinds = new LinkedHashMap<String, String>();

    public UtilHB() {
    }

    public UtilHB(String pSentence) {
        this.sentence = pSentence;
    }

    /** A sentence whose rows are read under a lock of the alias. */
    public UtilHB(String pSentence, LockOptions pLock, String pAlias) {
        this.sentence = pSentence;
        this.lock = pLock;
        this.alias = pAlias;
    }

    public void setSentence(String pSentence) {
        this.sentence = pSentence;
    }

    /** The page (from 1) to read when a number of records per page is set. */
    public void setPage(Integer pPage) {
        this.page = pPage;
    }

    /** The records of a page: the query reads that many from the start of the page. */
    public void setRecordperpage(Integer pRecordperpage) {
        this.recordperpage = pRecordperpage;
    }

    public void setReadonly(boolean pReadonly) {
        this.readonly = pReadonly;
    }

    private void set(String pName, Object pValue, String pKind) {
        parameters.put(pName, pValue);
        kinds.put(pName, pKind);
    }

    public void setString(String pName, String pValue) {
        set(pName, pValue, "string");
    }

    public void setInteger(String pName, Integer pValue) {
        set(pName, pValue, "integer");
    }

    public void setLong(String pName, Long pValue) {
        set(pName, pValue, "long");
    }

    public void setBigDecimal(String pName, BigDecimal pValue) {
        set(pName, pValue, "bigdecimal");
    }

    public void setDate(String pName, java.util.Date pValue) {
        set(pName, pValue, "date");
    }

    public void setTimestamp(String pName, java.util.Date pValue) {
        set(pName, pValue, "timestamp");
    }

    /** Sets each named value: a date as a timestamp, a text as a string, any other as it is. */
    public void setParametersValue(Map<String, Object> pValues) {
        for (Map.Entry<String, Object> entry : pValues.entrySet()) {
            Object value = entry.getValue();
            set(entry.getKey(), value, value instanceof java.util.Date ? "timestamp" : value instanceof String ? "string" : "parameter");
        }
    }

    /** The query of the sentence with the values it names; values it does not name are left out. */
    @SuppressWarnings({"deprecation", "rawtypes"})
    private Query query() {
        Query query = Helper.getSession().createQuery(sentence);
        query.setReadOnly(readonly);
        if (recordperpage != null) {
            if (page != null && page > 1) {
                query.setFirstResult((page - 1) * recordperpage);
            }
            query.setMaxResults(recordperpage);
        }
        if (lock != null) {
            query.setLockMode(alias, lock.getLockMode());
        }
        java.util.Set<String> named = query.getParameterMetadata().getNamedParameterNames();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String name = entry.getKey();
            if (!named.contains(name)) {
                continue;
            }
            Object value = entry.getValue();
            switch (kinds.get(name)) {
                case "date":
                    query.setDate(name, (java.util.Date) value);
                    break;
                case "timestamp":
                    query.setTimestamp(name, (java.util.Date) value);
                    break;
                case "string":
                    query.setString(name, (String) value);
                    break;
                default:
                    query.setParameter(name, number(query, name, value));
            }
        }
        return query;
    }

    /** A whole number bound to a property of another number type (an integer to a long key) takes the property's type, as the platform's binding does. */
    private static Object number(Query<?> pQuery, String pName, Object pValue) {
        org.hibernate.type.Type type = pQuery.getParameterMetadata().getQueryParameter(pName).getHibernateType();
        if (pValue instanceof Number && type != null && Number.class.isAssignableFrom(type.getReturnedClass())) {
            return com.torravio.common.BeanManager.convertObject(pValue, type.getReturnedClass());
        }
        return pValue;
    }

    /** The entity of that key, null when there is none. */
    public Object getObjectByKey(Class<?> pClass, java.io.Serializable pKey) {
        return Helper.getBean(pClass, pKey);
    }

    /** All the rows of the sentence; none is the error HB004. */
    @SuppressWarnings("rawtypes")
    public List getList() {
        return getList(true);
    }

    /** All the rows of the sentence; none is the error HB004 when pRequired. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List getList(boolean pRequired) {
        List list = new ArrayList(query().list());
        if (pRequired && list.isEmpty()) {
            throw new TorravioException("HB004", "NO EXISTEN REGISTROS");
        }
        return list;
    }

    /** All the rows of the sentence, an empty list when there are none. */
    @SuppressWarnings("rawtypes")
    public List getResults() {
        return getList(false);
    }

    /** The rows of the sentence to scroll forward. */
    public ScrollableResults getScroll() {
        return getScroll(ScrollMode.FORWARD_ONLY);
    }

    /** The rows of the sentence to scroll. */
    public ScrollableResults getScroll(ScrollMode pMode) {
        return query().scroll(pMode);
    }

    /** The first row of the sentence, or null when there is none. */
    public Object getObject() {
        List<?> list = query().setMaxResults(1).list();
        return list.isEmpty() ? null : list.get(0);
    }
}
