/*
 * Releases all or part of a funds block on an account and undoes such a release on reversal.
 * executeNormal finds the current block row in one of three ways: by the concept of the automatic
 * blocking event, by a SECUENCIA request field, or by the movement's account and optional
 * subaccount. The private overload then validates the row, subtracts the movement amount from the
 * pending amount and updates the row. executeReverse finds the row written by the reversed
 * message, adds its released amount back to the current row and updates that row. The status field
 * is written by findPendiente and nuevoMontoPendiente and read right afterwards, so each must run
 * before the status is stored.
 */
package com.torravio.view.command.item.acco;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.fin.helper.CommandItem;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;

/**
 * @descripcion Levanta total o parcialmente un bloqueo de fondos
 */
public class NoBlokingFunds implements CommandItem {
    
	/**
	 * Current block row (fhasta equal to the default expiry timestamp) for one account, company
	 * and block sequence.
	 */
	private static String hQLAccountBlock="FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
		+ "WHERE t.pk.ccuenta=:vCuenta AND t.pk.sbloqueofondos=:vSecuencia AND t.pk.cpersona_compania=:vCompania AND "
		+ "t.pk.fhasta = :v_timestamp ";

	/**
	 * Same as the sequence query but without the sequence; findBlockRecordByMovement may append a
	 * sequence condition to it.
	 */
	private static String hQLAccountBlock2="FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
		+ "WHERE t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompania AND "
		+ "t.pk.fhasta = :v_timestamp ";
	
	/**
	 * Has no fhasta filter, so it matches the row carrying the message number stored by an earlier
	 * release, whatever its fhasta.
	 */
	public static String hQLREVERSE="FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
		+ "WHERE t.numeromensaje = :vnumeromensaje ";
	
    private static String hQLREVERSEfindVigente="FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
    	+ "WHERE t.pk.ccuenta=:vCuenta AND t.pk.sbloqueofondos=:vSecuencia AND t.pk.cpersona_compania=:vCompania AND "
    	+ "t.pk.fhasta = :v_timestamp ";

	/**
	 * Current block row of an account whose concept equals the given one.
	 */
	private static String hQLFINDBYCONCEPT="FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
		+ "WHERE t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompania AND "
		+ "t.pk.fhasta = :v_timestamp AND t.cconcepto = :vConcept ";
	
	//Constantes
	private static final String COMPANIA="vCompania";
	/**
	 * Name of the request detail field holding the block sequence, not a query parameter name.
	 */
	private static final String SECUENCIA="SECUENCIA";
	private static final String CUENTA="vCuenta";
	private static final String FHASTA="v_timestamp";
    
    /**
     * Block status computed by findPendiente or nuevoMontoPendiente and stored by the caller in
     * the following steps; instance state shared between these calls.
     */
    private String status;

