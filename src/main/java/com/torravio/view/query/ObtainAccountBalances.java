package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;

/**
 * Devuelve los saldos para una cuenta
 */
public class ObtainAccountBalances extends QueryCommand {

	/**
	 * Set by execute and read by every fill method, so fillDetail must run only after it is
	 * assigned.
	 */
	private AccountBalances accountBalances=null;
	
	private Taccount getAccount(Detail pDetail) throws Exception
	{
	   	String pAccount=(String)pDetail.findTableByName("TCUENTA").findCriterionByName("CCUENTA").getValue();
		   Integer pCompania=pDetail.getCompany();
		   AccountHelper accountHelper=new AccountHelper();
		   return accountHelper.getAccount(pCompania, pAccount);
    }
	

	/**
	 * Builds the balances of the account in TCUENTA and writes them into E-SALDOS. An unknown
	 * account returns null instead of the detail.
	 */
	public Detail execute(Detail pDetail) throws Exception {
                Taccount taccount = getAccount(pDetail);
        		if (taccount == null) {
        			return null;
        		}
                // A new BalanceData is set before AccountBalances is built, so keep this order.
                // The balances are taken up to the application's default expiry date.
                TransactionBalance.setBalanceData(new BalanceData());
                accountBalances=new  AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
		if (accountBalances ==null) { 
			return pDetail; 
		}
		fillDetail(pDetail);
		return pDetail;
	}

	/**
	 * Llena la tabla con los saldos para una cuenta especifica
	 * 
	 * @param pDetail
	 *            pantalla con titulo
	 * @throws Exception
	 */
	private void fillDetail(Detail pDetail) throws Exception {

		Table balancetable = pDetail.findTableByAlias("E-SALDOS");
		// Cleared first, so the table always leaves with exactly one record for this account.
		balancetable.clearRecords();
		Record record = new Record();
		// Most fill methods write Constant.BD_ZERO when a balance is null. Accountant, available
		// and payroll are written without that default.
		fillAccountant(record);
		fillWithhold(record);
		fillLocked(record);
		fillPawned(record);
		fillAvailable(record);
		fillEffective(record);
		fillRetention(record);
		fillContrated(record);
		fillOccasional(record);
		fillCheckauthorized(record);
		fillIndirect(record);
		fillSaving(record);
		fillEfectiveWithHold(record);
		fillPayroll(record);
		fillBalanceCanceled(record);
		balancetable.addRecord(record);
	}

