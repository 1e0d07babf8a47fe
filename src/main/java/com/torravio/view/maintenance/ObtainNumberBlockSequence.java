/*
 * Resolves the sequence of an entered block from its message number. process requires CUENTA. When
 * BLOQUEO is present and not "0", it also requires MENSAJEBLOQUEO, finds the block record through
 * findSequenceByMessageNumber and writes the record's sequence into SECUENCIA, creating that field
 * if needed. When BLOQUEO is absent or "0", the detail passes through unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.BlockedStatusTypes;

/**
 * El metodo se encrgará de obtener la secuencia de bloqueo basado en 
 * el NUMERO ASIGNADO AL MENSAJE DE BLOQUEO
 */ 
public class ObtainNumberBlockSequence extends MaintenanceCommand {

    /**
     * Matches a block by account, message number, company, default expiry and status;
     * findSequenceByMessageNumber binds the status INGRESADA.
     */
    private static String hql = "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
            + "WHERE t.pk.ccuenta =:ccuenta AND t.numeromensaje =:number AND t.pk.cpersona_compania =:compania AND t.estatusbloqueo =:estatus AND t.pk.fhasta =:v_timestamp ";

	@Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        process(pDetail);
        return pDetail;
    }

    private void process(Detail pDetail) throws Exception {
        if (pDetail.findFieldByName("CUENTA") == null || pDetail.findFieldByName("CUENTA").getValue() == null) {
            throw new TorravioException("<*>", "CUENTA NO ENVIADA ", new Object[] {});
        }
        // Compared as text, so "0" skips the lookup while any other value, such as "1", requires a
        // message number; a BLOQUEO field with a null value makes toString throw.
        if (pDetail.findFieldByName("BLOQUEO") != null && pDetail.findFieldByName("BLOQUEO").getValue().toString().compareTo("0")  != 0) {
            if (pDetail.findFieldByName("MENSAJEBLOQUEO").getValue() == null) {
                throw new TorravioException("<*>", "MENSAJE DE BLOQUEO NO ENVIADO ", new Object[] {});
            }
            Taccountblokingfunds taccountblokingfunds = null;
            taccountblokingfunds = this.findSequenceByMessageNumber(pDetail);
            // A message number with no matching entered block raises an error that shows that
            // number.
            if (taccountblokingfunds == null) {
                throw new TorravioException("<*>", "BLOQUEO NO ENCONTRADO PARA EL MENSAJE {0} ", 
                		new Object[] {pDetail.findFieldByName("MENSAJEBLOQUEO").getValue().toString()});
            }
            pDetail.findFieldByNameCreate("SECUENCIA").setValue(taccountblokingfunds.getPk().getSbloqueofondos());
        }
    }

	/**
	 * @param pDetail
	 *            Detalle con la cuenta y el numero de mensaje de bloqueo
	 * @return Entidad contentiva del registro de bloqueo
	 * @throws Exception
	 */
	public Taccountblokingfunds findSequenceByMessageNumber(Detail pDetail) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hql);
		utilHB.setString("ccuenta", pDetail.findFieldByName("CUENTA").getValue().toString());
		// The message number is bound as a String, whatever type it has in the detail.
		utilHB.setString("number", pDetail.findFieldByName("MENSAJEBLOQUEO").getValue().toString());
		utilHB.setString("estatus", BlockedStatusTypes.INGRESADA.getType());
		utilHB.setInteger("compania", pDetail.getCompany());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		return (Taccountblokingfunds)utilHB.getObject();
	}   
	
	@Override
    public Detail executeReverse(Detail pDetail) throws Exception { 
        return pDetail;
    }

}
