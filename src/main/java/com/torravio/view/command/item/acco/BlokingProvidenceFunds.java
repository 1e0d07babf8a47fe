/*
 * Records a funds retention in Taccountfundsretention for an account movement, and reverses one.
 * It follows the same steps as the block command, but the key holds the request fields DOCUMENTO
 * and NUMOFICIO in place of a sequence number. executeNormal reads DOCUMENTO, the message id and
 * NUMOFICIO from RequestData, then processProvidence either accumulates onto the current retention
 * for the same account, company, concept and document, or inserts a new one. executeReverse also
 * needs DOCUMENTO, and marks the matching current retention REVERSADO under the same three checks.
 * Rows written here carry no office, branch, user, accounting date or reference; the insert
 * instead stores a database timestamp.
 */
package com.torravio.view.command.item.acco;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.helper.CommandItem;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.acco.TaccountfundsretentionKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class BlokingProvidenceFunds implements CommandItem {

    /**
     * Matches a retention by the message number stored on it, with no fhasta filter.
     */
    private static final String HQL_REVERSE = "FROM com.torravio.hb.persistence.acco.Taccountfundsretention t "
            + "WHERE t.numeromensaje = :vnumeromensaje ";

    /**
     * Selects the current retention by account, office number, company and document number.
     */
    private static final String HQL_REVERSE_FIDVIGENTE = "FROM com.torravio.hb.persistence.acco.Taccountfundsretention t "
            + "WHERE t.pk.ccuenta=:vCuenta AND t.pk.numerooficio=:vOficio "
            + "AND t.pk.cpersona_compania=:vCompania AND t.pk.fhasta = :v_timestamp AND t.pk.numerodocumento = :vnumerodocumento ";

    /**
     * The document number is part of the match, so amounts only accumulate within one document.
     */
    private static final String HQL_FINDBYCONCEPT = "FROM com.torravio.hb.persistence.acco.Taccountfundsretention t "
            + "WHERE t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompania "
            + "AND t.pk.fhasta = :v_timestamp AND t.cconcepto = :vConcept "
            + "AND t.pk.numerodocumento = :vnumerodocumento ";

    /**
     * Name of the request field that supplies the document number.
     */
    private static final String DOCUMENTO = "DOCUMENTO";
    
    /**
     * Name of the request field that supplies the office number.
     */
    private static final String NUMOFICIO = "NUMOFICIO";
  
    @Override
    public void executeNormal(Movement pMovement) throws Exception {

        Taccount taccount = TransactionHelper.getTransactionData().getAccount(pMovement.getCpersona_compania(),
                pMovement.getCcuenta());
        Tviewproduct tviewproduct = ViewHelper.getInstance().getTviewproduct(
                taccount.getPk().getCpersona_compania(), taccount.getCsubsistema(),
                taccount.getCgrupoproducto(), taccount.getCproducto());

        // Both fields are read with no null check, so the request must carry DOCUMENTO and
        // NUMOFICIO.
        final String numerodocumento = RequestData.getDetail().findFieldByName(DOCUMENTO).getStringValue();
		final String numeromensaje = RequestData.getDetail().getMessageId();
		final String numerooficio = RequestData.getDetail().findFieldByName(NUMOFICIO).getStringValue();

		processProvidence(numeromensaje, tviewproduct, pMovement,numerodocumento,numerooficio);
    }

	/**
	 * The accumulate-or-insert choice follows the same rule as the block command: flag "1" and
	 * both transaction and subsystem differing from origin. On the accumulate path, numeromensaje
	 * and numerooficio are only used if no current retention is found.
	 */
	private void processProvidence(final String numeromensaje, Tviewproduct tviewproduct, Movement pMovement,
			String numerodocumento,String numerooficio) throws Exception {
		if (tviewproduct.getCompensacionservicio() != null
		        && tviewproduct.getCompensacionservicio().compareTo("1") == 0
		        && pMovement.getCtransaccion().compareTo(pMovement.getCtransaccion_origen()) != 0
		        && pMovement.getCsubsistema().compareTo(pMovement.getCsubsistema_origen()) != 0) {
		    this.findBlockRecord(pMovement,numerodocumento,numeromensaje,numerooficio);
		} else {
		    this.addBlockRecord(pMovement,numerodocumento,numeromensaje,numerooficio);
		}
	}

    @Override
    public void executeReverse(Movement pMovement) throws Exception {
    	
    	// The current retention is matched with this request's DOCUMENTO, so the reversal must
    	// send the same document as the original.
    	String numerodocumento=RequestData.getDetail().findFieldByName(DOCUMENTO).getStringValue();
    	
        Taccountfundsretention taccountblokings = this.obtainObject();
        // The office number comes from the row found by message number; the document number comes
        // from the request.
        Taccountfundsretention taccountblokingVigente = this.obtainObjectVigente(taccountblokings,numerodocumento);

        if (taccountblokingVigente.getEstatusretencion().equals(BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType()))
            throw new TorravioException("DVI102", "EL BLOQUEO YA FUE LEVANTADO.", new Object[] {});
        else if (taccountblokingVigente.getEstatusretencion().equals(BlockedStatusTypes.REVERSADO.getType()))
            throw new TorravioException("DVI103", "EL BLOQUEO YA FUE REVERSADO.", new Object[] {});
        else if (taccountblokingVigente.getValorretencion().compareTo(taccountblokingVigente.getMontopendiente()) != 0)
            throw new TorravioException("DVI150", "EL BLOQUEO YA REGISTRA LEVANTAMIENTOS.", new Object[] {});
        else {
            // Only the status changes; the amounts are kept.
            taccountblokingVigente.setEstatusretencion(BlockedStatusTypes.REVERSADO.getType());
            Helper.update(taccountblokingVigente);
        }

    }

    /**
     * On accumulation only the message number, value and pending amount change. The NUMOFICIO
     * value, creation time and concept keep what was first stored. For example, value and pending
     * 200 plus a movement of 30 leave value and pending 230. A reversed or fully lifted retention
     * starts again as a new INGRESADA retention.
     */
    private void findBlockRecord(Movement pMovement,String numerodocumento,String numeromensaje,String numerooficio) throws Exception {
        Taccountfundsretention vBlock = this.obtainBlockByConcept(pMovement.getCcuenta(),
                pMovement.getCpersona_compania(), pMovement.getCconcepto(),numerodocumento);
        if (vBlock == null)
            this.addBlockRecord(pMovement,numerodocumento,numeromensaje,numerooficio);
        else {
            // The message id is re-read from RequestData rather than taken from the numeromensaje
            // parameter. executeReverse will find this row by that number.
            vBlock.setNumeromensaje(RequestData.getDetail().getMessageId());
            if (BlockedStatusTypes.REVERSADO.getType().equals(vBlock.getEstatusretencion())
                    || BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType().equals(vBlock.getEstatusretencion())) {
                vBlock.setEstatusretencion(BlockedStatusTypes.INGRESADA.getType());
                vBlock.setValorretencion(BigDecimal.ZERO);
                vBlock.setMontoliberado(BigDecimal.ZERO);
                vBlock.setMontopendiente(BigDecimal.ZERO);
            }
            vBlock.setValorretencion(vBlock.getValorretencion().add(pMovement.getValormonedacuenta()));
            vBlock.setMontopendiente(vBlock.getMontopendiente().add(pMovement.getValormonedacuenta()));
            Helper.saveOrUpdate(vBlock);
        }
    }

    /**
     * The document and office numbers from the request complete the key, together with account,
     * company and the default expiry timestamp that marks the row current.
     */
    private void addBlockRecord(Movement pMovement,String numerodocumento,String numeromensaje,String numerooficio) throws Exception {
        Timestamp vFhasta = new Timestamp(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.getTime());
        try {

            BigDecimal valor = pMovement.getValormonedacuenta();
            // Datos para insertar en las tablas con información sobre los
            // bloqueos.
          
            TaccountfundsretentionKey taccountblokingkey = new TaccountfundsretentionKey(pMovement.getCcuenta(),
                    pMovement.getCpersona_compania(), numerodocumento, numerooficio,vFhasta);
           
            // The constructor receives the key and the database timestamp as the creation time.
            Taccountfundsretention taccountbloking = new Taccountfundsretention(taccountblokingkey, ApplicationDates.getDBTimestamp());
          
        
            taccountbloking.setEstatusretencion(BlockedStatusTypes.INGRESADA.getType());
            taccountbloking.setValorretencion(valor);
            taccountbloking.setNumeromensaje(numeromensaje);
            // A new retention has nothing released and a pending amount equal to its value.
            // Example: 80 gives value 80, released 0, pending 80.
            taccountbloking.setMontoliberado(new BigDecimal(0));
            taccountbloking.setMontopendiente(valor);
            taccountbloking.setCconcepto(pMovement.getCconcepto());

            Helper.save(taccountbloking);
        }
        catch (Exception e) {
            // Any failure while building or saving the retention is rethrown as DVI095 with the
            // cause attached.
            throw new TorravioException("DVI095", "NO SE PUDO GUARDAR EN LA TCUENTABLOQUEOFONDOS", e, new Object[] {});
        }
    }

    private Taccountfundsretention obtainObject() throws Exception {
        // Es el numero de mensaje que se reversara
        String vMensaje = RequestData.getDetail().getMessageidreverse().toString();

        UtilHB vHB = new UtilHB();
        vHB.setSentence(HQL_REVERSE);
        vHB.setString("vnumeromensaje", vMensaje);
        Taccountfundsretention taccountbloking = (Taccountfundsretention) vHB.getObject();
        // DVI105 means no retention carries the message number being reversed.
        if (taccountbloking == null)
            throw new TorravioException("DVI105", "EL BLOQUEO YA SE ENCUENTRA LEVANTADO O REVERSADO.", new Object[] {});
        return taccountbloking;
    }

    private Taccountfundsretention obtainObjectVigente(Taccountfundsretention taccountbloking,String numerodocumento) throws Exception {
        UtilHB vHB = new UtilHB();
        vHB.setSentence(HQL_REVERSE_FIDVIGENTE);
        vHB.setString("vCuenta", taccountbloking.getPk().getCcuenta());
        vHB.setString("vnumerodocumento",numerodocumento );
        vHB.setString("vOficio", taccountbloking.getPk().getNumerooficio());
        vHB.setInteger("vCompania", taccountbloking.getPk().getCpersona_compania());
        vHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Taccountfundsretention taccountblokingVigente = (Taccountfundsretention) vHB.getObject();
        // DVI149 means no current retention matches the account, office, company and document.
        if (taccountblokingVigente == null) {
            throw new TorravioException("DVI149", "BLOQUEO NO LOCALIZADO.", new Object[] {});
        }
        else
            return taccountblokingVigente;
    }

    /**
     * Returns null when nothing matches, which findBlockRecord takes as a cue to insert.
     */
    private Taccountfundsretention obtainBlockByConcept(String pAccount, Integer pCia, String pConcept,String numerodocumento)
            throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_FINDBYCONCEPT);
        utilHB.setString("vCuenta", pAccount);
        utilHB.setString("vConcept", pConcept);
        utilHB.setString("vnumerodocumento", numerodocumento);
        utilHB.setInteger("vCompania", pCia);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        return (Taccountfundsretention) utilHB.getObject();
    }
}
