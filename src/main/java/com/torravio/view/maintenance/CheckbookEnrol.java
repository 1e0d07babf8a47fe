/*
 * Marks each account listed in the request's VCUENTASVISTATITULAR table as enrolled for
 * checkbooks. The table and its key fields are checked first. Then each row's account and company
 * select the current view-account record through obtenerCuentaVista, and that record gets
 * checkbook type ESP and an enrolment date before it is updated.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.validate.VerifyControlField;

/**
 * Matriculacion de talonarios a cuentas
 */
public class CheckbookEnrol extends MaintenanceCommand {

	/**
	 * Only the current version of a view account matches, because fhasta is bound to the default
	 * expiry timestamp.
	 */
	public static String HQL_TcuentaVista = "from com.torravio.hb.persistence.acco.view.Tviewaccount t WHERE t.pk.fhasta =:vFhasta AND t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompania ";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		VerifyControlField verify = new VerifyControlField();
		// The table and both key fields are checked before the loop reads them by name.
		verify.existTable(pDetail, "VCUENTASVISTATITULAR");
		verify.existFieldInTable(pDetail, "VCUENTASVISTATITULAR", "CCUENTA");
		verify.existFieldInTable(pDetail, "VCUENTASVISTATITULAR",
				"CPERSONA_COMPANIA");

		// Table VCUENTASVISTATITULAR
		Table tabla = pDetail.findTableByName("VCUENTASVISTATITULAR");

		for (Record r : tabla.getRecords()) {
			Field vCuenta = r.findFieldByName("CCUENTA");
			Field vCompania = r.findFieldByName("CPERSONA_COMPANIA");
			// Update Tviewaccount Data
			Tviewaccount tviewaccount = obtenerCuentaVista(vCuenta, vCompania);
			tviewaccount.setCtipochequera("ESP");
			// The enrolment date comes from ApplicationDates' database date rather than from the
			// local clock.
			tviewaccount.setFmatriculacion(ApplicationDates.getInstance()
					.getDataBaseDate());
			Helper.update(tviewaccount);
		}

		return pDetail;
	}

	/**
	 * Binds the row's account as a String and its company as an Integer, both converted with
	 * BeanManager, and returns the single record that the query yields.
	 */
	public Tviewaccount obtenerCuentaVista(Field vCuenta, Field vCompania)
			throws Exception {
		UtilHB utilHB_TcuentaVista = new UtilHB();

		utilHB_TcuentaVista.setSentence(HQL_TcuentaVista);
		utilHB_TcuentaVista.setTimestamp("vFhasta",
				ApplicationDates.getDefaultExpiryTimestamp());
		utilHB_TcuentaVista
				.setString("vCuenta",
						(String) BeanManager.convertObject(vCuenta.getValue(),
								String.class));
		utilHB_TcuentaVista.setInteger("vCompania", (Integer) BeanManager
				.convertObject(vCompania.getValue(), Integer.class));
		Tviewaccount tviewaccount = (Tviewaccount) utilHB_TcuentaVista
				.getObject();

		return tviewaccount;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		// No reversal is done; the detail is returned as received.
		return pDetail;
	}

}
