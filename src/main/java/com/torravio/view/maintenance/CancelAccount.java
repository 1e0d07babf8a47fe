package com.torravio.view.maintenance;

/**
 * Cancela una cuenta: el cierre de cuenta de la solicitud (COMPANIA, CUENTA, MOTIVOCUENTA) con el
 * estado CESTATUSCUENTA que trae, cancelada cuando es el de cuenta cancelada.
 */
public class CancelAccount extends CloseAccount {
}
