/*
 * Chooses a special receipt report for one product. After installing the Hibernate session in
 * Helper, it reads the account from the first record of the FINANCIERO table and loads that
 * account's current version. When the product group, subsystem and product are "2", "04" and "09",
 * it sets the _REPORT_ field; otherwise the Detail is returned unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.Session;

public class ReceiptPAJ extends MaintenanceCommand {
	
	private static final String HQLACCOUNT = " select o from com.torravio.hb.persistence.acco.Taccount o "
        + "\twhere o.pk.ccuenta = :CUENTA "
        + "\tand o.pk.fhasta = :v_timestamp ";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Session session = HbSession.getInstance().getSession();
		Helper.setSession(session);
		String CUENTA = ((Record)pDetail.findTableByName("FINANCIERO").getRealData().get(0)).getValue("CUENTA").toString();
		
		UtilHB util = new UtilHB();
		
		util.setSentence(ReceiptPAJ.HQLACCOUNT);
		util.setString("CUENTA", CUENTA);
		util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		
		Taccount account = (Taccount) util.getObject();
		String cGrupoProduct = account.getCgrupoproducto();
		String cSubsistema = account.getCsubsistema();
		String cProducto = account.getCproducto();

        /* Presentacion de recibo especial para el producto
         */
        if (cGrupoProduct.compareTo("2") == 0 &&
        	cSubsistema.compareTo("04") == 0 &&
        	cProducto.compareTo("09") == 0) {
        	
        	pDetail.findFieldByNameCreate("_REPORT_").setValue("R_03640002");
        }

        return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// No reverse processing is done; the method returns null.
		return null;
	}
}
