/*
 * Builds one balance row for a single account and writes it into the E-SALDOS table of the
 * request. executeNormal copies the account number from the FINANCIERO table into the TCUENTA
 * record field and criterion, then hands over to execute. execute resolves the account, computes
 * its balances and fills the row. The computed AccountBalances is kept in a field that every fill
 * method reads, so the fill methods only see this account's figures after execute has assigned it
 * in the same call. Reversal leaves the detail untouched.
 */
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
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;

public class ObtainAccountBalancesMaintenance extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Balances of the account being processed; overwritten on each execute call and read by all
	 * fill methods.
	 */
	private AccountBalances accountBalances = null;

	public Detail executeNormal(Detail pDetail) throws Exception {

		// Any failure while copying, such as a missing table, record or field, is swallowed.
		// execute still runs, and getAccount looks the account up from whatever criterion or
		// FINANCIERO record is present.
		try {

			// LLenar los criterios
			String pcuentaFinan = (String) pDetail.findTableByName("FINANCIERO").findRecordByNumber(0).findFieldByName(
					"CUENTA").getValue();
			pDetail.findTableByAlias("TCUENTA").findRecordByNumber(0).findFieldByNameCreate("CCUENTA").setValue(
					pcuentaFinan);
			// The value goes into both record 0 and the CCUENTA criterion, because getAccount
			// reads the criterion, not the record field.
			pDetail.findTableByAlias("TCUENTA").findCriterionByName("CCUENTA").setValue(pcuentaFinan);
		} catch (Exception e) {

		}

		return execute(pDetail);
	}

	/**
	 * Nothing is written by this command, so reversal returns the detail as received.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	public Detail execute(Detail pDetail) throws Exception {

		// When no account matches, the caller gets null rather than the detail.
		Taccount taccount = getAccount(pDetail);
		if (taccount == null) {
			return null;
		}

		// A new BalanceData is set on TransactionBalance for this request before the account's
		// balances are computed.
		TransactionBalance.setBalanceData(new BalanceData());
		accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());

		if (accountBalances == null)
			return pDetail;
		fillDetail(pDetail);

		return pDetail;
	}

	/**
	 * Takes the account number from the CCUENTA criterion of TCUENTA. If that lookup throws, it
	 * takes the CUENTA field of the first real-data record of FINANCIERO. If both fail, the number
	 * stays null and is still passed to AccountHelper together with the request company.
	 */
	private Taccount getAccount(Detail pDetail) throws Exception {

		String pAccount = null;

		try {
			pAccount = (String) pDetail.findTableByName("TCUENTA").findCriterionByName("CCUENTA").getValue();
		} catch (Exception e) {
			try {
				pAccount = (String) ((Record) pDetail.findTableByName("FINANCIERO").getRealData().get(0))
						.findFieldByName("CUENTA").getValue();
			} catch (Exception ex) {
			}
		}

		Integer pCompany = pDetail.getCompany();
		AccountHelper accountHelper = new AccountHelper();
		return accountHelper.getAccount(pCompany, pAccount);
	}

	private void fillDetail(Detail pDetail) throws Exception {

		Table balancetable = pDetail.findTableByAlias("E-SALDOS");
		// Clearing before the single addRecord leaves E-SALDOS with one row per call instead of
		// rows piling up across calls.
		balancetable.clearRecords();

		Record record = new Record();

		fillAccountant(record);
		fillWithhold(record);
		fillLocked(record);
		fillPawned(record);
		fillAvailable(record);
		fillEffective(record);
		fillContrated(record);
		fillOccasional(record);
		fillCheckauthorized(record);
		fillIndirect(record);
		fillSaving(record);
		fillEfectiveWithHold(record);
		fillPayroll(record);

		balancetable.addRecord(record);
	}

	private void fillAccountant(Record pRecord) throws Exception {

		// SCONTABLE, SDISPONIBLE and SPLANILLA hold the getter's value as text with no zero
		// substitution, unlike the guarded fields.
		pRecord.findFieldByNameCreate("SCONTABLE").setValue(accountBalances.getAccountant().toString());
	}

	private void fillWithhold(Record pRecord) throws Exception {

		// SRETENCIONES receives the getter's object itself, while every other field here receives
		// a string.
		pRecord.findFieldByNameCreate("SRETENCIONES").setValue(accountBalances.getWithhold());
	}

	private void fillLocked(Record pRecord) throws Exception {
		// A null locked amount is written as the text of Constant.BD_ZERO, so this field is never
		// left without a value.
		pRecord.findFieldByNameCreate("SBLOQUEADO").setValue(
				(accountBalances.getLocked() == null ? Constant.BD_ZERO : accountBalances.getLocked()).toString());
	}

	private void fillPawned(Record pRecord) throws Exception {
		pRecord.findFieldByNameCreate("SPIGNORADO").setValue(
				(accountBalances.getPawned() == null ? Constant.BD_ZERO : accountBalances.getPawned()).toString());
	}

	private void fillAvailable(Record pRecord) throws Exception {
		pRecord.findFieldByNameCreate("SDISPONIBLE").setValue(accountBalances.getAvailable().toString());
	}

	private void fillEffective(Record pRecord) throws Exception {
		pRecord.findFieldByNameCreate("SEFECTIVO").setValue(
				(accountBalances.getEffective() == null ? Constant.BD_ZERO : accountBalances.getEffective())
						.toString());

	}

	private void fillContrated(Record pRecord) throws Exception {
		// Contracted overdraft fills two fields, each null-guarded on its own: AUTORCONTRATADO
		// from the authorized amount and SCONTRATADO from the overdraft amount.
		pRecord.findFieldByNameCreate("AUTORCONTRATADO").setValue(
				(accountBalances.getContratedauthorizedoverdraft() == null ? Constant.BD_ZERO : accountBalances
						.getContratedauthorizedoverdraft()).toString());

		pRecord.findFieldByNameCreate("SCONTRATADO").setValue(
				(accountBalances.getContratedoverdraft() == null ? Constant.BD_ZERO : accountBalances
						.getContratedoverdraft()).toString());
	}

	private void fillOccasional(Record pRecord) throws Exception {
		// Same pairing for occasional overdraft: AUTOROCASIONAL holds the authorized amount and
		// SOCASIONAL the overdraft.
		pRecord.findFieldByNameCreate("AUTOROCASIONAL").setValue(
				(accountBalances.getOccasionalauthorizedoverdraft() == null ? Constant.BD_ZERO : accountBalances
						.getOccasionalauthorizedoverdraft()).toString());
		pRecord.findFieldByNameCreate("SOCASIONAL").setValue(
				(accountBalances.getOccasionaloverdraft() == null ? Constant.BD_ZERO : accountBalances
						.getOccasionaloverdraft()).toString());
	}

	private void fillCheckauthorized(Record pRecord) throws Exception {
		// Check overdraft pairs AUTORCHEQUES, the authorized amount, with SCHEQUES.
		pRecord.findFieldByNameCreate("AUTORCHEQUES").setValue(
				(accountBalances.getCheckauthorizedoverdraft() == null ? Constant.BD_ZERO : accountBalances
						.getCheckauthorizedoverdraft()).toString());
		pRecord.findFieldByNameCreate("SCHEQUES").setValue(
				(accountBalances.getCheckoverdraft() == null ? Constant.BD_ZERO : accountBalances
						.getCheckoverdraft()).toString());
	}

	private void fillIndirect(Record pRecord) throws Exception {
		pRecord.findFieldByNameCreate("SINDIRECTO").setValue(
				(accountBalances.getIndirectoverdraft() == null ? Constant.BD_ZERO : accountBalances
						.getIndirectoverdraft()).toString());
	}

	private void fillSaving(Record pRecord) throws Exception {
		// The saving overdraft is stored under SDEUDOR.
		pRecord.findFieldByNameCreate("SDEUDOR").setValue(
				(accountBalances.getSavingoverdraft() == null ? Constant.BD_ZERO : accountBalances
						.getSavingoverdraft()).toString());
	}

	private void fillEfectiveWithHold(Record pRecord) throws Exception {
		// getEfectiveWithHold is stored under SEFECTIVOFUTURO.
		pRecord.findFieldByNameCreate("SEFECTIVOFUTURO").setValue(
				(accountBalances.getEfectiveWithHold() == null ? Constant.BD_ZERO : accountBalances
						.getEfectiveWithHold()).toString());
	}

	private void fillPayroll(Record pRecord) throws Exception {
		pRecord.findFieldByNameCreate("SPLANILLA").setValue(accountBalances.getPayroll().toString());
	}
}
