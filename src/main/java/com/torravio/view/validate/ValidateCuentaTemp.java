/*
 * Finds or creates the account for a client in one currency and routes a financial entry to it.
 * The client comes from record 0 of a TCUENTA table that must already be in the Detail. The
 * currency comes from the Detail field CMONEDA. getAccountPerson searches for an existing product
 * group "91" account. If none exists, CreateNewAccount_Check opens one, and the code reads the
 * number back from TCUENTA. Either way, the first FINANCIERO record gets that account, the
 * company, subaccount "0" and the currency. _CUENTA gets the account number, and the four account
 * tables are removed.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.maintenance.CreateNewAccount_Check;

/**
 * Crear Cuentas Temporales
 *
 */
public class ValidateCuentaTemp extends MaintenanceCommand {
	private static final String FINANCIERO = "FINANCIERO";
	private static final String TCUENTA = "TCUENTA";
	
	/**
	 * Returns the number of the company's account in group "91" for this client and currency whose
	 * fhasta equals the default expiry timestamp; no row yields null.
	 */
	private static final String HQL_VALIDATE_COUNT = "SELECT o.pk.ccuenta FROM com.torravio.hb.persistence.acco.Taccount o "
            								    + "WHERE o.cgrupoproducto= :cgrupoproducto AND o.cpersona_cliente= :cpersona_cliente "
            								    + "AND o.cmoneda= :cmoneda AND o.pk.fhasta = :v_timestamp AND o.pk.cpersona_compania =:vCompania ";   

	public Detail executeNormal(Detail pDetail) throws Exception {

		//Consulta de la cuenta interna
		Integer pPersonAco 			= (Integer) BeanManager.convertObject(pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByName("CPERSONA_CLIENTE").getValue(), Integer.class);
		String pMonedaAco 			= pDetail.findFieldByName("CMONEDA").getValue().toString();
		String CcuentaExist			= getAccountPerson(pDetail.getCompany(),pPersonAco,pMonedaAco);

		// An existing account is reused: its number goes into TCUENTA and _CUENTA, and the entry
		// is pointed at it.
		if (CcuentaExist != null) {
			pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByNameCreate("CCUENTA").setValue(CcuentaExist);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("CUENTA").setValue(CcuentaExist);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("COMPANIA").setValue(pDetail.getCompany());
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("SUBCUENTA").setValue("0");
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("MONEDACUENTA").setValue(pMonedaAco);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("MONEDAORIGINAL").setValue(pMonedaAco);
			pDetail.findFieldByNameCreate("_CUENTA").setValue(CcuentaExist);
		} else {
			// Unlike ValidateCuentaInterna, no setTipoCuenta call comes before this one.
			CreateNewAccount_Check cvc = new CreateNewAccount_Check();
			cvc.executeNormal(pDetail);
			// The new number is read from CCUENTA of TCUENTA record 0 after creation. The
			// FINANCIERO update below matches the one in the other branch.
			CcuentaExist = (String)pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByName("CCUENTA").getValue();
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("CUENTA").setValue(CcuentaExist);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("COMPANIA").setValue(pDetail.getCompany());
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("SUBCUENTA").setValue("0");
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("MONEDACUENTA").setValue(pMonedaAco);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(0)).findFieldByNameCreate("MONEDAORIGINAL").setValue(pMonedaAco);
			pDetail.findFieldByNameCreate("_CUENTA").setValue(CcuentaExist);				
		}
		// The three companion tables are removed by name as well, though this class never adds
		// them.
		pDetail.removeTable(TCUENTA);
		pDetail.removeTable("TCUENTASPERSONA");
		pDetail.removeTable("TCUENTAFIRMANTES");
		pDetail.removeTable("TCUENTASVISTA");
		return pDetail;
	}

	/**
	 * Binds the fixed group "91", the client, the currency, the default expiry timestamp and the
	 * company into the query.
	 */
	private String getAccountPerson(Integer pCompania, Integer pPerson,
			String pCmoneda) throws Exception {
		final UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ValidateCuentaTemp.HQL_VALIDATE_COUNT);
        utilHB.setString("cgrupoproducto","91");
        utilHB.setInteger("cpersona_cliente", pPerson);
        utilHB.setString("cmoneda", pCmoneda);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("vCompania", pCompania);
        return (String) utilHB.getObject();
	}
	/**
	 * Reversal leaves the Detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
