/*
 * Stamps the solicitude number onto each row of the request's TSOLICITUDCUENTASOLIDARIA table that
 * belongs to this instance's internal sequence, counting rows with an empty SECUENCIA as its own.
 * Nothing is done when the request lacks that table.
 */
package com.torravio.view.solicitude;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.solicitude.common.AbstractSolicitude;

/**
 * Completa los datos de la cuenta solidaria de una solicitud.
 */
public class SolidarityAccountSolicitude {
    private Integer internalSequence;

    public SolidarityAccountSolicitude() {}

    public SolidarityAccountSolicitude(Integer pInternalSequence) {
        internalSequence = pInternalSequence;
    }

    public void process(AbstractSolicitude pAbstractSolicitude) throws Exception {
        getSolidarityAccountSolicitude( pAbstractSolicitude, this.internalSequence );
    }
    
	/**
	 * Recupera los datos de la vista extendida de la cuenta solidaria de una solicitud
	 * @throws Exception 
	 */
	private void getSolidarityAccountSolicitude(AbstractSolicitude pAbstractSolicitude, Integer pInternalSequence) throws Exception {
		pAbstractSolicitude.getLog().info("Entra a getSolidarityAccountSolicitude");
		Table solidarityaccountsolicitude = pAbstractSolicitude.getRequest().findTableByName("TSOLICITUDCUENTASOLIDARIA");
        if (solidarityaccountsolicitude != null) {
            for(Record recordFormulario: solidarityaccountsolicitude.getRecords()){
                // For example, with internalSequence 1, rows whose SECUENCIA is 1 or empty are
                // stamped, and a row with 2 is left alone.
                Integer sequence = (Integer) BeanManager.convertObject(recordFormulario.findFieldByName("SECUENCIA").getValue(), java.lang.Integer.class);
				if (sequence == null) {
					sequence = this.internalSequence;
		}
		if (sequence.compareTo(this.internalSequence) == 0) {
                    // findFieldByNameCreate adds CSOLICITUD when the row lacks it, so matching
                    // rows always end up with the number.
                    recordFormulario.findFieldByNameCreate("TSOLICITUDCUENTASOLIDARIA.CSOLICITUD").setValue(pAbstractSolicitude.getSolicitudenumber());
				}
            }
		   
		}
	   }
}
