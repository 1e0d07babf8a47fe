/*
 * Builds one fixed-layout request per current account linked to the card in the Detail's TARJETA
 * field, and saves each request on the Detail under the code "3020204". getTipoCuentas runs the
 * account query and fills amatrix with one map per account row. executeNormal must run it first,
 * because it reads those maps right after. For each map it takes a new trace number from
 * sequenceNumber and turns the stored flags into Y/N. It appends the fields in a fixed order,
 * completes the header through CUtilMessage and saves the result. executeReverse leaves the Detail
 * unchanged.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.ScrollableResults;

public class ManagerUba302_204 extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    /**
     * Account rows from the latest getTipoCuentas call, each a Map of "k_" keys to strings; it is
     * replaced with a new list on every call.
     */
    private List<Object> amatrix = null;

    /**
     * The three entities are matched on account number and product group, and the company and the
     * fhasta timestamp are bound on all of them. The select order fixes the indexes 0 to 10 that
     * getTipoCuentas reads.
     */
    private static final String HQL_CUENTA_ACTIVAS = "select tc.pk.ccuenta "
        + ",tc.cmoneda,pg.siglas,tv.principal"
        + ",tv.consultas,tv.retiros,tv.transferencias"
        + ",tv.credito,tv.compras,tv.red"
        + ",tv.debitocargos " + " from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv"
        + ",  com.torravio.hb.persistence.acco.Taccount tc "
        + ", com.torravio.hb.persistence.prod.Tproductgroup pg "
        + " where     tv.pk.ccuenta = tc.pk.ccuenta "
        + " and tv.pk.numerotarjeta = :tarjeta "
        + " and tv.pk.cpersona_compania = :compania "
        + " and pg.pk.csubsistema = tc.csubsistema "
        + " and pg.pk.cpersona_compania =:compania "
        + " and pg.pk.cgrupoproducto = tc.cgrupoproducto "
        + " and tv.pk.fhasta = :v_timestamp " + " and tc.pk.fhasta = :v_timestamp "
        + " and pg.pk.fhasta = :v_timestamp ";

    /**
     * Returns "Y" only for exactly "1", and "N" for anything else, including "0" or the text
     * "null" that String.valueOf gives for a null column.
     */
    private String setFlags(final String pFlag) {
        String osflag = pFlag;
        if(osflag.compareTo("1") == 0) {
            osflag = "Y";
        } else {
            osflag = "N";
        }
        return osflag;
    }

    /**
     * Maps "CTACTE" to "CC" and "CTAAHS" to "AH"; any other value, such as "CTS", comes back
     * unchanged.
     */
    private String setSiglas(final String pFlag) {
        String osflag = pFlag;
        if(osflag.compareTo("CTACTE") == 0) {
            osflag = "CC";
        }
        if(osflag.compareTo("CTAAHS") == 0) {
            osflag = "AH";
        }
        if(osflag.compareTo("CTS") == 0) {
            osflag = "CTS";
        }
        return osflag;
    }

    /**
     * The Detail returned by each saveRequestMessage call is the one the next iteration uses, and
     * the last one is returned.
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        try {
            final String TARJETA = (String) pDetail.findFieldByName("TARJETA")
                .getValue();
            // The length is written as a decimal string, so a 16-digit card gives "16".
            final String LENTARJETA = String.valueOf(TARJETA.length());
            getTipoCuentas(TARJETA);

            StringBuilder buf;
            java.util.Date date;
            java.text.Format formatter1;
            // With no matching accounts the loop is skipped and pDetail is returned as received.
            final int rows = amatrix.size();
            String Cuenta = null, TipoCuenta = null, MonedaCuenta = null;
            for(int j = 0; j < rows; j++) {

                buf = new StringBuilder();
                date = new java.util.Date();
                // The pattern gives ten digits, month to second, e.g. 5 March 14:07:09 becomes
                // "0305140709".
                formatter1 = new java.text.SimpleDateFormat("MMddHHmmss");
                formatter1.format(date);
                final String TRANSMDATETIME = formatter1.format(date) + "";
                // Each account uses its own trace. A null trace means the sequence lookup failed,
                // and the exception stops any remaining accounts.
                final String TRACE = sequenceNumber();
                if(TRACE == null) {
                    throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
                }
                // "06" followed by the first six card digits, e.g. card 4213550012345678 gives
                // "06421355". A card shorter than six characters throws here.
                final String ACQUIRINGINSTICODE = "06" + TARJETA.substring(0, 6);
                final String ISQUIRINGINSTICODE = ACQUIRINGINSTICODE;
                final Map<String, String> map = (Map<String, String>) this.amatrix.get(j);
                Cuenta = map.get("k_scuenta");
                TipoCuenta = map.get("k_ssiglas");
                MonedaCuenta = map.get("k_smoneda");
                String Chk_Consultas = map.get("k_sconsultas");
                String Chk_Retiros = map.get("k_sretiros");
                String Chk_Creditos = map.get("k_scredito");
                String Chk_Transferencia = map.get("k_stransferencias");
                String Chk_Compras = map.get("k_scompras");

                Cuenta = CUtilMessage.formatItems(Cuenta, 14, " ")
                    + CUtilMessage.formatItems(TARJETA.substring(0, 6), 11, " ")
                    + " 01";
                final String ACCOUNT_DESCRIPTOR_LINE1 = "COMERCIO    LIM";
                final String ACCOUNT_DESCRIPTOR_LINE2 = CUtilMessage
                    .formatItems(TipoCuenta, 3, " ")
                    + CUtilMessage.formatItems(Cuenta, 12, " ");

                Chk_Consultas = setFlags(Chk_Consultas);
                Chk_Retiros = setFlags(Chk_Retiros);
                Chk_Creditos = setFlags(Chk_Creditos);
                Chk_Transferencia = setFlags(Chk_Transferencia);
                Chk_Compras = setFlags(Chk_Compras);

                // The fields are concatenated with no separators, so the receiver finds each one
                // by position. Changing the order or the width of any appended value shifts every
                // field after it.
                buf.append("??0302");
                buf.append("C2200001800100000000003008000001");
                buf.append(LENTARJETA);
                buf.append(TARJETA);
                buf.append(TRANSMDATETIME);
                buf.append(TRACE);
                buf.append(ACQUIRINGINSTICODE);
                buf.append(ISQUIRINGINSTICODE);
                buf.append("077");
                buf.append("0204");
                buf.append("0");
                buf.append("0000");
                buf.append("N");
                buf.append(Cuenta);
                // "F" or "N", set in getTipoCuentas from the principal and red columns.
                buf.append(map.get("k_sfast"));
                buf.append(ACCOUNT_DESCRIPTOR_LINE1);
                buf.append(ACCOUNT_DESCRIPTOR_LINE2);
                buf.append(MonedaCuenta);
                buf.append(Chk_Consultas);
                buf.append(Chk_Retiros);
                buf.append(Chk_Creditos);
                buf.append(Chk_Transferencia);
                buf.append(Chk_Compras);
                buf.append("0");
                buf.append("00");
                buf.append("00000000000000000");
                buf.append("0000000000000000");

                // The returned map holds the complete request under "total" and two integers under
                // "uno" and "dos", which are passed on as they are to saveRequestMessage.
                final Map<String, Object> smatrix = CUtilMessage
                    .completeHeaderDataAdmin(buf.toString());
                final String s_request = (String) smatrix.get("total");
                final Integer i_uno = (Integer) smatrix.get("uno");
                final Integer i_dos = (Integer) smatrix.get("dos");

                pDetail = CUtilMessage.saveRequestMessage(pDetail, s_request,
                    "3020204", i_uno, i_dos);
                buf = null;
            }
            return pDetail;
        } catch (final Exception e) {
            // The exception is logged and then rethrown unchanged, so the caller still sees the
            // failure.
            UCILogger.getInstance().throwing(e);
            throw e;
        }
    }

    @Override
    public Detail executeReverse(final Detail pDetail) throws Exception {
        // NO HAY REVERSA EN ESTA TRANSACCION
        return pDetail;
    }

    public static void main(final String[] args) {
    }

    /**
     * Binds the current Hibernate session to Helper, takes the next STRACEUBA value and left-pads
     * it with zeros to six characters, e.g. 42 becomes "000042". Longer values are left as they
     * are. Any exception is logged and null is returned, which executeNormal treats as fatal.
     */
    public String sequenceNumber() {
        String sequence = null;
        try {

            Helper.setSession(HbSession.getInstance().getSession());
            final Integer seq = Helper.nextValue("STRACEUBA");
            sequence = String.valueOf(seq);
            // Rellena con ceros a la izquierda hasta 6 digitos
            while (sequence.length() < 6) {
                sequence = "0" + sequence;
            }
        } catch (final Exception ex) {
            UCILogger.getInstance().throwing(ex);
        }
        return sequence;
    }

    /**
     * The company is fixed to 2, and the timestamp is the default expiry value, so only rows whose
     * fhasta equals it are returned. A null scroll leaves amatrix empty. The finally block closes
     * the scroll even if reading a row throws.
     */
    public void getTipoCuentas(final String pTarjeta) throws Exception {
        this.amatrix = new ArrayList<Object>();
        final UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTA_ACTIVAS);
        utilHB.setString("tarjeta", pTarjeta);
        utilHB.setInteger("compania", 2);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        final ScrollableResults sr = utilHB.getScroll();
        if(sr != null) {
            try {
            while (sr.next()) {
                // String.valueOf turns a null column into the text "null" rather than failing.
                String scuenta = String.valueOf(sr.get(0));
                String smoneda = String.valueOf(sr.get(1));
                final String ssiglas = String.valueOf(sr.get(2));
                final String stp = "";
                final String sprincipal = String.valueOf(sr.get(3));
                final String sconsultas = String.valueOf(sr.get(4));
                final String sretiros = String.valueOf(sr.get(5));
                final String stransferencias = String.valueOf(sr.get(6));
                final String scredito = String.valueOf(sr.get(7));
                final String scompras = String.valueOf(sr.get(8));
                final String sred = String.valueOf(sr.get(9));
                final String sdebitocargos = String.valueOf(sr.get(10));
                String sfast = "N";
                // A row is marked "F" only when both principal and red are exactly "1"; otherwise
                // it stays "N".
                if(sprincipal.compareTo("1") == 0 && sred.compareTo("1") == 0) {
                    sfast = "F";
                }
                // Account field layout: the account formatted to width 14, then the first six card
                // digits formatted to width 11, then " 01".
                scuenta = CUtilMessage.formatItems(scuenta, 14, " ")
                    + CUtilMessage.formatItems(pTarjeta.substring(0, 6), 11, " ")
                    + " 01";
                // Only the exact text "S/." becomes "604"; every other currency value, including
                // "null", becomes "840".
                if(smoneda.compareTo("S/.") == 0) {
                    smoneda = "604";
                } else {
                    smoneda = "840";
                }
                final String sst = setSiglas(ssiglas);

                // A new map is created for each row, so the entries in amatrix do not share state.
                // executeNormal looks up these keys by name.
                java.util.Map<String, String> buffer = new java.util.HashMap<String, String>();
                buffer.put("k_scuenta", scuenta);
                buffer.put("k_smoneda", smoneda);
                buffer.put("k_stp", stp);
                buffer.put("k_ssiglas", sst);
                buffer.put("k_sprincipal", sprincipal);
                buffer.put("k_sconsultas", sconsultas);
                buffer.put("k_sretiros", sretiros);
                buffer.put("k_stransferencias", stransferencias);
                buffer.put("k_scredito", scredito);
                buffer.put("k_scompras", scompras);
                buffer.put("k_sred", sred);
                buffer.put("k_sdebitocargos", sdebitocargos);
                buffer.put("k_sfast", sfast);

                this.amatrix.add(buffer);
                buffer = null;
            }
            } finally {
                sr.close();
            }
        }
    }
}
