/*
 * Numbers at most one record of the request per call, reading the stored maximum sequence through
 * a query, and returns the same Detail it received.
 */
package com.torravio.view.query;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Numbers the next record of TCUENTASGIROSTRANSFERENCIAS that has no SCUENTAGIROTRANSFERENCIA yet:
 * one record a run, after the highest sequence its debit account holds.
 */
public class DraftTransferSequence extends MaintenanceCommand
{
	private static final String HQL_MAXSEQUENCE = "select max(t.pk.scuentagirotransferencia) "
		+ "from com.torravio.hb.persistence.acco.view.Taccounttransferdraft t "
		+ "where t.pk.ccuenta_debito = :cuenta and t.pk.cpersona_compania = :compania";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		Table tabla = pDetail.findTableByName("TCUENTASGIROSTRANSFERENCIAS");
		for (Record rec : tabla.getRecords())
		{
			Field secuencia = rec.findFieldByNameCreate("SCUENTAGIROTRANSFERENCIA");
			// Blank text counts as unnumbered, so a record sent with only spaces is numbered too;
			// a record that already holds a value is left as sent.
			if (secuencia.getValue() == null || secuencia.getValue().toString().trim().length() == 0)
			{
				UtilHB utilHB = new UtilHB(HQL_MAXSEQUENCE);
				utilHB.setString("cuenta", (String) rec.findFieldByName("CCUENTA_DEBITO").getValue());
				utilHB.setInteger("compania", (Integer) BeanManager.convertObject(rec.findFieldByName("CPERSONA_COMPANIA").getValue(), Integer.class));
				Integer maximo = (Integer) utilHB.getObject();
				// With a stored maximum of 4 the record gets 5; with no row for the account and
				// company the query yields null and numbering starts at 1.
				secuencia.setValue(maximo == null ? 1 : maximo + 1);
				// Stops after the first unnumbered record; any later ones stay empty in this call.
				break;
			}
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}
}
