/*
 * Clears the message number of reconciliation movements. For each TMOVIMIENTOSCONCILIACION row
 * whose NUMEROMENSAJE value differs from its old value, it loads the current movement by account,
 * detail company, cut-off date, voucher number and sequence, sets its message number to null and
 * saves it. Nothing happens when the table is absent.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Tmovementconciliation;
import com.torravio.hb.persistence.acco.view.TmovementconciliationKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

/**
 * Limpiar el numero de mensaje de un registro de conciliacion
 */
public class ClearDocumentNumber extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tab = pDetail.findTableByName("TMOVIMIENTOSCONCILIACION");
		if (tab != null) {
			for (Record rec : tab.getRecords()) {
				// CCUENTA's value is cast to String, while FCORTE is converted to java.sql.Date
				// through BeanManager.
				String ccuenta = (String) rec.findFieldByNameCreate("CCUENTA")
						.getValue();
				// The company comes from the detail header, not from the row.
				Integer company = pDetail.getCompany();
				Date fcorte = (Date) BeanManager.convertObject(
						rec.findFieldByNameCreate("FCORTE").getValue(),
						Date.class);
				String numerocomprobante = rec.findFieldByNameCreate(
						"NUMEROCOMPROBANTE").getStringValue();
				Integer secuencia = rec.findFieldByNameCreate("SECUENCIA")
						.getIntegerValue();
				// Only records whose message number changed are cleared.
				if (!java.util.Objects.equals(rec.findFieldByNameCreate("NUMEROMENSAJE").getValue(), rec
						.findFieldByNameCreate("NUMEROMENSAJE").getOldValue())) {
					// The key uses the default expiry timestamp, so only the current version of
					// the movement is loaded.
					TmovementconciliationKey conciliacionkey = new TmovementconciliationKey(
							ccuenta, company, fcorte, numerocomprobante,
							secuencia,
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					if (conciliacionkey != null) {
						Tmovementconciliation conciliacion = (Tmovementconciliation) Helper
								.getBean(Tmovementconciliation.class,
										conciliacionkey);
						// Only the message number is cleared; the other columns keep their stored
						// values.
						conciliacion.setNumeromensaje(null);
						Helper.saveOrUpdate(conciliacion);
					}
				}
			}
		}

		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		// No reversal is done; the detail is returned as received.
		return pDetail;
	}

}
