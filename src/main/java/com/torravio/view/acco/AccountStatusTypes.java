package com.torravio.view.acco;

/**
 * Estatus de una cuenta, cada uno con el codigo de tres digitos que getStatus devuelve.
 */
public enum AccountStatusTypes {

    EXISTING("001"),
    ACTIVE("002"),
    INACTIVE("003"),
    CANCELED("004"),
    CLOSED("005"),
    IMMOBILIZED("006"),
    VENCE("007"),
    PUNISHMENT("008");

    private String status;

    AccountStatusTypes(String pStatus) {
        this.status = pStatus;
    }

    public String getStatus() throws Exception {
        return this.status;
    }

}