    public void executeNormal(Movement pMovement) throws Exception {
    	
    	Taccountblokingfunds taccountblokingfunds = null;
    	
		//Obtener la cuenta
		Taccount taccount = TransactionHelper.getTransactionData().getAccount(pMovement.getCpersona_compania(), pMovement.getCcuenta());
		Tviewproduct tviewproduct = ViewHelper.getInstance().getTviewproduct(taccount.getPk().getCpersona_compania(), taccount.getCsubsistema(),
				taccount.getCgrupoproducto(), taccount.getCproducto());
		
		// The concept path is taken only when the product's compensacionservicio is "1" and both
		// the transaction and the subsystem differ from their origin values; if either one
		// matches, the sequence or movement path is used.
		if (tviewproduct.getCompensacionservicio()!=null && tviewproduct.getCompensacionservicio().compareTo("1") == 0
				&& pMovement.getCtransaccion().compareTo(pMovement.getCtransaccion_origen()) != 0
				&& pMovement.getCsubsistema().compareTo(pMovement.getCsubsistema_origen()) != 0) {
					
			taccountblokingfunds = findBlockRecordByConcept(taccount, ProcessTypes.AUTOMATIC_BLOCKING.getProcess());
					
		} else {

			String vSecuencia = "";

			// A SECUENCIA field that is present but has a null value falls through to the movement
			// lookup.
			if (RequestData.getDetail().findFieldByName(SECUENCIA) != null && RequestData.getDetail().findFieldByName(SECUENCIA).getValue() != null) {

				VerifyControlField verifyControlField = new VerifyControlField();

				verifyControlField.existField(RequestData.getDetail(), SECUENCIA);
				vSecuencia = (String) BeanManager.convertObject(RequestData.getDetail().findFieldByName(SECUENCIA).getValue(), String.class);

				taccountblokingfunds = this.findBlockRecordBySequence(pMovement, vSecuencia);
			} else {

				taccountblokingfunds = this.findBlockRecordByMovement(pMovement);
			}
		}
		
		this.executeNormal(taccountblokingfunds, pMovement);		
	}
    
    
    private void executeNormal(Taccountblokingfunds taccountblokingfunds, Movement pMovement) throws Exception {
		
		if (taccountblokingfunds == null) {

			throw new TorravioException("DVI148", "BLOQUEO PARA LA CUENTA {0} NO LOCALIZADO.", new Object[] {pMovement.getCcuenta() });

		}

		if (taccountblokingfunds.getEstatusbloqueo().equals(BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType())) {

			throw new TorravioException("DVI102", "EL BLOQUEO YA FUE LEVANTADO TOTALMENTE", new Object[] {});
		}

		// The released amount is overwritten with this movement's amount in account currency, not
		// accumulated; reversal later adds exactly this value back.
		taccountblokingfunds.setMontoliberado(pMovement.getValormonedacuenta());
		// Must come before the status assignment below, since findPendiente sets the status field
		// as a side effect.
		taccountblokingfunds.setMontopendiente(findPendiente(taccountblokingfunds.getMontopendiente(), pMovement.getValormonedacuenta()));
		taccountblokingfunds.setNumeromensaje(RequestData.getDetail().getMessageid());
		taccountblokingfunds.setCusuario(RequestData.getDetail().getUser());
		Taccountingdatebranch vFechaContable = FinancialHelper.getInstance().getAccountingdate(RequestData.getDetail().getCompany(), 0);
		taccountblokingfunds.setFcontable(vFechaContable.getFcontable());
		taccountblokingfunds.setCsucursal(RequestData.getDetail().getOriginbranch());
		taccountblokingfunds.setCoficina(RequestData.getDetail().getOriginoffice());
		taccountblokingfunds.setEstatusbloqueo(status);

		Helper.update(taccountblokingfunds);
	}

    public BigDecimal findPendiente(BigDecimal vValorPendiente, BigDecimal vMontoDeliverado) throws Exception {
        
    	// compareTo returns 1 only when the amount is greater than zero, so zero and negative
    	// amounts are rejected.
    	if (vMontoDeliverado.compareTo(Constant.BD_ZERO) != 1 ){
        	
    		throw new TorravioException("DVI146", "EL VALOR A DESBLOQUEAR DEBE SER MAYOR A CERO.", new Object[]{});
        }
    	
    	// Example: with pending 100, a release of 120 raises DVI147; a release of 30 returns 70
    	// with status INGRESADA; a release of 100 returns 0 with status LEVANTAMIENTO_TOTAL.
    	if (vMontoDeliverado.compareTo(vValorPendiente) == 1) {
    		
    		throw new TorravioException("DVI147", "EL VALOR A DESBLOQUEAR {0} SUPERA " +
    				"EL SALDO BLOQUEADO DISPONIBLE {1}.", new Object[]{vMontoDeliverado.toString(),vValorPendiente.toString()});
    	}
    	BigDecimal vPendiente = vValorPendiente.subtract(vMontoDeliverado);
    	
    	if (vPendiente.compareTo(Constant.BD_ZERO) == 0) {

			status = BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType();
		} else {
			
			status = BlockedStatusTypes.INGRESADA.getType();
		}
        return vPendiente;
    }

	public Taccountblokingfunds findBlockRecordBySequence(Movement pMovement, String vSecuencia) throws Exception {

		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(hQLAccountBlock);
		utilHB.setString(CUENTA, pMovement.getCcuenta());
		// Integer.parseInt throws NumberFormatException when the request value is not a whole
		// number.
		utilHB.setInteger("vSecuencia", Integer.parseInt(vSecuencia));
		utilHB.setInteger(COMPANIA, pMovement.getCpersona_compania());
		utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());

