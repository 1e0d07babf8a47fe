/*
 * Reports the status, customer delivery date and currency of one check of an account, filling the
 * ESTADO_CHEQUE, FECHA_ENTREGA and MONEDA fields of the incoming Detail and returning that same
 * Detail. It first looks for a registered check record through ViewHelper. Only when no check
 * record exists does it run its own query for the current checkbook whose number range covers the
 * check, and it then derives an active or inactive state from that checkbook's status. Company 2
 * is passed as a literal to every lookup.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Taccountcheckbook;
import com.torravio.hb.persistence.acco.view.Tcheck;
import com.torravio.hb.persistence.acco.view.Tcheckstatus;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.common.ViewHelper;

public class ObtainCheckInformation extends QueryCommand {
	
	/**
	 * Set at the start of each execute call, so it holds whatever instance the most recent call
	 * obtained.
	 */
	public ViewHelper viewHelper;

	/**
	 * Consulta de la chequera vigente que contiene el numero de cheque
	 */
	public static final String HQL_ACCHBOOK = "from com.torravio.hb.persistence.acco.view.Taccountcheckbook t  " +
			"where t.pk.cpersona_compania = :ciaperson  "+
			"and t.pk.ccuenta= :account  "+
			"and :checknumber between t.primercheque and t.ultimocheque  "+ "and t.pk.fhasta= :v_timestamp ";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		viewHelper =  ViewHelper.getInstance();

		String cuenta = (String) pDetail.findFieldByName("_CUENTA").getValue();
		// The field value may arrive as another type, so it is converted to Integer before it is
		// compared with the checkbook bounds below.
		Integer numcheque = (Integer) BeanManager.convertObject(pDetail.findFieldByName("NUMERO_CHEQUE").getValue() , Integer.class);

		Tcheck tcheck = viewHelper.getCheck(2, cuenta, numcheque);
		if (tcheck == null){

			Taccountcheckbook checkbook = getAccountCheckBook(2, cuenta, numcheque);
			if (checkbook == null)
				throw new TorravioException("DVI279", "NO EXISTE LA CHEQUERA PARA LA CUENTA SELECCIONADA",new Object[]{});
			if (numcheque < checkbook.getPrimercheque() || numcheque > checkbook.getUltimocheque())
				throw new TorravioException("DVI276", "NO EXISTE EL CHEQUE PARA LA CUENTA SELECCIONADA",new Object[]{});
			// Only a checkbook status of exactly ENT yields ACTIVO; any other status yields
			// INACTIVO, including the same letters in a different case, since compareTo is
			// case-sensitive.
			if (checkbook.getCestatuschequera().compareTo("ENT") == 0){
				pDetail.findFieldByName("ESTADO_CHEQUE").setValue("ACTIVO");
				pDetail.findFieldByName("FECHA_ENTREGA").setValue(checkbook.getFentregacliente());
				pDetail.findFieldByName("MONEDA").setValue(pDetail.findFieldByName("MONEDACTA").getValue());
			}
			else{
				pDetail.findFieldByName("ESTADO_CHEQUE").setValue("INACTIVO");
				pDetail.findFieldByName("FECHA_ENTREGA").setValue(checkbook.getFentregacliente());
				pDetail.findFieldByName("MONEDA").setValue(pDetail.findFieldByName("MONEDACTA").getValue());
			}
		}
		else{
			// A registered check takes its state text from the status catalogue description
			// instead of the checkbook status, but the checkbook is still read for the delivery
			// date.
			Tcheckstatus tcheckstatus = viewHelper.getTckeckstatus(tcheck.getCestatuscheque());
			Taccountcheckbook checkbook = viewHelper.getAccountCheckBook(2, cuenta, tcheck.getPk().getNumerocheque());
			pDetail.findFieldByName("ESTADO_CHEQUE").setValue(tcheckstatus.getDescripcion());
			pDetail.findFieldByName("FECHA_ENTREGA").setValue(checkbook.getFentregacliente());
			pDetail.findFieldByName("MONEDA").setValue(pDetail.findFieldByName("MONEDACTA").getValue());
		}

		return pDetail;
	}

	/**
	 * 
	 * 
	 * @param pCiaPerson
	 *            Codigo de la compañía
	 * @param pAccount
	 *            Cuenta
	 * @param pChecknumber
	 *            Número de cheque
	 * @return Chequera
	 * @throws Exception
	 */
	private Taccountcheckbook getAccountCheckBook(Integer pCiaPerson,
			String pAccount, Integer pChecknumber) throws Exception {
		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(HQL_ACCHBOOK);

		// The timestamp parameter is the default expiry timestamp, which selects the current
		// version of the checkbook row. The between test includes both the first and the last
		// check number.
		utilHB.setInteger("ciaperson", pCiaPerson);
		utilHB.setString("account", pAccount);
		utilHB.setInteger("checknumber", pChecknumber);
		utilHB.setTimestamp("v_timestamp",
				ApplicationDates.getDefaultExpiryTimestamp());

		Taccountcheckbook taccountcheckbook = (Taccountcheckbook) utilHB
				.getObject();

		return taccountcheckbook;
	}

}
