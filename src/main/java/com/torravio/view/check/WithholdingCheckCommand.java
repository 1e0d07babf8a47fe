/*
 * Registers deposited checks as held items when a financial transaction ends, and removes them
 * again when it is reversed. executeNormal takes the accounting date and message id from the
 * voucher. Each record of the request's CHEQUES table is then mapped to a local-check entity,
 * stamped, and given a release date from its transit route zone. It is saved as a local check, or
 * as a remit check when the zone's retention type is REM. executeReverse deletes the rows of both
 * check tables that carry the reversed message id. The two instance fields are set only by
 * executeNormal and are read by the per-record save, so records must not be saved before it runs.
 */
package com.torravio.view.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.EndTransactionCommand;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.hb.persistence.acco.view.TremitcheckaccountKey;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.gene.Ttrafficroutezone;
import com.torravio.view.common.ViewHelper;

import java.sql.Date;
import java.util.Iterator;

import org.hibernate.SQLQuery;

public class WithholdingCheckCommand implements EndTransactionCommand
{
	/**
	 * Used as both the load date and the deposit accounting date of every check saved in this
	 * call.
	 */
	private Date accountingDate;

	/**
	 * Written into every saved check so that a later reversal can find the check by this id.
	 */
	private String messageNumber;

	private static final String SQL_LOCAL = "delete from tcuentachequeslocales where numeromensaje = :message";

	private static final String SQL_REMIT = "delete from tcuentachequesremesas where numeromensaje = :message";

	@Override
	public void executeNormal(Voucher pVoucher) throws Exception
	{
		this.accountingDate = pVoucher.getFinancialRequest().getAccountingdate();
		this.messageNumber = pVoucher.getFinancialRequest().getMessageid();
		Detail detail = RequestData.getDetail();
		Table table = detail.findTableByAlias("CHEQUES");
		// A request without a CHEQUES table saves nothing and raises no error.
		if (table != null)
		{
			saveHoldCheqs(table);
		}
	}

	@Override
	public void executeReverse(Voucher voucher) throws Exception
	{
		// Uses the id of the message being reversed, not this voucher's own id, because the saved
		// checks carry the original message number.
		deleteChecksByMessage(voucher.getFinancialRequest().getMessageidreverse());
	}

	private void saveHoldCheqs(Table pTable) throws Exception
	{
		Iterator<Record> itr = pTable.getRecords().iterator();
		while (itr.hasNext())
		{
			Record record = itr.next();
			saveLocalChecks(record);
		}
	}

	private void saveLocalChecks(Record pRecord) throws Exception
	{
		// The bean built from the record supplies the key, including the transit route that
		// selects the zone below.
		RecordUtil recordUtil = new RecordUtil(pRecord, "TCUENTACHEQUESLOCALES");
		Tlocalcheckaccount tlocalcheckaccount = (Tlocalcheckaccount) recordUtil.getBean();
		// Partition is fixed at "1", and the key timestamp is read from the database clock once
		// per record.
		tlocalcheckaccount.getPk().setParticion("1");
		tlocalcheckaccount.getPk().setFreal(ApplicationDates.getInstance().getDataBaseTimestamp());
		tlocalcheckaccount.setFcarga(accountingDate);
		tlocalcheckaccount.setFcontabledeposito(accountingDate);
		// New checks start as neither confirmed nor returned.
		tlocalcheckaccount.setConfirmado("0");
		tlocalcheckaccount.setDevuelto("0");
		Detail detail = RequestData.getDetail();
		tlocalcheckaccount.setCsucursal(detail.getOriginbranch());
		tlocalcheckaccount.setCoficina(detail.getOriginoffice());
		Ttrafficroute ttrafficroute = ViewHelper.getInstance().getTtrafficroute(tlocalcheckaccount.getPk().getRutatransito());
		Ttrafficroutezone ttrafficroutezone = ViewHelper.getInstance().getTtrafficroutezone(ttrafficroute.getZonarutatransito());
		// A zone without retention days or retention type throws DVI207 or DVI208, which stops the
		// loop, so no later record of the table is processed.
		if (ttrafficroutezone.getDiasretencion() == null)
		{
			throw new TorravioException("DVI207", "DIAS DE RETENCION NO DEFINIDOS PARA LA ZONA {0} EN TZONASRUTATRANSITO", new Object[] {
					ttrafficroutezone.getPk().getZonarutatransito() });
		}
		// The release date is derived from branch, company, load date (the accounting date) and
		// the zone's retention days.
		Date d = FinancialHelper.getInstance().getHoldCheckDate(tlocalcheckaccount.getCsucursal(), tlocalcheckaccount.getCpersona_compania(),
				tlocalcheckaccount.getFcarga(), ttrafficroutezone.getDiasretencion());
		tlocalcheckaccount.setFaliberar(d);
		tlocalcheckaccount.setNumeromensaje(this.messageNumber);
		if (ttrafficroutezone.getCtiporetencion() == null)
		{
			throw new TorravioException("DVI208", "TIPO DE RETENCION NO DEFINIDA PARA LA ZONA {0} EN TZONASRUTATRANSITO", new Object[] {
					ttrafficroutezone.getPk().getZonarutatransito() });
		}
		// Only an exact, case-sensitive "REM" sends the check to the remit table; any other type
		// saves it as local, never both.
		if (ttrafficroutezone.getCtiporetencion().compareTo("REM") == 0)
		{
			saveRemitChecks(tlocalcheckaccount);
		}
		else
		{
			Helper.save(tlocalcheckaccount);
		}
	}

