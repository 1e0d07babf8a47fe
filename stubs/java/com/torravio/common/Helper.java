// Stand-in for the platform's persistence helper: the thread's session, its transaction and sequences.
package com.torravio.common;

import com.torravio.common.conectivity.HbSession;

import java.io.Serializable;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public final class Helper {

    private static final ThreadLocal<Session> AUXILIAR = new ThreadLocal<Session>();
    private static final ThreadLocal<Session> CURRENT = new ThreadLocal<Session>();

    private Helper() {
    }

    /** The session set for this thread, else the thread's own session. */
    public static Session getSession() {
        Session session = CURRENT.get();
        return session != null && session.isOpen() ? session : HbSession.getInstance().getSession();
    }

    /** Makes the session the one this thread works with. */
    public static void setSession(Session pSession) {
        CURRENT.set(pSession);
    }

    public static void closeSession() {
        closeAuxiliarSession();
        Session session = CURRENT.get();
        CURRENT.remove();
        if (session != null && session.isOpen()) {
            session.close();
        }
        HbSession.getInstance().closeSession();
    }

    public static void beginTransaction() {
        Session session = getSession();
        if (!session.getTransaction().isActive()) {
            session.beginTransaction();
        }
    }

    public static void commitTransaction() {
        Session session = getSession();
        if (session.getTransaction().isActive()) {
            session.getTransaction().commit();
        }
    }

    public static void rollbackTransaction() {
        Session session = getSession();
        if (session.getTransaction().isActive()) {
            session.getTransaction().rollback();
        }
        session.clear();
    }

    /** The database connection of the request's session. */
    public static java.sql.Connection getConnection() {
        return getSession().doReturningWork(connection -> connection);
    }

    /** Writes the pending changes without ending the transaction. */
    public static void flushTransaction() {
        getSession().flush();
    }

    @SuppressWarnings("deprecation")
    public static SQLQuery createSQLQuery(String pSql) {
        return getSession().createSQLQuery(pSql);
    }

    public static Object getBean(Class<?> pClass, Serializable pKey) {
        return getSession().get(pClass, pKey);
    }

    public static void save(Object pBean) {
        getSession().save(pBean);
    }

    public static void update(Object pBean) {
        writable(pBean);
        getSession().update(pBean);
    }

    /** Saves a bean; one whose key another bean of the session holds is copied onto that bean. */
    public static void saveOrUpdate(Object pBean) {
        writable(pBean);
        try {
            getSession().saveOrUpdate(pBean);
        } catch (org.hibernate.NonUniqueObjectException e) {
            getSession().merge(pBean);
        }
    }

    /** A bean read by a read-only query is saved all the same when it is saved: it is attached again as changed. */
    private static void writable(Object pBean) {
        if (getSession().contains(pBean) && getSession().isReadOnly(pBean)) {
            getSession().evict(pBean);
        }
    }

    public static void saveOrUpdate(String pEntityName, Object pBean) {
        writable(pBean);
        getSession().saveOrUpdate(pEntityName, pBean);
    }

    public static void delete(Object pBean) {
        getSession().delete(pBean);
    }

    /**
     * Ends the current version of a row: it is kept as history with FHASTA the database's time. A
     * row of the session leaves it (its current version is deleted) and a copy with that FHASTA is
     * saved; a row not in the session takes that FHASTA itself and is saved.
     */
    public static void expire(Object pBean) throws Exception {
        Object bean = pBean;
        if (getSession().contains(pBean)) {
            bean = pBean.getClass().getMethod("cloneMe").invoke(pBean);
            getSession().delete(pBean);
            getSession().flush();
        }
        Object pk = bean.getClass().getMethod("getPk").invoke(bean);
        pk.getClass().getMethod("setFhasta", java.sql.Timestamp.class).invoke(pk, ApplicationDates.getDBTimestamp());
        getSession().save(bean);
    }

    /**
     * The version of a bean kept before its current one: the row of the same key with the latest
     * earlier FHASTA, or null when there is none.
     */
    @SuppressWarnings("rawtypes")
    public static Object previousBean(Object pBean) throws Exception {
        Object pk = pBean.getClass().getMethod("getPk").invoke(pBean);
        StringBuilder hql = new StringBuilder("from " + pBean.getClass().getName() + " t where t.pk.fhasta < :fhasta");
        java.util.Map<String, Object> values = new java.util.HashMap<String, Object>();
        for (java.lang.reflect.Field field : pk.getClass().getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !"fhasta".equals(field.getName())) {
                field.setAccessible(true);
                hql.append(" and t.pk.").append(field.getName()).append(" = :").append(field.getName());
                values.put(field.getName(), field.get(pk));
            }
        }
        org.hibernate.query.Query query = getSession().createQuery(hql.append(" order by t.pk.fhasta desc").toString());
        query.setParameter("fhasta", pk.getClass().getMethod("getFhasta").invoke(pk));
        for (java.util.Map.Entry<String, Object> value : values.entrySet()) {
            query.setParameter(value.getKey(), value.getValue());
        }
        java.util.List rows = query.setMaxResults(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The next value of a database sequence. */
    public static Integer nextValue(String pSequence) {
        Object value = createSQLQuery("SELECT NEXT VALUE FOR " + pSequence).uniqueResult();
        return ((Number) value).intValue();
    }

    /** A second session of this thread, apart from the request's own: each statement of it takes effect at once. */
    public static Session getAuxiliarSession() {
        Session session = AUXILIAR.get();
        if (session == null || !session.isOpen()) {
            session = HbSession.getInstance().openSession();
            session.doWork(connection -> connection.setAutoCommit(true));
            AUXILIAR.set(session);
        }
        return session;
    }

    /** Makes the session this thread's second session. */
    public static void setAuxiliarSession(Session pSession) {
        AUXILIAR.set(pSession);
    }

    public static void closeAuxiliarSession() {
        Session session = AUXILIAR.get();
        AUXILIAR.remove();
        if (session != null && session.isOpen()) {
            session.close();
        }
    }
}
