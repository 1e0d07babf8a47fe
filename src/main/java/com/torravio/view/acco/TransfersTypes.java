/*
 * Maps transfer outcomes to two-character status codes returned by getStatus. The codes "02",
 * "04", "05" and "07" each belong to several constants, so a code cannot be turned back into a
 * single constant.
 */
package com.torravio.view.acco;

public enum TransfersTypes {

	ACREDITADA("01"), RECHAZADA_CUENTA_CERRADA("02"), RECHAZADA_CUENTA_NO_EXISTE(
			"03"), RECHAZADA_CUENTA_BLOQUEADA("04"), RECHAZADA_CUENTA_CANCELADA(
			"02"), RECHAZADA_ORDEN_BENEFICIARIO("05"), RECHAZADA_CUENTA_INMOBILIZADA(
			"04"), RECHAZADA_POR_NO_CONFIRMACION("06"), RECHAZADA_CUENTA_INACTIVA(
			"07"), RECHAZADA_SIN_BENEFICIARIO("08"), RECHAZADA_BENEFICIARIO_NO_CORRESPONDE(
			"05"), RECHAZADA_CUENTA_CASTIGADA("02"), RECHAZADA_DUPLICADO("11"), DEBITADA(
			"12"), SIN_FONDOS("05"), RECHAZADA_CUENTA_VENCIDA("07"), RECHAZADA_CLIENTE_INHABILITADO(
			"05"), ID_NO_EXSISTE("05");

	private String status;

	private TransfersTypes(String pSatatus) {
		this.status = pSatatus;
	}

	public String getStatus() {
		return this.status;
	}
}