	private void saveRemitChecks(Tlocalcheckaccount pTlocalcheckaccount) throws Exception
	{
		// Copies the key and values from the filled local entity, which is itself not saved for
		// remit checks; the key timestamp is read again from the database rather than copied.
		TremitcheckaccountKey key = new TremitcheckaccountKey();
		Tremitcheckaccount tremitcheckaccount = new Tremitcheckaccount();
		tremitcheckaccount.setPk(key);
		tremitcheckaccount.getPk().setRutatransito(pTlocalcheckaccount.getPk().getRutatransito());
		tremitcheckaccount.getPk().setCuentagirada(pTlocalcheckaccount.getPk().getCuentagirada());
		tremitcheckaccount.getPk().setParticion(pTlocalcheckaccount.getPk().getParticion());
		tremitcheckaccount.getPk().setNumerocheque(pTlocalcheckaccount.getPk().getNumerocheque());
		tremitcheckaccount.getPk().setFreal(ApplicationDates.getInstance().getDataBaseTimestamp());
		tremitcheckaccount.setFcarga(pTlocalcheckaccount.getFcarga());
		tremitcheckaccount.setFcontabledeposito(pTlocalcheckaccount.getFcontabledeposito());
		tremitcheckaccount.setCpersona_compania(pTlocalcheckaccount.getCpersona_compania());
		tremitcheckaccount.setCcuenta(pTlocalcheckaccount.getCcuenta());
		tremitcheckaccount.setCoficina(pTlocalcheckaccount.getCoficina());
		tremitcheckaccount.setCsucursal(pTlocalcheckaccount.getCsucursal());
		tremitcheckaccount.setValorcheque(pTlocalcheckaccount.getValorcheque());
		tremitcheckaccount.setFaliberar(pTlocalcheckaccount.getFaliberar());
		tremitcheckaccount.setNumeromensaje(pTlocalcheckaccount.getNumeromensaje());
		tremitcheckaccount.setConfirmado("0");
		tremitcheckaccount.setDevuelto("0");
		Helper.save(tremitcheckaccount);
	}

	/**
	 * Both tables are cleared because each check was saved in only one of them, chosen per record
	 * by its zone's retention type.
	 */
	private void deleteChecksByMessage(String pMessageReverse) throws Exception
	{
		SQLQuery sqllocal = Helper.getSession().createSQLQuery(WithholdingCheckCommand.SQL_LOCAL);
		sqllocal.setString("message", pMessageReverse);
		sqllocal.executeUpdate();
		SQLQuery sqlremit = Helper.getSession().createSQLQuery(WithholdingCheckCommand.SQL_REMIT);
		sqlremit.setString("message", pMessageReverse);
		sqlremit.executeUpdate();
	}
}