		return (Taccountblokingfunds) utilHB.getObject();
	}
	
	public Taccountblokingfunds findBlockRecordByMovement(Movement pMovement) throws Exception {

		UtilHB utilHB = new UtilHB();
		String sentence = hQLAccountBlock2;
		
		// The sequence clause and its parameter binding are guarded by the same subaccount check,
		// so they stay in step; without a subaccount the query is not narrowed by sequence.
		if (pMovement.getSubcuenta() != null) {
			sentence += " AND t.pk.sbloqueofondos = :v_sbloqueo";
		}
		
		utilHB.setSentence(sentence);
		utilHB.setString(CUENTA, pMovement.getCcuenta());
		utilHB.setInteger(COMPANIA, pMovement.getCpersona_compania());
		utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());

		if (pMovement.getSubcuenta() != null) {
			utilHB.setInteger("v_sbloqueo", pMovement.getSubcuenta());
		}
		return (Taccountblokingfunds) utilHB.getObject();
	}

	public void executeReverse(Movement pMovement) throws Exception {
		
		// The row found by message number is the one stamped by the release being reversed; its
		// montoliberado is the amount to restore.
		Taccountblokingfunds taccountblokingfunds = obtainObject(pMovement);
		Taccountblokingfunds taccountblokingfundsVigente = obtainObjectVigente(taccountblokingfunds);
		// Only a REVERSADO status is rejected here; the current row's status is then reset from
		// the restored pending amount.
		if (taccountblokingfundsVigente.getEstatusbloqueo().equals(BlockedStatusTypes.REVERSADO.getType())){
			throw new TorravioException("DVI103", "EL BLOQUEO YA FUE REVERSADO.", new Object[] {});
		}
		taccountblokingfundsVigente.setMontopendiente(nuevoMontoPendiente(taccountblokingfunds, taccountblokingfundsVigente));
		taccountblokingfundsVigente.setEstatusbloqueo(status);
		Helper.update(taccountblokingfundsVigente);
	}
	
	public Taccountblokingfunds obtainObject(Movement pMovement) throws Exception {
		
		// The id of the message being reversed, matched against the numeromensaje saved by
		// executeNormal.
		java.lang.String vMensaje = RequestData.getDetail().getMessageidreverse().toString();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLREVERSE);
		utilHB.setString("vnumeromensaje", vMensaje);

		Taccountblokingfunds taccountblokingfunds = (Taccountblokingfunds) utilHB.getObject();

		if (taccountblokingfunds == null) {

			throw new TorravioException("DVI149", "BLOQUEO NO LOCALIZADO.", new Object[] {});

		}
		
		return taccountblokingfunds;
	}
	
	public Taccountblokingfunds obtainObjectVigente(Taccountblokingfunds taccountblokingfunds) throws Exception {
    	
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLREVERSEfindVigente);
		utilHB.setString(CUENTA, taccountblokingfunds.getPk().getCcuenta());
		// Uses the key of the released row to reach the current row of the same block, whose
		// fhasta is the default expiry timestamp.
		utilHB.setInteger("vSecuencia", taccountblokingfunds.getPk().getSbloqueofondos());
		utilHB.setInteger(COMPANIA, taccountblokingfunds.getPk().getCpersona_compania());
		utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());

		Taccountblokingfunds taccountblokingfundsVigente = (Taccountblokingfunds) utilHB.getObject();

		if (taccountblokingfundsVigente == null) {

			throw new TorravioException("DVI149", "BLOQUEO NO LOCALIZADO.", new Object[] {});

		}
		
		return taccountblokingfundsVigente;
	}
	
    public BigDecimal nuevoMontoPendiente(Taccountblokingfunds montoLiberadoReversado, Taccountblokingfunds montoLiberadoAcual) throws Exception {
        
    	// Example: a current pending amount of 70 and a reversed release of 30 give 100 and status
    	// INGRESADA; the status is LEVANTAMIENTO_TOTAL only when the sum is zero.
    	BigDecimal vNuevoMontoPendiene = montoLiberadoAcual.getMontopendiente().add(montoLiberadoReversado.getMontoliberado());
    	
    	if (vNuevoMontoPendiene.compareTo(new BigDecimal(0))==0){
			status = BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType();
		} else {
			status = BlockedStatusTypes.INGRESADA.getType();
		}
        return vNuevoMontoPendiene;
    }

    
	/**
	 * Find the block record selecting by account number and inner transaction code (concept definition).
	 *  */
	private Taccountblokingfunds findBlockRecordByConcept(Taccount pAccount, String pEvent) throws Exception {

		// Get transaction and concept from the subsystem event.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pAccount.getCsubsistema(), pEvent,
				pAccount.getPk().getCpersona_compania());
		// The event for the account's subsystem and the given process names a transaction and
		// version; the item definition for the event's rubro supplies the concept that the query
		// filters on.
		Transaction transaction = new Transaction(event.getPk().getCsubsistema(), event.getCtransaccion(), event.getVersiontransaccion());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());

		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(hQLFINDBYCONCEPT);
		utilHB.setString(CUENTA, pAccount.getPk().getCcuenta());
		utilHB.setString("vConcept", titemdefinition.getCconcepto());
		utilHB.setInteger(COMPANIA, pAccount.getPk().getCpersona_compania());
		utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());

		return (Taccountblokingfunds) utilHB.getObject();
	}

}
