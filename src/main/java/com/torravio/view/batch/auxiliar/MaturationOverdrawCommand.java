/*
 * Registers current demand-deposit balance accounts for the maturation-overdraw process. These are
 * accounts with a positive 'SAL' balance whose term code differs from the one in their
 * classification range, as completed by a configured tail. execute calls getAccounts to open a
 * scrollable result, then saves one process-view record per distinct account and company pair. It
 * closes the cursor in finally even when a save fails. The configured tail must close the subquery
 * that the HQL leaves open.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.BatchParameters;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.batch.helper.ProcessAccountHelper;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.ScrollableResults;
import org.hibernate.internal.SessionFactoryImpl;

public class MaturationOverdrawCommand implements TemporalBatchCommand {

	/**
	 * Cursor opened by getAccounts and read by execute's loop; execute's finally closes it.
	 */
	private ScrollableResults rSet;

	/** Inicio de la consulta; el resto depende del dialecto y se toma de los parámetros batch */
	private static final String HQL_MATURATION_OVERDRAW = " select distinct bal.pk.ccuenta,bal.pk.cpersona_compania "
			+ " from com.torravio.hb.persistence.fin.Tbalance bal "
			+ " where bal.pk.fhasta = :v_timestamp "
			+ " and bal.pk.particion = :partition "
			+ " and bal.saldomonedacuenta > 0 " 
			+ " and bal.ctiposaldocategoria = 'SAL' "
			+ " and bal.csubsistema = '04' " 
			+ " and bal.codigoplazo != ( "
			+ "	select r.pk.codigoplazo from  com.torravio.hb.persistence.gene.Tclassificationrange r "
			+ "	where r.pk.csubsistema = bal.csubsistema "
			+ "        and r.pk.cclasificacioncontable = bal.cclasificacioncontable "
			+ "       and r.pk.cestatuscuenta = bal.cestatuscuenta ";

	/** Implementación del método execute */
	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {

		try {
			getAccounts(pBatchRequest);

			// A null cursor means nothing to save, and finally has nothing to close.
			if (this.rSet == null) {
				return;
			}

			while (rSet.next()) {
				Object[] obj = rSet.get();

				// Column 1 is the company and column 0 is the account, in the order of the select.
				ProcessAccountHelper pah = new ProcessAccountHelper((Integer) obj[1], (String) obj[0]);
				// Each account gets a record with the accounting date, the maturation-overdraw
				// process code and the request's transaction subsystem, code and version.
				pah.saveTprocessviewaccount(
						pBatchRequest.getAccountingdate(),
						ProcessTypes.MATURATION_OVERDRAW.getProcess(), 
						null,
						SubsystemTypes.VIEW,
						pBatchRequest.getTransactionSubsystem(),
						pBatchRequest.getTransactionCode(),
						pBatchRequest.getTransactionversion());

			}

		} finally {
			if (this.rSet != null) {
				this.rSet.close();
			}
		}
	}

	/**
	 * Carga en rSet las cuentas vista con saldo a procesar por vencimiento de
	 * sobregiro
	 */
	private void getAccounts(BatchRequest pBatchRequest) throws Exception {
		
		SessionFactoryImpl imp = (SessionFactoryImpl)Helper.getSession().getSessionFactory();
		// The key is the dialect class name plus ".MaturationOverdraw", so each database dialect
		// supplies its own end to the query.
		String key = imp.getDialect().getClass().getName() + ".MaturationOverdraw";
		String sql = BatchParameters.getInstance().getStringValue(key);
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_MATURATION_OVERDRAW + sql);
		utilHB.setString("partition", "299912");
		// dateto is set to the accounting date for the configured tail to use.
		utilHB.setDate("dateto", pBatchRequest.getAccountingdate());
		// Only balance rows still current, that is with the default expiry timestamp, are read.
		utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
		this.rSet = utilHB.getScroll();

	}

	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		return null;
	}
}
