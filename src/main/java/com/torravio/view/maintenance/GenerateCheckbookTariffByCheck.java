/*
 * Charges a per-check tariff to an account when issuing a checkbook. fillRequest reads the rubro
 * and unit price from TTARIFARIOCHEQUERAS with a native SQL query keyed by checkbook model and
 * type, company, and the detail's subsystem, transaction and version. It multiplies the price by
 * NUMCHEQUES and adds one item in the account's currency. When no tariff row matches it returns
 * null and executeNormal posts nothing. The reverse path hands the detail to a new
 * MaintenanceProcessor.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.maintenance.MaintenanceProcessor;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;

public class GenerateCheckbookTariffByCheck extends MaintenanceCommand
{

	public Detail executeNormal(Detail detail) throws Exception
	{
		String ccuenta = detail.findFieldByName("NROCUENTA").getStringValue();

		FinancialRequest financialRequest = fillRequest(detail, detail.getCompany(), ccuenta);
		if (financialRequest != null)
			new FinancialTransaction(financialRequest);
		return detail;
	}

	/**
	 * This is native SQL on table columns, not HQL, so each result row comes back as an Object
	 * array of rubro and valor.
	 */
	public static String sqlRubro = "select ttc.rubro, ttc.valor from TTARIFARIOCHEQUERAS ttc "
			+ "where ttc.cmodelochequera=:modelo and ttc.ctipochequera=:tipo and "
			+ "ttc.cpersona_compania=:cia and ttc.csubsistema_transaccion=:sub and "
			+ "ttc.ctransaccion=:tran and ttc.versiontransaccion=:version";

	@SuppressWarnings("unchecked")
	private FinancialRequest fillRequest(Detail detail, Integer pCia,
			String pAccount) throws Exception {

		BigDecimal valorUnitario = null;
		Integer rubro = null;

		TaccountKey aKey = new TaccountKey(pAccount, ApplicationDates
				.getDefaultExpiryTimestamp(), pCia);
		Taccount account = (Taccount) Helper.getSession().get(Taccount.class,
				aKey);
		FinancialRequest freq = detail.toFinancialRequest();

		SQLQuery sqlTarifario = Helper.getSession().createSQLQuery(sqlRubro);
		sqlTarifario.setString("modelo", detail.findFieldByName("CMODELO").getStringValue());
		sqlTarifario.setString("tipo", detail.findFieldByName("CTIPO").getStringValue());
		sqlTarifario.setInteger("cia", pCia);
		sqlTarifario.setString("sub", detail.getSubsystem());
		sqlTarifario.setString("tran", detail.getTransaction());
		sqlTarifario.setString("version", detail.getVersion());

		List<Object[]> chequeras = sqlTarifario.list();
		// only the first tariff row is used
		if (!chequeras.isEmpty()) {
			int i = 0;
			if (i < chequeras.size()) {
				// Both columns go through BeanManager conversion to Integer and BigDecimal rather
				// than being cast directly.
				Object[] valores = chequeras.get(i);
				rubro = (Integer) BeanManager.convertObject(valores[0],
						Integer.class);
				valorUnitario = (BigDecimal) BeanManager.convertObject(
						valores[1], BigDecimal.class);
			}
		}

		// A missing price means no tariff applies, and returning null tells executeNormal to skip
		// the transaction.
		if (valorUnitario == null)
			return null;

		BigDecimal numeroCheques = (BigDecimal) BeanManager.convertObject(
				detail.findFieldByName("NUMCHEQUES").getIntegerValue(),
				BigDecimal.class);
		// For a unit price of 0.25 and 50 checks, costoTotal is 12.50, posted under the tariff's
		// rubro on subaccount 0.
		BigDecimal costoTotal = valorUnitario.multiply(numeroCheques);
		ItemRequest itemreq = new ItemRequest(rubro, pCia, pAccount, 0,
				costoTotal, account.getCmoneda());
		freq.addItem(itemreq);

		return freq;
	}

	public Detail executeReverse(Detail detail) throws Exception
	{
		// Unlike executeNormal, reversal is delegated to the processor rather than rebuilt here,
		// and the detail is returned as passed in.
		MaintenanceProcessor mp = new MaintenanceProcessor();
		mp.executeReverse(detail);
		return detail;
	}

}