	/**
	 * Obtiene saldo contable
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillAccountant(Record pRecord) throws Exception {

		pRecord.findFieldByNameCreate("SCONTABLE").setValue(accountBalances.getAccountant().toString());
	}

	/**
	 * Obtiene retenciones
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillWithhold(Record pRecord) throws Exception {

		// The withholding value is passed as it is, without toString, unlike the other fields.
		pRecord.findFieldByNameCreate("SRETENCIONES").setValue(accountBalances.getWithhold());
	}

	/**
	 * Obtiene saldos de reserva
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillLocked(Record pRecord) throws Exception {

		pRecord.findFieldByNameCreate("SBLOQUEADO").setValue(
				(accountBalances.getLocked()==null ? Constant.BD_ZERO : accountBalances.getLocked()).toString());
	}

	/**
	 * Obtiene saldos pignorados
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillPawned(Record pRecord) throws Exception {

		pRecord.findFieldByNameCreate("SPIGNORADO").setValue(
				(accountBalances.getPawned()==null ? Constant.BD_ZERO : accountBalances.getPawned()).toString());
	}

	/**
	 * Obtiene saldos disponibles
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillAvailable(Record pRecord) throws Exception {

		pRecord.findFieldByNameCreate("SDISPONIBLE").setValue(accountBalances.getAvailable().toString());
	}

	/**
	 * Obtiene saldos en efectivo
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillEffective(Record pRecord) throws Exception {

		pRecord.findFieldByNameCreate("SEFECTIVO").setValue(
				(accountBalances.getEffective()==null ? Constant.BD_ZERO : accountBalances.getEffective()).toString());
	}

	/**
	 * Obtiene saldos de retencion judicial
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillRetention(Record pRecord) throws Exception {

		pRecord.findFieldByNameCreate("SRETENCIONJUDICIAL").setValue(
				(accountBalances.getRetentions()==null ? Constant.BD_ZERO : accountBalances.getRetentions()).toString());
	}

	/**
	 * Obtiene sobregiros contratados
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillContrated(Record pRecord) throws Exception {

		// Writes two fields, the authorized amount and the overdraft itself. Each null defaults to
		// zero on its own.
		pRecord.findFieldByNameCreate("AUTORCONTRATADO").setValue(
				(accountBalances.getContratedauthorizedoverdraft()==null ?
				  Constant.BD_ZERO : accountBalances.getContratedauthorizedoverdraft()).toString());
		pRecord.findFieldByNameCreate("SCONTRATADO").setValue(
				(accountBalances.getContratedoverdraft()==null ? 
				  Constant.BD_ZERO : accountBalances.getContratedoverdraft()).toString());
	}

	/**
	 * Obtiene sobregiros ocasionales
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillOccasional(Record pRecord) throws Exception {

		// Same pattern for occasional overdraft: authorized amount first, then the overdraft, each
		// with its own zero default.
		pRecord.findFieldByNameCreate("AUTOROCASIONAL").setValue(
				(accountBalances.getOccasionalauthorizedoverdraft()==null?
				  Constant.BD_ZERO : accountBalances.getOccasionalauthorizedoverdraft()).toString());
		pRecord.findFieldByNameCreate("SOCASIONAL").setValue(
				(accountBalances.getOccasionaloverdraft()==null ?
				 Constant.BD_ZERO : accountBalances.getOccasionaloverdraft()).toString());
	}

	/**
	 * Obtiene sobregiros de cheques
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillCheckauthorized(Record pRecord) throws Exception {

		// Same pattern for check overdraft, with the authorized amount and the overdraft kept in
		// separate fields.
		pRecord.findFieldByNameCreate("AUTORCHEQUES").setValue(
				(accountBalances.getCheckauthorizedoverdraft()==null ?
				  Constant.BD_ZERO : accountBalances.getCheckauthorizedoverdraft()).toString());
		pRecord.findFieldByNameCreate("SCHEQUES").setValue(
				(accountBalances.getCheckoverdraft()==null ? 
				  Constant.BD_ZERO : accountBalances.getCheckoverdraft()).toString());
	}

	/**
	 * Obtiene indirectos
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillIndirect(Record pRecord) throws Exception {

		pRecord.findFieldByNameCreate("SINDIRECTO").setValue(
				(accountBalances.getIndirectoverdraft()==null ?
				  Constant.BD_ZERO : accountBalances.getIndirectoverdraft()).toString());
	}

	/**
	 * Obtiene campo deudor
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillSaving(Record pRecord) throws Exception {

		pRecord.findFieldByNameCreate("SDEUDOR").setValue(
				(accountBalances.getSavingoverdraft()==null ?
				  Constant.BD_ZERO : accountBalances.getSavingoverdraft()).toString());
	}

	/**
	 * Obtiene los saldos con retencion para una cuenta
	 * 
	 * @param pRecord
	 *            registro con el nombre de acuerdo al tipo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillEfectiveWithHold(Record pRecord) throws Exception {
		// SEFECTIVOFUTURO takes the effective-with-withholding balance and shows zero when it is
		// null.
		pRecord.findFieldByNameCreate("SEFECTIVOFUTURO").setValue(
				(accountBalances.getEfectiveWithHold()==null ?
				  Constant.BD_ZERO : accountBalances.getEfectiveWithHold()).toString());
	}

	/**
	 * Obtiene el recaudo de la planilla
	 * 
	 * @param pRecord
	 *            registro donde debe copiarse el saldo
	 * @throws Exception
	 *             Errores de negocio
	 */
	private void fillPayroll(Record pRecord) throws Exception {
		pRecord.findFieldByNameCreate("SPLANILLA").setValue(accountBalances.getPayroll().toString());
	}

	private void fillBalanceCanceled(Record record) throws Exception {
	    // The specific balance "SXPSR" is read twice, once for the null check and once for the
	    // value. A null is written as BigDecimal.ZERO.
	    record.findFieldByNameCreate("SCANCELLED").setValue((accountBalances.getSpecificbalance("SXPSR") == null ? BigDecimal.ZERO : accountBalances.getSpecificbalance("SXPSR")).toString());
    }

}
