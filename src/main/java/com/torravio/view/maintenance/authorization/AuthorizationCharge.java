/*
 * Posts a charge for a transaction that was held for authorization. obtainOriginDetail runs first:
 * it loads the matching Ttransactionauthorization row and rebuilds the original Detail from the
 * XML in its message CLOB. executeNormal turns that Detail into a FinancialRequest and picks an
 * account through obtainAccount. It then replaces the request's items with a single item for that
 * account and hands the request to a FinancialTransaction under the subsystem event for
 * AUTHORIZATION_CHARGE. The originDetail and taccount fields carry state between these calls.
 */
package com.torravio.view.maintenance.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ProcessTypes;

import java.io.InputStream;
import java.sql.Clob;

import org.hibernate.ScrollableResults;

public class AuthorizationCharge extends MaintenanceCommand {

	private Detail originDetail;

	private Taccount taccount = null;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		obtainOriginDetail(pDetail);
		FinancialRequest freq = this.originDetail.toFinancialRequest();
		obtainAccount(freq);
		
		// On a fresh instance, taccount stays null only when the original request has no items,
		// and in that case nothing is posted.
		if (this.taccount == null)
			return pDetail;
		// The original items are cleared because they only served to find the account; the posted
		// request carries just the charge item.
		freq.cleanItems();
		
		// The event is chosen by the account's subsystem, the AUTHORIZATION_CHARGE process and the
		// account's company. It supplies the subsystem, transaction, version and rubro used below.
		Tsubsystemtransactionevent event = FinancialHelper
				.getInstance()
				.getTsubsystemtransactionevent(
						this.taccount.getCsubsistema(),
						ProcessTypes.AUTHORIZATION_CHARGE.getProcess(),
						this.taccount.getPk().getCpersona_compania());
		freq.setSubsystem(event.getCsubsistema_transaccion());
		freq.setTransaction(event.getCtransaccion());
		freq.setVersion(event.getVersiontransaccion());
		// The item carries the account's company, number and currency, together with the
		// subaccount and amount constants.
		ItemRequest item = new ItemRequest(event.getRubro(),
				this.taccount.getPk().getCpersona_compania(),
				this.taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT,
				Constant.BD_ZERO, this.taccount.getCmoneda());
		freq.addItem(item);
		// The request is handed to a new FinancialTransaction; the object itself is not kept.
		new FinancialTransaction(freq);
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Loads the account of each item in turn and stops at the first one whose subsystem equals the
	 * VIEW code. If no item matches, the last item's account remains; for example, a loan item
	 * followed by a view item stops on the second.
	 */
	private void obtainAccount(FinancialRequest freq) throws Exception {
		AccountHelper accounthelper = new AccountHelper();
		for (ItemRequest item : freq.getItems()) {
			this.taccount = accounthelper.getAccount(
					item.getAccountcompany(), item.getAccount());
			if (this.taccount.getCsubsistema().compareTo(
					SubsystemTypes.VIEW.getCode()) == 0)
				break;
		}
	}
	
	
	
    /**
     * Matches an authorization on subsystem, transaction, version, message number, rule, user,
     * status and default expiry.
     */
    private final String HQL_AUTORIZACION_USER="from com.torravio.hb.persistence.register.Ttransactionauthorization ta where ta.csubsistema=:csubsistema and ta.ctransaccion=:ctransaccion and ta.versiontransaccion=:versiontransaccion and ta.pk.numeromensaje=:nummensaje and ta.pk.creglaautorizacion=:numregla and ta.cusuario_movimiento=:usertransaccion and ta.cestatusautorizacion=:estatusaut and ta.pk.fhasta=:fhasta";

	/**
	 * The text fields are cast straight to String, so they must already hold strings, while
	 * NUMRULE is converted to Integer.
	 */
	public void obtainOriginDetail(Detail detail) throws Exception {

		String csubsistema = (String) detail.findFieldByName("CSUBSISTEMA").getValue();
		String ctransaccion = (String) detail.findFieldByName("CTRANSACCION").getValue();
		String versiontransaccion = (String) detail.findFieldByName("VERSIONTRANSACCION").getValue();
		String usertransaccion = (String) detail.findFieldByName("USERTRANSACTION").getValue();
		String nummensaje = (String) detail.findFieldByName("NUMMSJ").getValue();
		String estatusaut = (String) detail.findFieldByName("ESTATUS").getValue();
		Integer numregla = (Integer) BeanManager.convertObject(detail.findFieldByName("NUMRULE").getValue(),Integer.class);
		
		UtilHB util = new UtilHB(HQL_AUTORIZACION_USER);
		util.setString("csubsistema",csubsistema);
		util.setString("ctransaccion",ctransaccion);
		util.setString("versiontransaccion",versiontransaccion);
		util.setString("nummensaje",nummensaje);
		util.setString("usertransaccion",usertransaccion);
		util.setString("estatusaut",estatusaut);
		util.setInteger("numregla",numregla);
		util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		ScrollableResults rst = null;
		Ttransactionauthorization frm = null;
		String data = "";
		try {
			rst = util.getScroll();
			// When several rows match, data ends up with the last row's message; when none match,
			// data keeps its initial value.
			while (rst.next()) {
				frm = (Ttransactionauthorization) rst.get(0);
				Clob cfrm = frm.getMensaje();
				InputStream iFrm = cfrm.getAsciiStream();
				data = FileHelper.readStream(iFrm);
				// Each ASCII stream is closed after reading, and the finally block closes the
				// scroll even when reading fails.
				iFrm.close();
			}
		} finally {
			if (rst != null)
				rst.close();
		}

		XMLParser xml = new XMLParser(data);
		this.originDetail = new Detail(xml);
	}
	

}
