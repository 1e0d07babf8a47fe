/*
 * Advances a two-step document approval for an account. The TCUENTADOCUMENTOS record chosen by
 * _WEBRECORD identifies a document-account row, and that row's image id leads to the
 * image-verification row. With _ESTATUS VERIFICAR, the current user and accounting date are stored
 * as verifier and _ESTATUS moves to AUTORIZAR. With AUTORIZAR, they are stored as authorizer and
 * _ESTATUS moves to FINALIZADO, so verification must run before authorization.
 */
package com.torravio.view.maintenance.bpm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.acco.TdocumentaccountKey;
import com.torravio.hb.persistence.gene.Timagesverification;
import com.torravio.hb.persistence.gene.TimagesverificationKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

 /**
	 * Guardado de validacion o de autorizacion de documentos de una cuenta 
	 */
	public class SaveVerifiedOrAuthorizedDocumentsAccount extends MaintenanceCommand {

		private static final long serialVersionUID = 1L;

		public Detail executeNormal(Detail detail) throws Exception {
			TorravioLogger.getLogger().debug(detail.toErrorXml());
			
			Table t = detail.findTableByName("TCUENTADOCUMENTOS");
			// When findRecordByNumber returns null for the _WEBRECORD number, nothing is read or
			// saved and the detail comes back as received.
			Record r = t.findRecordByNumber(detail.findFieldByNameCreate("_WEBRECORD").getIntegerValue());
			String action=detail.findFieldByNameCreate("_ESTATUS").getStringValue();
			if(r!=null)
			{
				String cuenta=r.findFieldByNameCreate("CCUENTA").getStringValue();
	        	String numero=r.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
	        	String ctipodocumento=r.findFieldByNameCreate("CTIPODOCUMENTOPRODUCTO").getStringValue();
	        	
	        	TdocumentaccountKey tdak = new TdocumentaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(),detail.getCompany(),
	        			numero, ctipodocumento);
	        	Tdocumentaccount tda = (Tdocumentaccount)Helper.getBean(Tdocumentaccount.class,tdak);
	        	
	        	TimagesverificationKey tivk = new TimagesverificationKey(tda.getCimagen(),Constant.BD_ONE_INTEGER,
	        			ApplicationDates.getDefaultExpiryTimestamp());
	        	
	        	Timagesverification tiv=(Timagesverification)Helper.getBean(Timagesverification.class,tivk);
	        	
	        	// Any other _ESTATUS value leaves both the row and the status untouched. Each
	        	// branch saves before changing _ESTATUS, so the next step is only set once
	        	// saveOrUpdate has returned.
	        	if("VERIFICAR".equals(action))
	        	{
	        		tiv.setCusuario_verifica(detail.getUser());
	        		// The accounting date, converted to Timestamp by BeanManager, becomes the
	        		// verification time instead of the current clock time.
	        		tiv.setFverificacion((Timestamp)BeanManager.convertObject(detail.getAccountingDate(), Timestamp.class));
	        		
	        		Helper.saveOrUpdate(tiv);
	        		
	        		detail.findFieldByNameCreate("_ESTATUS").setValue("AUTORIZAR");
	        	}
	        	else if("AUTORIZAR".equals(action))
	        	{
	        		tiv.setCusuario_autoriza(detail.getUser());
	        		tiv.setFautorizacion((Timestamp)BeanManager.convertObject(detail.getAccountingDate(), Timestamp.class));
	        		
	        		Helper.saveOrUpdate(tiv);
	        		
	        		detail.findFieldByNameCreate("_ESTATUS").setValue("FINALIZADO");
	        	}
	        	
			}
			
			
			return detail;
			
	    }

	    public Detail executeReverse(Detail detail) {
	        return detail;
	    }

}
