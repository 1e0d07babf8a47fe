package com.torravio.view.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;

/**
 * Confirma los cheques de remesas y de otras plazas depositados en una cuenta una vez cumplida su
 * retencion: el valor retenido pasa al disponible de la cuenta.
 */
public class ConfirmRemitChecks extends ConfirmLocalChecks
{
	/**
	 * Posts the release of the retained amount of checks of a retention type ("REM" remittances,
	 * "OPL" other places), which the account's retentions of that type must cover. Batch requests
	 * take the transaction and item from the account subsystem's CONFIRM_REMIT event; other
	 * requests post their own transaction with item 1, or the items they already carry.
	 */
	public Date process(GeneralRequest pGeneralRequest, Taccount pTaccount, BigDecimal pAmount, String pRetentionType)
			throws Exception
	{
		AccountBalances accountbalances = new AccountBalances(pTaccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		BigDecimal retentions = "OPL".equals(pRetentionType) ? accountbalances.getOtherplacesretentions()
				: "REM".equals(pRetentionType) ? accountbalances.getRemitretentions() : null;
		if (retentions == null || retentions.compareTo(pAmount) < 0)
			throw new TorravioException("DVI082", "SALDO EN RETENCIONES INSUFICIENTES PARA PROCESAR LA TRANSACCION", new Object[] {});
		FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();
		Integer itemcode = 1;
		if (financialRequest.isBatch()) {
			Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pTaccount.getCsubsistema(),
					ProcessTypes.CONFIRM_REMIT.getProcess(), pTaccount.getPk().getCpersona_compania());
			financialRequest.setSubsystem(event.getCsubsistema_transaccion());
			financialRequest.setTransaction(event.getCtransaccion());
			financialRequest.setVersion(event.getVersiontransaccion());
			itemcode = event.getRubro();
		}
		return post(financialRequest, pTaccount, pTaccount.getPk().getCcuenta(), pTaccount.getCmoneda(), pAmount, itemcode);
	}

	/**
	 * Marks a remittance check confirmed on a date: its pending copy (partition '1', not
	 * confirmed) is deleted and the check is saved confirmed under partition '0'.
	 */
	public void markConfirm(Tremitcheckaccount pTremitcheckaccount, Date pAccountingdate) throws Exception
	{
		SQLQuery qry = Helper.getSession().createSQLQuery("delete from tcuentachequesremesas where rutatransito = :route"
				+ " and cuentagirada = :drawn and numerocheque = :numcheq and freal = :freal and particion = '1' and confirmado = '0'");
		qry.setString("route", pTremitcheckaccount.getPk().getRutatransito());
		qry.setString("drawn", pTremitcheckaccount.getPk().getCuentagirada());
		qry.setLong("numcheq", pTremitcheckaccount.getPk().getNumerocheque());
		qry.setTimestamp("freal", pTremitcheckaccount.getPk().getFreal());
		qry.executeUpdate();
		pTremitcheckaccount.setConfirmado("1");
		pTremitcheckaccount.getPk().setParticion("0");
		pTremitcheckaccount.setFconfirmacion(pAccountingdate);
		Helper.save(pTremitcheckaccount);
	}
}
