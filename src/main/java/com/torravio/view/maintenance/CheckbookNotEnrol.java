/*
 * Undoes checkbook enrolment for each account row in the VCUENTASVISTATITULAR table. Each row's
 * account and company select the current view-account record through obtenerCuentaVista. That
 * record's checkbook type is then set from the row and its enrolment date is cleared before it is
 * updated.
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
 * Anulacion de la matriculacion de talonarios a cuentas
 */
public class CheckbookNotEnrol extends MaintenanceCommand {

	/**
	 * Only the current version of a view account matches, because fhasta is bound to the default
	 * expiry timestamp.
	 */
	public static String hqlTCUENTAVISTA = "from com.torravio.hb.persistence.acco.view.Tviewaccount t WHERE t.pk.fhasta =:vFhasta AND t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompania ";

	/**
	 * Table name shared by the checks and the lookup below.
	 */
	public static String vVCUENTASVISTATITULAR = "VCUENTASVISTATITULAR";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		VerifyControlField verify = new VerifyControlField();
		// The table and both key fields are checked before the loop reads them by name.
		verify.existTable(pDetail, vVCUENTASVISTATITULAR);
		verify.existFieldInTable(pDetail, vVCUENTASVISTATITULAR, "CCUENTA");
		verify.existFieldInTable(pDetail, vVCUENTASVISTATITULAR,
				"CPERSONA_COMPANIA");

		Table tabla = pDetail.findTableByName(vVCUENTASVISTATITULAR);

		for (Record r : tabla.getRecords()) {
			Field vCuenta = r.findFieldByName("CCUENTA");
			Field vCompania = r.findFieldByName("CPERSONA_COMPANIA");

			// Update Tviewaccount Data
			Tviewaccount tviewaccount = obtenerCuentaVista(vCuenta, vCompania);
			// The checkbook type is taken from the row's CTIPOCHEQUERA value through toString, so
			// each row must carry that field with a value.
			tviewaccount.setCtipochequera(r.findFieldByName("CTIPOCHEQUERA")
					.getValue().toString());
			// Clearing the enrolment date undoes the date that CheckbookEnrol sets.
			tviewaccount.setFmatriculacion(null);
			Helper.update(tviewaccount);
		}

		return pDetail;
	}

	/**
	 * Binds the account as a String and the company as an Integer, both converted with
	 * BeanManager, and returns the single matching record.
	 */
	public Tviewaccount obtenerCuentaVista(Field vCuenta, Field vCompania)
			throws Exception {
		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(hqlTCUENTAVISTA);
		utilHB.setTimestamp("vFhasta",
				ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setString("vCuenta", (String) BeanManager.convertObject(
				vCuenta.getValue(), String.class));
		utilHB.setInteger("vCompania", (Integer) BeanManager.convertObject(
				vCompania.getValue(), Integer.class));
		Tviewaccount tviewaccount = (Tviewaccount) utilHB.getObject();

		return tviewaccount;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		// No reversal is done; the detail is returned as received.
		return pDetail;
	}

}
