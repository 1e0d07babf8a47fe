/*
 * Registers the accounts of a payment batch for the massive-payment process. execute expects the
 * request's debit card number field to hold the original batch number and date joined by '&'. From
 * that batch's detail it reads the number and date of a data batch, then scrolls that data batch's
 * accounts. It saves one process-view record per account, tagged with the request's company, and
 * closes the cursor in finally.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.ProcessAccountHelper;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class PayAccountCommand implements TemporalBatchCommand {

	private ScrollableResults rSet;

	private static final String PARAM_FECHA = "Pfecha";
	private static final String PARAM_LOTE = "Plote";

	/**
	 * Takes the 12 characters from position 62 as the account and the request's company; lines
	 * whose message starts with '*' are skipped.
	 */
	private static final String SQL_ACCOUNTS = "select  varchar(substr(MENSAJEORIGINAL,62,12)) , :pCompania from TLOTEMENSAJESDETALLE "+
			  "  where FECHALOTE=:pFecha and NUMEROLOTE=:pNumLote "+
			  " and substr(mensajeoriginal, 1, 1)!='*' ";

	/** Implementación del método execute */
	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {
		// Expected form is number&date; for example, "15&" followed by a date gives batch 15. A
		// null field throws NullPointerException, and a value without '&' throws
		// ArrayIndexOutOfBoundsException at parametros[1], both before any cursor opens.
		String parametrosAux=pBatchRequest.getDebitCardNumber();
		try {
			String []parametros=parametrosAux.split("&");
			String numLoteOriginal=parametros[0];
			String fecha=parametros[1];
			Date dLote=(Date)(BeanManager.convertObject(fecha, Date.class));

			// Both lookups read the original batch's detail message. SQL substr is 1-based, so the
			// data batch number is characters 63 to 76 and its date is characters 53 to 62.
			String numLoteDatos=getNumeroLoteDatos(dLote,Integer.valueOf(numLoteOriginal));
			String SFechaDatos=getFechaLoteDatos(dLote,Integer.valueOf(numLoteOriginal));
			Date FLoteDatos=(Date)(BeanManager.convertObject(SFechaDatos, Date.class));

			this.rSet = getAccounts(numLoteDatos,FLoteDatos,pBatchRequest.getCompany());

			while (rSet.next()) {
				Object[] obj = rSet.get();
				// The company column is converted to Integer whatever type the driver returns.
				Integer company=(Integer)(BeanManager.convertObject(obj[1], Integer.class));

				// Column 0 of SQL_ACCOUNTS is the account, the 12 characters starting at position
				// 62.
				ProcessAccountHelper pah = new ProcessAccountHelper(company,
						(String) obj[0]);
				pah.saveTprocessviewaccount(
						pBatchRequest.getAccountingdate(),
						ProcessTypes.MASSIVE_PAYMENT.getProcess(),
						null, SubsystemTypes.VIEW, pBatchRequest
								.getTransactionSubsystem(), pBatchRequest
								.getTransactionCode(), pBatchRequest
								.getTransactionversion());

			}

		} finally {
			if (this.rSet != null) {
				this.rSet.close();
			}
		}
	}

	private String getNumeroLoteDatos(Date pDLote, Integer pLoteNumber)
	throws Exception{
		UtilHB util = new UtilHB("select substr(t.mensajeoriginal, 63,14) from com.torravio.hb.persistence.lote.Tmessagelotedetail t where t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote ");
		util.setDate(PayAccountCommand.PARAM_FECHA,pDLote);
		util.setInteger(PayAccountCommand.PARAM_LOTE,pLoteNumber);
		return (String)util.getObject();
	}

	private String getFechaLoteDatos(Date pDLote, Integer pLoteNumber)
	throws Exception{
		UtilHB util = new UtilHB("select substr(t.mensajeoriginal, 53,10) from com.torravio.hb.persistence.lote.Tmessagelotedetail t where t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote ");
		util.setDate(PayAccountCommand.PARAM_FECHA,pDLote);
		util.setInteger(PayAccountCommand.PARAM_LOTE,pLoteNumber);
		return (String)util.getObject();
	}

	/**
	 * Método que retorna un ScrollableResults con las cuentas del lote de
	 * datos indicado
	 */
	public ScrollableResults getAccounts(String numLote,Date fechaLote,Integer company) throws Exception {

		// Runs as native SQL on the current session, so it uses table and column names and the
		// substr and varchar functions of the database rather than mapped entities.
		SQLQuery qry = Helper.getSession().createSQLQuery(SQL_ACCOUNTS );
		ScrollableResults rs=null;

		qry.setDate("pFecha",fechaLote);
		// The company is selected as a bound value, so every row carries the request's company.
		qry.setInteger("pCompania",company);
		// The data batch number is parsed here; a null or non-numeric substring fails with
		// NumberFormatException before the query runs.
		qry.setInteger("pNumLote",Integer.valueOf(numLote).intValue());


		// The caller owns the returned cursor and must close it, as execute does in finally.
		rs = qry.scroll();
		return rs;
	}


	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {

		return null;
	}
}
