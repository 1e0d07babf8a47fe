// Stand-in for the platform's sessions of its auxiliary database: a new session on the same database here.
package com.torravio.common.conectivity;

import org.hibernate.Session;

public final class HbSessionAuxiliar {

    private static final HbSessionAuxiliar INSTANCE = new HbSessionAuxiliar();

    private HbSessionAuxiliar() {
    }

    public static HbSessionAuxiliar getInstance() {
        return INSTANCE;
    }

    public Session getSession() {
        return HbSession.getInstance().openSession();
    }
}
