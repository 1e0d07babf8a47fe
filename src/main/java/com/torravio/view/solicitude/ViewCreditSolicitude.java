/*
 * Stamps the solicitude number onto those credit-view records of the request that belong to the
 * sequence given at construction.
 */
package com.torravio.view.solicitude;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.solicitude.common.AbstractSolicitude;

public class ViewCreditSolicitude {

    private Integer internalSequence;

    public ViewCreditSolicitude() {
    }

    public ViewCreditSolicitude(Integer pInternalSequence) {
 internalSequence = pInternalSequence;
        }

        public void process(AbstractSolicitude pAbstractSolicitude) throws Exception {
            getViewCreditSolicitude(pAbstractSolicitude, internalSequence);
        }

        private void getViewCreditSolicitude(AbstractSolicitude pAbstractSolicitude, Integer pInternalSequence) throws Exception {
            pAbstractSolicitude.getLog().info("Entra a getSolidarityAccountSolicitude");

            Table viewcreditsolicitude = pAbstractSolicitude.getRequest().findTableByName("TSOLICITUDCREDITOVISTA");

        // A request without this table is left unchanged.
        if (viewcreditsolicitude != null) {

            for (Record recordFormulario : viewcreditsolicitude.getRecords()) {
                // A record without SECUENCIA counts as belonging to this sequence; for example,
                // with internalSequence 2, records with SECUENCIA null, 2 and 3 get CSOLICITUD
                // only on the first two.
                Integer sequence = (Integer) BeanManager.convertObject(recordFormulario.findFieldByName("SECUENCIA").getValue(), Integer.class);
                if (sequence == null) {
                    sequence = internalSequence;
                }

                if (sequence.compareTo(internalSequence) == 0) {
                    recordFormulario.findFieldByNameCreate("TSOLICITUDCREDITOVISTA.CSOLICITUD").setValue(pAbstractSolicitude.getSolicitudenumber());
                }
            }

        }

    }
}
