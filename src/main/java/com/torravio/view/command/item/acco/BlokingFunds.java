/*
 * Records a funds block in Taccountblokingfunds for an account movement, and reverses one. A row
 * counts as current when its fhasta equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, and every
 * lookup except the one by message number filters on that. executeNormal either adds the movement
 * amount to the current block with the same account, company and concept, or inserts a new block
 * under the next sequence number. executeReverse finds the row written by the message being
 * reversed, re-reads the current row with that row's account, sequence and company, and marks it
 * REVERSADO only when it is still untouched. Office, branch, user, message id and reference come
 * from the shared RequestData detail.
 */
package com.torravio.view.command.item.acco;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.helper.CommandItem;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.TaccountblokingfundsKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class BlokingFunds implements CommandItem {

    /**
     * Gives the highest sequence among the current blocks of one account and company;
     * obtainSecuence adds one to it.
     */
    private static final String HQL_TLMI = "SELECT max(t.pk.sbloqueofondos)"
            + " FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
            + "WHERE t.pk.ccuenta = :vcuenta  " + "AND t.pk.cpersona_compania = :vcpersona_compania  "
            + "AND t.pk.fhasta = :v_timestamp ";

    /**
     * Matches a block by the message number stored on it, with no fhasta filter.
     */
    private static final String HQL_REVERSE = "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
            + "WHERE t.numeromensaje = :vnumeromensaje ";

    /**
     * Selects the current version of one block by its account, sequence and company.
     */
    private static final String HQL_REVERSE_FIDVIGENTE = "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
            + "WHERE t.pk.ccuenta=:vCuenta AND t.pk.sbloqueofondos=:vSecuencia "
            + "AND t.pk.cpersona_compania=:vCompania AND t.pk.fhasta = :v_timestamp ";

    /**
     * Selects the current block for one concept; findBlockRecord accumulates onto it.
     */
    private static final String HQL_FINDBYCONCEPT = "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
            + "WHERE t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompania "
            + "AND t.pk.fhasta = :v_timestamp AND t.cconcepto = :vConcept ";

    /**
     * Accumulation needs the product's compensation flag to be "1" and both the transaction and
     * the subsystem to differ from their origin values. Example: flag "1" and a different
     * transaction but the same subsystem as origin inserts a new block. A null flag also inserts.
     */
    @Override
    public void executeNormal(Movement pMovement) throws Exception {

        // The product view is looked up through the account's company, subsystem, product group
        // and product, so the account must exist in the transaction data.
        Taccount taccount = TransactionHelper.getTransactionData().getAccount(pMovement.getCpersona_compania(),
                pMovement.getCcuenta());
        Tviewproduct tviewproduct = ViewHelper.getInstance().getTviewproduct(
                taccount.getPk().getCpersona_compania(), taccount.getCsubsistema(),
                taccount.getCgrupoproducto(), taccount.getCproducto());
        if (tviewproduct.getCompensacionservicio() != null
                && tviewproduct.getCompensacionservicio().compareTo("1") == 0
                && pMovement.getCtransaccion().compareTo(pMovement.getCtransaccion_origen()) != 0
                && pMovement.getCsubsistema().compareTo(pMovement.getCsubsistema_origen()) != 0)
            this.findBlockRecord(pMovement);
        else
            this.addBlockRecord(pMovement);
    }

    /**
     * The checks run in order: fully lifted gives DVI102, already reversed gives DVI103, and a
     * value that differs from the pending amount gives DVI150. Example: value 100 with pending 60
     * means 40 was already released, so the reversal is refused.
     */
    @Override
    public void executeReverse(Movement pMovement) throws Exception {

        Taccountblokingfunds taccountblokingfunds = this.obtainObject();
        // The row matched by message number only supplies the key parts; the status change is made
        // on the current row returned here.
        Taccountblokingfunds taccountblokingfundsVigente = this.obtainObjectVigente(taccountblokingfunds);

        if (taccountblokingfundsVigente.getEstatusbloqueo().equals(BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType()))
            throw new TorravioException("DVI102", "EL BLOQUEO YA FUE LEVANTADO.", new Object[] {});
        else if (taccountblokingfundsVigente.getEstatusbloqueo().equals(BlockedStatusTypes.REVERSADO.getType()))
            throw new TorravioException("DVI103", "EL BLOQUEO YA FUE REVERSADO.", new Object[] {});
        else if (taccountblokingfundsVigente.getValorbloqueo()
                .compareTo(taccountblokingfundsVigente.getMontopendiente()) != 0)
            throw new TorravioException("DVI150", "EL BLOQUEO YA REGISTRA LEVANTAMIENTOS.", new Object[] {});
        else {
            // Only the status changes; value, released and pending amounts stay as they were.
            taccountblokingfundsVigente.setEstatusbloqueo(BlockedStatusTypes.REVERSADO.getType());
            Helper.update(taccountblokingfundsVigente);
        }

    }

    /**
     * Falls back to addBlockRecord when no current block has this concept. Otherwise it restamps
     * office, branch, user, accounting date and message id from the current request before adding
     * the amount.
     */
    private void findBlockRecord(Movement pMovement) throws Exception {
        Taccountblokingfunds vBlock = this.obtainBlockByConcept(pMovement.getCcuenta(),
                pMovement.getCpersona_compania(), pMovement.getCconcepto());
        if (vBlock == null)
            this.addBlockRecord(pMovement);
        else {
            vBlock.setCoficina(RequestData.getDetail().getOriginOffice());
            vBlock.setCsucursal(RequestData.getDetail().getOriginBranch());
            vBlock.setCusuario(RequestData.getDetail().getUser());
            Taccountingdatebranch vFechaContable = FinancialHelper.getInstance().getAccountingdate(
                    RequestData.getDetail().getCompany(), 0);
            vBlock.setFcontable(vFechaContable.getFcontable());
            // executeReverse looks blocks up by message number, so this row now answers to the
            // latest request that fed it.
            vBlock.setNumeromensaje(RequestData.getDetail().getMessageId());
            // A reversed or fully lifted block starts again as a new INGRESADA block.
            if (BlockedStatusTypes.REVERSADO.getType().equals(vBlock.getEstatusbloqueo())
                    || BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType().equals(vBlock.getEstatusbloqueo())) {
                vBlock.setEstatusbloqueo(BlockedStatusTypes.INGRESADA.getType());
                // The amounts are zeroed so the addition below starts from nothing. Example: a
                // reversed block of 100 plus a movement of 50 leaves value and pending 50, not
                // 150.
                vBlock.setValorbloqueo(BigDecimal.ZERO);
                vBlock.setMontoliberado(BigDecimal.ZERO);
                vBlock.setMontopendiente(BigDecimal.ZERO);
            }
            // The blocked value and the pending amount both grow by this movement's amount. For
            // example, value and pending 100 plus a movement of 50 leave value and pending 150.
            vBlock.setValorbloqueo(vBlock.getValorbloqueo().add(pMovement.getValormonedacuenta()));
            vBlock.setMontopendiente(vBlock.getMontopendiente().add(pMovement.getValormonedacuenta()));
            // The request field REFERENCIA_DESBLOQUEO wins when present, and its value is cast to
            // String. Otherwise the movement's item request description is used.
            String referencia = (RequestData.getDetail().findFieldByName("REFERENCIA_DESBLOQUEO") != null ? (String) RequestData
                    .getDetail().findFieldByName("REFERENCIA_DESBLOQUEO").getValue() : pMovement.getItemRequest()
                    .getDescription());
            vBlock.setReferencia(referencia);
            Helper.saveOrUpdate(vBlock);
        }
    }

    /**
     * The sequence is computed before the try block, so a failure of that query is not wrapped in
     * DVI095.
     */
    private void addBlockRecord(Movement pMovement) throws Exception {
        Integer vSecuencia = this.obtainSecuence(pMovement);
        // A copy of the default expiry timestamp marks the new row as current, so the sequence,
        // concept and reversal queries can find it.
        Timestamp vFhasta = new Timestamp(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.getTime());
        try {

            BigDecimal valor = pMovement.getValormonedacuenta();
            // Datos para insertar en las tablas con información sobre los
            // bloqueos.

            TaccountblokingfundsKey key = new TaccountblokingfundsKey(pMovement.getCcuenta(),
                    pMovement.getCpersona_compania(), vSecuencia, vFhasta);
            Taccountblokingfunds tablita = new Taccountblokingfunds();
            tablita.setPk(key);
            tablita.setCoficina(RequestData.getDetail().getOriginOffice());
            tablita.setCsucursal(RequestData.getDetail().getOriginBranch());
            tablita.setCusuario(RequestData.getDetail().getUser());
            tablita.setEstatusbloqueo(BlockedStatusTypes.INGRESADA.getType());
            Taccountingdatebranch vFechaContable = FinancialHelper.getInstance().getAccountingdate(
                    RequestData.getDetail().getCompany(), 0);
            tablita.setFcontable(vFechaContable.getFcontable());
            tablita.setNumeromensaje(RequestData.getDetail().getMessageId());
            // A new block starts with value and pending equal to the movement amount and nothing
            // released. Example: 75 gives value 75, released 0, pending 75.
            tablita.setValorbloqueo(valor);
            tablita.setMontoliberado(BigDecimal.ZERO);
            tablita.setMontopendiente(valor);
            tablita.setCconcepto(pMovement.getCconcepto());
            String referencia = (RequestData.getDetail().findFieldByName("REFERENCIA_DESBLOQUEO") != null ? (String) RequestData
                    .getDetail().findFieldByName("REFERENCIA_DESBLOQUEO").getValue() : pMovement.getItemRequest()
                    .getDescription());
            tablita.setReferencia(referencia);
            Helper.save(tablita);
        }
        catch (Exception e) {
            // Any failure while building or saving the row is rethrown as DVI095 with the original
            // cause.
            throw new TorravioException("DVI095", "NO SE PUDO GUARDAR EN LA TCUENTABLOQUEOFONDOS", e, new Object[] {});
        }
    }

    /**
     * With no current block for the account and company the max is null and the sequence is 1.
     * Otherwise it is max plus one, for example max 4 gives 5. Only current rows are counted.
     */
    private Integer obtainSecuence(Movement pMovement) throws Exception {
        Integer vSecuencia = 0;
        UtilHB vSecuenciaHB = new UtilHB();
        vSecuenciaHB.setSentence(HQL_TLMI);
        vSecuenciaHB.setString("vcuenta", pMovement.getCcuenta());
        vSecuenciaHB.setInteger("vcpersona_compania", pMovement.getCpersona_compania());
        vSecuenciaHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Object secuencia1 = vSecuenciaHB.getObject();
        if (secuencia1 != null) {
            vSecuencia = (Integer) secuencia1;
            vSecuencia++;
        }
        else
            vSecuencia = 1;
        return vSecuencia;
    }

    /**
     * Reads the message number being reversed from the request, and throws DVI105 when no block
     * carries it.
     */
    private Taccountblokingfunds obtainObject() throws Exception {
        // Es el numero de mensaje que se reversara
        String vMensaje = RequestData.getDetail().getMessageidreverse();

        UtilHB vHB = new UtilHB();
        vHB.setSentence(HQL_REVERSE);
        vHB.setString("vnumeromensaje", vMensaje);
        Taccountblokingfunds taccountblokingfunds = (Taccountblokingfunds) vHB.getObject();
        if (taccountblokingfunds == null)
            throw new TorravioException("DVI105", "EL BLOQUEO YA SE ENCUENTRA LEVANTADO O REVERSADO.", new Object[] {});
        return taccountblokingfunds;
    }

    /**
     * Throws DVI149 when the block has no current version.
     */
    private Taccountblokingfunds obtainObjectVigente(Taccountblokingfunds taccountblokingfunds) throws Exception {
        UtilHB vHB = new UtilHB();
        vHB.setSentence(HQL_REVERSE_FIDVIGENTE);
        vHB.setString("vCuenta", taccountblokingfunds.getPk().getCcuenta());
        vHB.setInteger("vSecuencia", taccountblokingfunds.getPk().getSbloqueofondos());
        vHB.setInteger("vCompania", taccountblokingfunds.getPk().getCpersona_compania());
        vHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Taccountblokingfunds taccountblokingfundsVigente = (Taccountblokingfunds) vHB.getObject();
        if (taccountblokingfundsVigente == null) {
            throw new TorravioException("DVI149", "BLOQUEO NO LOCALIZADO.", new Object[] {});
        }
        else
            return taccountblokingfundsVigente;
    }

    /**
     * Returns null when nothing matches, which findBlockRecord treats as a cue to insert.
     */
    private Taccountblokingfunds obtainBlockByConcept(String pAccount, Integer pCia, String pConcept)
            throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_FINDBYCONCEPT);
        utilHB.setString("vCuenta", pAccount);
        utilHB.setString("vConcept", pConcept);
        utilHB.setInteger("vCompania", pCia);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        return (Taccountblokingfunds) utilHB.getObject();
    }
}
