/*
 * Builds one fixed-layout request per distinct account linked to the card in the Detail's TARJETA
 * field, and saves each on the Detail under the code "3020205". getTipoCuentas fills amatrix with
 * the account numbers, and executeNormal must call it before reading that list. For each account,
 * executeNormal takes a six-digit trace from the STRACEUBA sequence and appends the header and
 * account fields in a fixed order. It then completes the message through CUtilMessage and saves
 * it. executeReverse returns the Detail unchanged, and main runs executeNormal on a Detail parsed
 * from a local XML file.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.ApplicationDates;
import com.torravio.common.FileHelper;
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

public class ManagerUba302_205 extends MaintenanceCommand {

    /**
     * "distinct" lists each account once even when the card has several view rows for it, and only
     * the card and company are filtered.
     */
    private static final String HQL_CUENTAS_CLEAN = "select distinct tv.pk.ccuenta " + "  from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv "
    + " where  tv.pk.numerotarjeta = :tarjeta "
    + " and tv.pk.cpersona_compania = :compania ";

    /**
     * Account numbers as strings from the latest getTipoCuentas call; a new list replaces it on
     * every call.
     */
    private List<Object> amatrix = null;

    /**
     * The company is fixed to 2. A null scroll leaves amatrix empty, and the scroll is closed in
     * finally even if reading fails.
     */
    public void getTipoCuentas(final String pTarjeta) throws Exception {
        this.amatrix = new ArrayList<Object>();
        Helper.setSession(HbSession.getInstance().getSession());
        final UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTAS_CLEAN);
        utilHB.setString("tarjeta", pTarjeta);
        utilHB.setInteger("compania", 2);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        final ScrollableResults sr = utilHB.getScroll();
        if(sr != null)
            try {
            while (sr.next()) {
            // A null account column is stored as the text "null".
            final String scuenta = String.valueOf(sr.get(0));
            this.amatrix.add(scuenta);
            }
            } finally {
                sr.close();
            }
    }

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        try {
            final String TARJETA = (String) pDetail.findFieldByName("TARJETA").getValue();
            final String LENTARJETA = String.valueOf(TARJETA.length());
            getTipoCuentas(TARJETA);

            StringBuilder buf = null;
            java.util.Date date=null;
            java.text.Format formatter1 =null;
            // No accounts means no request is built, and pDetail is returned as received.
            final int rows = amatrix.size();
            for (int j = 0; j < rows; j++) {
                buf = new StringBuilder();
                date = new java.util.Date();
                formatter1 = new java.text.SimpleDateFormat("MMddHHmmss");
                formatter1.format(date);
                final String TRANSMDATETIME = formatter1.format(date)+"";
                final String Cuenta = (String) this.amatrix.get(j);
                // A new trace is drawn for each account. A null result stops the loop with an
                // exception that the catch below logs and rethrows.
                final String TRACE = sequenceNumber();
                if (TRACE == null) {
                    throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
                }
                // "06" followed by the first six card digits, so a card shorter than six
                // characters throws StringIndexOutOfBoundsException.
                final String ACQUIRINGINSTICODE = "06" + TARJETA.substring(0, 6);
                final String ISQUIRINGINSTICODE = ACQUIRINGINSTICODE;

                // Fields are appended back to back with no separators, so their order and widths
                // define the layout.
                buf.append("??0302");
                buf.append("C2200001800100000000003008000001");
                buf.append(LENTARJETA);
                buf.append(TARJETA);
                buf.append(TRANSMDATETIME);
                buf.append(TRACE);
                buf.append(ACQUIRINGINSTICODE);
                buf.append(ISQUIRINGINSTICODE);
                buf.append("038");
                buf.append("0205");
                buf.append("0");
                buf.append("0000");
                buf.append("N");
                // Account formatted to width 14, then the first six card digits formatted to width
                // 11, then " 01".
                buf.append(CUtilMessage.formatItems(Cuenta, 14, " ")
                        + CUtilMessage.formatItems(TARJETA.substring(0, 6), 11, " ") + " 01");
                buf.append("0");
                buf.append("00");
                buf.append("00000000000000000");
                buf.append("0000000000000000");

                final Map<String, Object> smatrix = CUtilMessage.completeHeaderDataAdmin(buf.toString());
                final String s_request = (String) smatrix.get("total");
                final Integer i_uno = (Integer) smatrix.get("uno");
                final Integer i_dos = (Integer) smatrix.get("dos");

                // The returned Detail replaces pDetail, so the next account and the final return
                // both use it.
                pDetail = CUtilMessage.saveRequestMessage(pDetail, s_request, "3020205", i_uno, i_dos);
                buf = null;
            }
            return pDetail;
        } catch (final Exception e) {
            UCILogger.getInstance().throwing(e);
            throw e;
        }
    }

    @Override
    public Detail executeReverse(final Detail pDetail) throws Exception {
        // NO HAY REVERSA EN ESTA TRANSACCION
        return pDetail;
    }

    /**
     * Reads a Detail from an XML file on disk and runs executeNormal on it; any failure is only
     * logged.
     */
    public static void main(final String[] args) {
        final ManagerUba302_205 Bean = new ManagerUba302_205();
        try {
            final String data = FileHelper
            .readFile("C:\\Documents and Settings\\usuario\\Escritorio\\ZONAUCI\\admin221_1.xml");
            final Detail det = Detail.valueOf(data);
            Bean.executeNormal(det);
        } catch (final Exception e) {
            UCILogger.getInstance().throwing(e);
        }
    }

    /**
     * Binds the Hibernate session to Helper, takes the next STRACEUBA value and zero-pads it to
     * six characters, e.g. 7 becomes "000007". On any exception it logs and returns null.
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
}
