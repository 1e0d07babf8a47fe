/*
 * Blocks a garnishment when it would leave the account below a company-wide protected balance. It
 * first reads the company parameter SALDONOEMBARGABLE and fails with DVI331 if it is undefined. It
 * then takes VALOR and CUENTA from record 0 of the FINANCIERO table and loads that account's
 * balances at the accounting date. It requires the effective balance minus VALOR to be at least
 * the parameter's numeric value. Each failed step throws its own coded exception, so the order of
 * the checks decides which error is reported.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.List;

public class ValidateBalanceNotDistress extends MaintenanceCommand {

	/**
	 * Looks up one system parameter row for the company at the default expiry timestamp.
	 */
	private static final String HQL_SYSTEMPARAMETER = "from com.torravio.hb.persistence.gene.Tsystemparametercompany a "
			+ "where a.pk.cpersona_compania = :cio and a.pk.fhasta = :expiredate and a.pk.cparametrosistema = :parameter";
	private static final String HQL_ACCOUNT = "from com.torravio.hb.persistence.acco.Taccount a "
			+ "where a.pk.ccuenta = :account "
			+ "and a.pk.fhasta = :expiredate "
			+ "and a.pk.cpersona_compania = :cio";

	/**
	 * Table and field names read from the request.
	 */
	private static final String T_FINANCIAL = "FINANCIERO";

	private static final String C_CUENTA = "CUENTA";

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		// Returns normally only when every check passes; reversal is a no-op.
		this.proccessValidateBalance(detail);
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	/**
	 * Verifica el parametro y si el valor es mayor al saldo afectado del cliente.
	 * 
	 * @param detail
	 * @throws Exception
	 */
	private void proccessValidateBalance(Detail detail) throws Exception {
		List<Tsystemparametercompany> systemParameter = this.getSystemParameter(detail);
		// Only the first returned parameter row is used.
		if(systemParameter != null && !systemParameter.isEmpty()) {
			validateBalance(detail , systemParameter.get(0));
		}else {
			throw new TorravioException("DVI331", "EL PARAMETRO {0} NO ESTA DEFINIDO EN EL SISTEMA.", new Object[] {"SALDONOEMBARGABLE"});
		}
	}

	/**
	 * Verifica que el saldo efectivo de la cuenta menos el valor enviado no sea menor al saldo no embargable; se llama solo si se tiene definido el tope de saldo no embargable.
	 * @param detail
	 * @param systemParameter 
	 * @throws Exception
	 */
	private void validateBalance(Detail detail , Tsystemparametercompany systemParameter) throws Exception {
		// Both fields are passed to VerifyControlField.existFieldInTable before their values are
		// read.
		VerifyControlField field = new VerifyControlField();
		field.existFieldInTable(detail , T_FINANCIAL , "VALOR");
		field.existFieldInTable(detail , T_FINANCIAL , C_CUENTA);
		BigDecimal distressValue = BigDecimal.ZERO;
		// A null VALOR is rejected with DVI171, the same code used for a missing CUENTA.
		if(detail.findTableByName(T_FINANCIAL).findRecordByNumber(0).findFieldByName("VALOR").getValue() != null) {
			distressValue = detail.findTableByName(T_FINANCIAL).findRecordByNumber(0).findFieldByName("VALOR").getBigDecimalValue();
		}else {
			throw new TorravioException("DVI171", "PARAMETRO NO ENVIADO.", new Object[] {});
		}
		if(detail.findTableByName(T_FINANCIAL).findRecordByNumber(0).findFieldByName(C_CUENTA).getValue() != null ) {
			List<Taccount> accountList = this.getAccount(detail.findTableByName(T_FINANCIAL).findRecordByNumber(0).findFieldByName(C_CUENTA).getStringValue(),detail);
			Taccount account = null;
			// No matching account gives SOL017 with the account number as its argument.
			if(accountList == null || accountList.isEmpty()) {
				throw new TorravioException("SOL017","CUENTA {0} NO LOCALIZADA",new Object[] {detail.findTableByName(T_FINANCIAL).findRecordByNumber(0).findFieldByName(C_CUENTA).getStringValue()});
			}else {
				account = accountList.get(0);
				// Balances are taken at the detail's accounting date.
				AccountBalances balance = new AccountBalances(account, detail.getAccountingDate());
				// With no balance rows the method throws TorravioCommitableException DVI319
				// instead of the plain TorravioException used elsewhere.
				if(balance.getTbalances() != null && !balance.getTbalances().isEmpty()) {
					// Example: an effective balance of 1000 and VALOR of 300 leave 700. A
					// parameter of 800 gives DVI332, while 700 or less passes, because only a
					// strictly smaller result fails.
					BigDecimal totalValue = balance.getEffective().subtract(distressValue);
					if(totalValue.compareTo(systemParameter.getValornumerico()) < 0) {
						throw new TorravioException("DVI332", "VALOR A EMBARGAR {0} ES MAYOR AL MAXIMO PERMITIDO.", new Object[] {distressValue});
					}
				}else {
					throw new TorravioCommitableException("DVI319", "CUENTA NO TIENE SALDO SUFICIENTE PARA REALIZAR ESTA OPERACION.", new Object[] {});
				}
			}
		}else {
			throw new TorravioException("DVI171", "PARAMETRO NO ENVIADO.", new Object[] {});
		}
	}
	
	/**
	 * Obtiene las cuentas por numero
	 * @param caccount
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	private List<Taccount> getAccount(String caccount, Detail detail) throws Exception {
		// Loads the current row of the account number for the detail's company.
		UtilHB util = new UtilHB();
		util.setSentence(HQL_ACCOUNT);
		util.setInteger("cio", detail.getCompany());
		util.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp());
		util.setString("account", caccount);
		return util.getList(false);
	}

	/**
	 * Obtiene el parametro del sistema
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	private List<Tsystemparametercompany> getSystemParameter(Detail detail) throws Exception {
		// The parameter code is fixed to SALDONOEMBARGABLE, the same name reported in DVI331.
		UtilHB util = new UtilHB();
		util.setSentence(HQL_SYSTEMPARAMETER);
		util.setInteger("cio", detail.getCompany());
		util.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp());
		util.setString("parameter", "SALDONOEMBARGABLE");
		return util.getList(false);
	}
}
