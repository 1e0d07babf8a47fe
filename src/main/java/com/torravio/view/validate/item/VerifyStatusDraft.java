/*
 * Checks that each transfer-draft authorization named in the TGIROSTRANSFERENCIASAUTORIZADO table
 * exists and has not been authorized yet. For every record it converts the
 * SGIROTRANSFERENCIAAUTORIZADO field to a Long and loads the active authorization row. A missing
 * row raises DVI127 and status "AUT" raises DVI126; otherwise the detail's message id is stored in
 * the record's NUMEROMENSAJE field. Without that table the detail passes unchanged, and
 * executeReverse does nothing.
 */
package com.torravio.view.validate.item;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.commonbusiness.VerifyDetail;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.processor.maintenance.MaintenanceCommand;

/** Valida Autorización de giros.
 */
public class VerifyStatusDraft extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    private static final String HQL_STATUS = "FROM com.torravio.hb.persistence.service.Tautorizertransferdraft t "
                                                 + "WHERE t.pk.sgirotransferenciaautorizado = :vSecuencia "
                                                 + "AND t.pk.fhasta = :v_timestamp";

    public Detail executeNormal(Detail pDetail) throws Exception {
        VerifyDetail verifyControlField = new VerifyDetail(pDetail);

        Long secuencia;

        Table tabla = pDetail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");

        if (tabla != null)
        {
            // Called once before the loop, which reads this field from every record.
            verifyControlField.existFieldInTable("TGIROSTRANSFERENCIASAUTORIZADO", "SGIROTRANSFERENCIAAUTORIZADO");

            for (Record rec : tabla.getRecords()) {
                secuencia = (Long) BeanManager.convertObject(rec.findFieldByName("SGIROTRANSFERENCIAAUTORIZADO").getValue(), Long.class);

                // Buscar autorización
                UtilHB utilHB = new UtilHB();
                utilHB.setSentence(HQL_STATUS);
                // Only the active version of the authorization, with fhasta equal to the default
                // expiry timestamp, is considered.
                utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
                utilHB.setLong("vSecuencia", secuencia);
			    Tautorizertransferdraft obj = (Tautorizertransferdraft) utilHB.getObject();

			    if (obj != null) {			    	
			        // Evicting detaches the loaded row from the Hibernate session, since it is
			        // only read here.
			        Helper.getSession().evict(obj);
			        
			        // Only the exact status "AUT" blocks the change; any other status lets the
			        // record through.
			        if (obj.getEstatusgirotransferencia().compareTo("AUT")==0) {
			            throw new TorravioException("DVI126", "LA SOLICITUD NO PUEDE SER MODIFICADA PORQUE YA SE ENCUENTRA AUTORIZADA.", new Object[] {});
			        }
			        
					rec.findFieldByNameCreate("NUMEROMENSAJE").setValue(pDetail.getMessageid());
			    } else {
			        // Processing stops at the first missing authorization, and earlier records
			        // keep the NUMEROMENSAJE already set on them.
			        throw new TorravioException("DVI127", "LA SOLICITUD NO EXISTE.", new Object[] {});            
			    }
            }
        }

        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
