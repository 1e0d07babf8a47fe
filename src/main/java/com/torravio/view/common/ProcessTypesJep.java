package com.torravio.view.common;

/**
 * Procesos de las cuentas de ahorro programado (fondo JEP); cada uno lleva el codigo con el que se
 * busca su transaccion en los eventos del subsistema.
 */
public enum ProcessTypesJep {

    AUTOMATIC_UNBLOCKING_RELEASE("AUTOMATIC_UNBLOCKING_RELEASE");

    private final String process;

    ProcessTypesJep(String pProcess) {
        this.process = pProcess;
    }

    public String getProcess() {
        return this.process;
    }

}
