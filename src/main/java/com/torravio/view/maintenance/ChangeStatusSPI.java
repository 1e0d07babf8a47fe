/*
 * Marks the transfer authorizations matched by a cut-off moment as AUT. It builds a timestamp text
 * from the detail's accounting date and its HORA field, then runs one native update limited to
 * rows in PRO whose FHASTA equals fncfhasta(). Reversal changes nothing.
 */
package com.torravio.view.maintenance;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.validate.VerifyControlField;

import java.text.SimpleDateFormat;

import org.hibernate.SQLQuery;

public class ChangeStatusSPI extends MaintenanceCommand {
	private static final String QUERY = "update TGIROSTRANSFERENCIASAUTORIZADO set ESTATUSGIROTRANSFERENCIA='AUT' where estatusgirotransferencia='PRO' and NUMERODOCUMENTO=:hora_corte and FHASTA=fncfhasta()";

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		VerifyControlField verifier = new VerifyControlField();
		verifier.existControlField(detail, "HORA");
		String hour = detail.findFieldByName("HORA").getStringValue();
		// The document number matched is the accounting date as yyyy-MM-dd, one space, then the
		// HORA text exactly as entered; the hour is never parsed or checked.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(detail
				.getAccountingDate())
				+ " " + hour;
		final SQLQuery sql = Helper.createSQLQuery(ChangeStatusSPI.QUERY);
		sql.setString("hora_corte", date);
		sql.executeUpdate();
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
