/*
 * Completes a programmed-savings account when ESAHORRO is "1". It sets the account's reopening
 * date to its opening date and its operating condition to NOR. It then stores the coupon amount,
 * term and allocations on the account view row. Finally it writes FVENCIMIENTO as the programmed
 * capitalization date in the account's process-date row. Any other ESAHORRO value returns the
 * detail with nothing written.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.TprocessdateaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;

public class FieldsProgrammedSavings extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail pDetail) throws Exception {

		String ahorroProgramado = pDetail.findFieldByNameCreate("ESAHORRO").getStringValue();

		if ("1".compareTo(ahorroProgramado) == 0){

			// Pending session work is flushed before the account rows are loaded and changed.
			Helper.flushTransaction();
			BigDecimal montoCupon = pDetail.findFieldByNameCreate("MONTOCUPON").getBigDecimalValue();
			Integer plazo = pDetail.findFieldByNameCreate("PLAZO").getIntegerValue();
			Integer asignaciones = pDetail.findFieldByNameCreate("ASIGNACIONES").getIntegerValue();
			String ccuenta = pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
			Integer company = pDetail.getCompany();

			// Order matters here: the account and view rows are updated before the process-date
			// row is written.
			igualarFechas(ccuenta, company, montoCupon, plazo, asignaciones);
			setFcapitalizaProgramado(pDetail, ccuenta, company);
		}


		return pDetail;

	}

	public void igualarFechas(String cuenta, Integer cia, BigDecimal monto, Integer plazo, Integer asignaciones) throws Exception{

		// Keying on the default expiry timestamp selects the account's open version.
		TaccountKey pkBeanAccount = new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				cia);
		Taccount bean = (Taccount) Helper.getBean(Taccount.class,pkBeanAccount);
		// The reopening date is set equal to the opening date, and the operating condition to NOR.
		bean.setFreapertura(bean.getFapertura());
		bean.setCcondicionoperativa("NOR");
		Helper.saveOrUpdate(bean);

		// Continues with the view row of the same account and company.
		camposAhorroProgramado(cuenta, cia, monto, plazo, asignaciones);
	}

	public void camposAhorroProgramado(String cuenta, Integer cia, BigDecimal monto, Integer plazo, Integer asignaciones) throws Exception{

		// Same account, open version and company as the account row, so both updates hit matching
		// rows.
		TviewaccountKey pkBeanViewAccount = new TviewaccountKey(cuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				cia);
		Tviewaccount bean = (Tviewaccount) Helper.getBean(Tviewaccount.class,pkBeanViewAccount);
		bean.setMontocupon(monto);
		bean.setPlazo(plazo);
		bean.setAsignaciones(asignaciones);

		Helper.saveOrUpdate(bean);
	}

	/**
	 * Reversal returns the detail without undoing the field updates.
	 */
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	public Detail setFcapitalizaProgramado(Detail detail, String cuenta, Integer cia) throws Exception
	{
		// FVENCIMIENTO becomes the programmed capitalization date.
		Date fvencimiento = detail.findFieldByNameCreate("FVENCIMIENTO").getRealDateValue();

		if(fvencimiento != null){
		// The account's existing row keeps its other dates; a new one is made only when there is
		// none. Without FVENCIMIENTO nothing is written and the detail is returned unchanged.
		TprocessdateaccountKey  tprocessdateaccountKey = new TprocessdateaccountKey(cuenta, cia);
		Tprocessdateaccount tprocessdateaccount = (Tprocessdateaccount) Helper.getBean(Tprocessdateaccount.class, tprocessdateaccountKey);
		if (tprocessdateaccount == null) {
			tprocessdateaccount = new Tprocessdateaccount(tprocessdateaccountKey);
		}

		tprocessdateaccount.setFcapitalizaprogramado(fvencimiento);
		Helper.saveOrUpdate(tprocessdateaccount);
		}

		return detail;
	}
}
