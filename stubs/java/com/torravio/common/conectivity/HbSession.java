// Stand-in for the platform's Hibernate sessions: one session per thread over the in-memory H2 database.
package com.torravio.common.conectivity;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import javax.persistence.Entity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public final class HbSession {

    private static HbSession instance;

    private final SessionFactory factory;
    private final ThreadLocal<Session> current = new ThreadLocal<Session>();

    private HbSession() throws Exception {
        Properties settings = new Properties();
        settings.load(HbSession.class.getResourceAsStream("/hibernate.properties"));
        Configuration configuration = new Configuration().addProperties(settings);
        Enumeration<URL> roots = HbSession.class.getClassLoader().getResources("com/torravio/hb/persistence");
        while (roots.hasMoreElements()) {
            addEntities(configuration, new File(roots.nextElement().toURI()), "com.torravio.hb.persistence");
        }
        configuration.addResource("imports.hbm.xml");
        this.factory = configuration.buildSessionFactory();
        ((org.hibernate.engine.spi.SessionFactoryImplementor) factory).getServiceRegistry()
                .getService(org.hibernate.event.service.spi.EventListenerRegistry.class)
                .setListeners(org.hibernate.event.spi.EventType.SAVE_UPDATE, new KeyChangeListener());
    }

    /** Registers every @Entity class found below the package folder. */
    private static void addEntities(Configuration pConfiguration, File pFolder, String pPackage) throws Exception {
        File[] files = pFolder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                addEntities(pConfiguration, file, pPackage + "." + name);
            } else if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName(pPackage + "." + name.substring(0, name.length() - 6));
                if (type.isAnnotationPresent(Entity.class)) {
                    pConfiguration.addAnnotatedClass(type);
                }
            }
        }
    }

    public static synchronized HbSession getInstance() {
        if (instance == null) {
            try {
                instance = new HbSession();
            } catch (Exception e) {
                throw new IllegalStateException("The persistence could not start", e);
            }
        }
        return instance;
    }

    /** The entity class mapped to a table. */
    public Class<?> getEntityClass(String pTable) {
        for (javax.persistence.metamodel.EntityType<?> type : factory.getMetamodel().getEntities()) {
            javax.persistence.Table table = type.getJavaType().getAnnotation(javax.persistence.Table.class);
            if (table != null && table.name().equalsIgnoreCase(pTable)) {
                return type.getJavaType();
            }
        }
        throw new IllegalArgumentException("No entity of the table " + pTable);
    }

    /** The session of this thread, opened on first use. */
    public Session getSession() {
        Session session = current.get();
        if (session == null || !session.isOpen()) {
            session = factory.openSession();
            current.set(session);
        }
        return session;
    }

    /** A new session apart from this thread's. */
    public Session openSession() {
        return factory.openSession();
    }

    public void closeSession() {
        Session session = current.get();
        current.remove();
        if (session != null && session.isOpen()) {
            session.close();
        }
    }
}
