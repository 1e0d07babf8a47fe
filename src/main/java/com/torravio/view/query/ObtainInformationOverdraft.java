/*
 * Looks up one balance row for the account, currency and category given as criteria on the TSALDOS
 * table, and writes it into that table. execute calls getInfSobregiro, which reads the three
 * criterion values and runs a read-only HQL query limited to rows flagged principal '1' at the
 * default expiry date. When a row comes back, execute reuses the table's first record, fills it
 * and puts it back as the only record; otherwise the detail is returned untouched.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.processor.query.QueryCommand;

import java.util.Iterator;

public class ObtainInformationOverdraft extends QueryCommand {

	private String HQL_INFORMACION_SOBREGIROS = "from com.torravio.hb.persistence.fin.Tbalance tb "
			+ "where tb.pk.ccuenta=:ccuenta and "
			+ "tb.pk.categoria=:categoria and "
			+ "tb.principal='1' and tb.cmoneda_cuenta=:cmoneda and "
			+ "tb.pk.fhasta=:fhasta ";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table tsaldos = pDetail.findTableByName("TSALDOS");

		Tbalance tbalance = getInfSobregiro(tsaldos);

		if (tbalance != null) {
			Iterator<Record> iterator = tsaldos.getRecords().iterator();
			Record record = null;
			if (iterator.hasNext())
				record = iterator.next();
			// Clearing before the single addRecord leaves only this record in the table. Fields
			// are then set by index 0 to 4, so the record must hold balance, expiry date,
			// currency, account and category in that order.
			tsaldos.clearRecords();

			((Field) record.getFields().get(0))
					.setValue(tbalance.getSaldomonedacuenta());
			((Field) record.getFields().get(1))
					.setValue(tbalance.getFvencimiento());
			((Field) record.getFields().get(2)).setValue(tbalance.getPk()
					.getCmoneda_cuenta());
			((Field) record.getFields().get(3)).setValue(tbalance.getPk()
					.getCcuenta());
			((Field) record.getFields().get(4)).setValue(tbalance.getPk()
					.getCategoria());

			tsaldos.addRecord(record);
			return pDetail;
		}
		return pDetail;
	}

	/**
	 * Realiza la consulta para obtener los datos de la tTbalance
	 * 
	 * @param tsaldos
	 * @return Tbalance
	 * @throws Exception
	 *             Cualquier Excepcion
	 */
	public Tbalance getInfSobregiro(Table tsaldos) throws Exception {

		// Each criterion must be present with a non-null value, because its value is turned into
		// text with toString before binding.
		String ccuenta = tsaldos.findCriterionByName("CCUENTA").getValue()
				.toString();
		String cmoneda = tsaldos.findCriterionByName("CMONEDA_CUENTA")
				.getValue().toString();
		String categoria = tsaldos.findCriterionByName("CATEGORIA").getValue()
				.toString();

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_INFORMACION_SOBREGIROS);
		utilHB.setString("cmoneda", cmoneda);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setString("categoria", categoria);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		utilHB.setReadonly(true);
		Tbalance tbalance = (Tbalance) utilHB.getObject();

		return tbalance;
	}

}
