/*
 * Rebuilds the check-printing table GTCHEQUERASIMPRIMIR for one company and one send date, then
 * marks the checkbooks it covered as printed. preReport empties the table, reads three key
 * parameters and loads the matching checkbooks. For each checkbook it writes one header row and
 * then one detail row per check, each detail row carrying an encrypted PIN built by GetPin. The
 * helper query methods each build a UtilHB query and return one value or row, with "" or null when
 * nothing matches. The insert statement and the running record number are shared by all rows of
 * one run.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Encrypter;
import com.torravio.common.crypto.Util;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.common.strutils.StrFormat;
import com.torravio.common.strutils.StrRepeat;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Taccountcheckbook;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.acco.CheckBookTypes;

import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Llena la tabla de impresion de chequeras con los datos de cada chequera solicitada y el PIN cifrado de cada
 * cheque.
 */
public class CreatePinCheckbookPrintTable extends ReportCommand {

    /**
     * Picks current non-special checkbooks that are requested ('SOL'), plus those already marked
     * 'IMP' with this same send date, so a rerun for that date includes them again.
     */
    private static final String HQL_SOLICITEDCHECKBOOK = "from com.torravio.hb.persistence.acco.view.Taccountcheckbook t "
            + " where t.pk.cpersona_compania = :ciaperson "
            + " and (t.cestatuschequera in('SOL') or (t.cestatuschequera in ('IMP') and t.fenvioimpresion = :printdate))"
            + " and t.pk.fhasta = :v_timestamp "
            + " and t.ctipochequera <> 'ESP' "
            + " order by t.pk.ccuenta, t.pk.schequera ";

    /**
     * Same selection as the non-special query, restricted to checkbooks of type 'ESP'.
     */
    private static final String HQL_SOLICITEDCHECKBOOKSPECIAL = "from com.torravio.hb.persistence.acco.view.Taccountcheckbook t "
            + " where t.pk.cpersona_compania = :ciaperson "
            + " and (t.cestatuschequera in('SOL') or (t.cestatuschequera in ('IMP') and t.fenvioimpresion = :printdate))"
            + " and t.pk.fhasta = :v_timestamp "
            + " and t.ctipochequera = 'ESP' "
            + " order by t.pk.ccuenta, t.pk.schequera ";

    private static final String HQL_QUERY = "from com.torravio.hb.persistence.loc.Toffice t "
            + " where t.pk.cpersona_compania = :ciaperson "
            + " and t.pk.coficina = :office "
            + " and t.pk.fhasta= :v_timestamp ";

    /**
     * Looks up the current account view row that supplies the two names printed on the checkbook.
     */
    private static final String HQL_VIEW_ACCOUNT = "from com.torravio.hb.persistence.acco.view.Tviewaccount t "
            + " where t.pk.cpersona_compania = :ciaperson "
            + " and t.pk.ccuenta = :account "
            + " and t.pk.fhasta= :v_timestamp ";

    /**
     * Takes the company value whose validity window holds the date (fdesde <= date < fhasta), with
     * its data type so the caller can pick the right value column.
     */
    private static final String HQL_SYSTEMPARAMETERCOMPANY = "select i.tipodato, t.valortexto,  t.valornumerico, t.valorfecha"
            + " FROM com.torravio.hb.persistence.gene.Tsystemparameterid i, com.torravio.hb.persistence.gene.Tsystemparametercompany t"
            + " WHERE i.pk = t.pk.cparametrosistema"
            + " and t.pk.cparametrosistema = :parameter"
            + " and t.pk.cpersona_compania = :company"
            + " and t.pk.fhasta > :pdate"
            + " and t.fdesde <= :pdate";

    /**
     * Looks up the transit route by company, office and branch, with no date filter.
     */
    private static final String HQL_RUTA_TRANSITO = "select t.rutatransito from com.torravio.hb.persistence.loc.Tbranchoffice t "
            + " where t.pk.cpersona_compania = :ciaperson "
            + " and t.pk.coficina = :office "
            + " and t.pk.csucursal = :branch ";

    /**
     * @see com.torravio.processor.report.ReportCommand#preReport(com.torravio.dto.management.Detail)
     */

    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        // Running record number across all header and detail rows of the run, starting at 1 and
        // written into the last column.
        Integer numrec = 1;
        // The whole table is emptied first, so every run rebuilds the full batch from scratch.
        String sql = "DELETE FROM GTCHEQUERASIMPRIMIR";
        SQLQuery qry = Helper.getSession().createSQLQuery(sql);
        qry.executeUpdate();
        // One 17-parameter insert is reused for every row, so each row must set all 17 positions
        // before executeUpdate or it carries over values from the previous row.
        sql = "INSERT INTO GTCHEQUERASIMPRIMIR VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        qry = Helper.getSession().createSQLQuery(sql);
        Integer cia = pDetail.getCompany();
        String cuser = pDetail.getUser();
        Date cdate = null;
        // Without a FECHAENVIO field the database date is used as the send date, and it also
        // selects the parameter values and the 'IMP' rows to include again.
        Field fechadesde = pDetail.findFieldByName("FECHAENVIO");
        if (fechadesde == null) {
            cdate = ApplicationDates.getInstance().getDataBaseDate();
        } else {
            String sfechadesde = (String) fechadesde.getValue();
            cdate = new Dates(sfechadesde).getDate();
        }

        // getSystemParameterCompany returns "" when no row matches, which is why the check below
        // tests for empty strings as well as null.
        String masterkey = getSystemParameterCompany(cia, "MASTERKEY", cdate);
        String decimalkey = getSystemParameterCompany(cia, "DECIMALKEY", cdate);
        String printkey = getSystemParameterCompany(cia, "PRINTKEY", cdate);

        if (masterkey == null || decimalkey == null || printkey == null || masterkey.isEmpty() || decimalkey.isEmpty()
                || printkey.isEmpty()) {
            throw new TorravioException("DVI100",
                                       "PARAMETROS NO DEFINIDOS PARA VALIDACION O GENERACION DE PIN DE CHEQUES",
                                       new Object[] {});
        }
        // printkey encrypts the final PIN block, while masterkey and decimalkey are only used
        // inside GetPin.
        Encrypter enc = new Encrypter(printkey, "DES");
        Tviewaccount tviewaccount = null;
        Taccount taccount = null;
        String especial = "false";
        // Only the exact text "true" selects the special-checkbook query; any other value, or no
        // field, gives the non-special one.
        Field fespecial = pDetail.findFieldByName("ESPECIAL");
        if (fespecial != null) {
            especial = (String) fespecial.getValue();
        }
        List<Taccountcheckbook> lsolicitedcheckbook = getSolicitedCheckBook(cia, cdate, especial);

        if (lsolicitedcheckbook != null) {

            String cantidad = null;
            String saccount = null;
            String accountcheck = null;
            String pin = null;
            byte[] r = null;
            for (Taccountcheckbook solicitedcheckbook : lsolicitedcheckbook) {

                // Loads the current account record, the one keyed by the default expiry timestamp;
                // it may be null, and the branches below then write fixed fillers.
                TaccountKey aKey = new TaccountKey(solicitedcheckbook.getPk().getCcuenta(),
                                                   ApplicationDates.getDefaultExpiryTimestamp(),
                                                   cia);
                taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);

                // The account is padded to 15 digits; the header row appends "01" and each detail
                // row appends two spaces, so the rows of one checkbook share this prefix.
                saccount = StrFormat.StrFill(solicitedcheckbook.getPk().getCcuenta(), 15, '0', "left");
                qry.setString(0, saccount + "01");
                tviewaccount = getViewAccount(cia, solicitedcheckbook.getPk().getCcuenta());
                if (tviewaccount != null) {
                    qry.setString(1, StrFormat.StrFill(tviewaccount.getPrimernombreenchequera(), 30, ' ', "right"));
                    qry.setString(2, StrFormat.StrFill(tviewaccount.getSegundonombreenchequera(), 30, ' ', "right"));
                } else {
                    qry.setString(1, StrRepeat.repeat(' ', 30));
                    qry.setString(2, StrRepeat.repeat(' ', 30));
                }
                // Without an account record the route column is eight zeros, while the office-name
                // column below is 24 spaces.
                if (taccount != null) {
                    qry.setString(3, StrFormat.StrFill(getRutaTransito(cia,
                                                                      taccount.getCoficina(),
                                                                      taccount.getCsucursal()), 8, ' ', "right"));
                } else {
                    qry.setString(3, StrRepeat.repeat('0', 8));
                }
                qry.setString(4, taccount == null ? StrRepeat.repeat(' ', 24)
                        : StrFormat.StrFill(getOfficeName(cia, taccount.getCoficina()), 24, ' ', "right"));
                qry.setString(5, StrFormat.StrFill(solicitedcheckbook.getPrimercheque().intValue(), 8, '0', "left"));

                // Inclusive count of checks, for example first 101 and last 150 give 50, written
                // as "000050".
                cantidad = Integer.toString(solicitedcheckbook.getUltimocheque() - solicitedcheckbook.getPrimercheque()
                        + 1);
                qry.setString(6, StrFormat.StrFill(cantidad, 6, '0', "left"));
                qry.setString(7, StrFormat.StrFill(solicitedcheckbook.getUltimocheque().intValue(), 8, '0', "left"));
                qry.setString(8, StrFormat.StrFill(solicitedcheckbook.getCoficina_retiro().intValue(), 3, '0', "left"));
                qry.setString(9, "0");
                String smodelo = null;
                // Model "B" marks the CREDICHEQUE checkbook type; every other type prints as model
                // "A".
                if (solicitedcheckbook.getCtipochequera().compareTo(CheckBookTypes.CREDICHEQUE.getTypes()) == 0) {
                    smodelo = "B";
                } else {
                    smodelo = "A";
                }
                qry.setString(10, StrFormat.StrFill(smodelo, 1, ' ', "right"));

                qry.setString(11, (solicitedcheckbook.getTalon() == null ? "0" : solicitedcheckbook.getTalon()));
                qry.setString(12, taccount == null ? "   " : taccount.getCmoneda());
                qry.setString(13, "C");
                qry.setString(14, "22");
                qry.setString(15, StrRepeat.repeat(' ', 16));
                qry.setInteger(16, numrec++);
                qry.executeUpdate();
                // Writing the header flushes and clears the session, which also detaches the
                // checkbook loaded by the query.
                Helper.getSession().flush();
                Helper.getSession().clear();
                // Un registro de detalle por cada cheque, con su PIN cifrado
                for (int i = solicitedcheckbook.getPrimercheque(); i <= solicitedcheckbook.getUltimocheque(); i++) {

                    // Detail rows blank every header-only column and keep only the account prefix,
                    // the check number, the row type "D", the PIN and the record number.
                    qry.setString(0, saccount + "  ");
                    qry.setString(1, StrRepeat.repeat(' ', 30));
                    qry.setString(2, StrRepeat.repeat(' ', 30));
                    qry.setString(3, StrRepeat.repeat(' ', 8));
                    qry.setString(4, StrRepeat.repeat(' ', 24));
                    qry.setString(5, StrRepeat.repeat(' ', 8));
                    qry.setString(6, StrRepeat.repeat(' ', 6));
                    qry.setString(7, StrFormat.StrFill(i, 8, '0', "left"));
                    qry.setString(8, StrRepeat.repeat(' ', 3));
                    qry.setString(9, " ");
                    qry.setString(10, " ");
                    qry.setString(11, " ");
                    qry.setString(12, "   ");
                    qry.setString(13, "D");
                    qry.setString(14, "  ");

                    // PIN input is 16 characters: account padded to 10 digits plus check number
                    // padded to 6, for example account 12345 and check 7 give "0000012345000007".
                    accountcheck = StrFormat.StrFill(solicitedcheckbook.getPk().getCcuenta(), 10, '0', "left")
                            + StrFormat.StrFill(i, 6, '0', "left");
                    // The 4-digit PIN is left-padded with zeros to 16 characters, encrypted with
                    // the print key, and the first 16 hex characters (the first 8 bytes) are
                    // stored in upper case.
                    pin = GetPin(accountcheck, masterkey, decimalkey);
                    pin = StrFormat.StrFill(pin, 16, '0', "left");
                    r = enc.encrypt(pin);
                    pin = Util.byteArray2Hex(r);
                    pin = pin.substring(0, 16).toUpperCase();
                    qry.setString(15, pin);
                    qry.setInteger(16, numrec++);
                    qry.executeUpdate();
                    // The check runs after the increment, so the session is flushed and cleared
                    // whenever the next record number is a multiple of 20, which keeps the session
                    // small on large checkbooks.
                    if (numrec % 20 == 0) {
                        Helper.getSession().flush();
                        Helper.getSession().clear();
                    }
                }
                // The checkbook is marked printed with the send date and the requesting user;
                // these are the same fields the queries use to include it again on a rerun for
                // that date.
                solicitedcheckbook.setCestatuschequera("IMP");
                solicitedcheckbook.setFenvioimpresion(cdate);
                solicitedcheckbook.setCusuario(cuser);
                // The session was cleared above, so the entity is detached and saveOrUpdate is
                // what writes the status change.
                Helper.getSession().evict(solicitedcheckbook);
                Helper.saveOrUpdate(solicitedcheckbook);

            }
        }
        return pDetail;
    }

    /**
     * @see com.torravio.processor.report.ReportCommand#executeReverse(com.torravio.dto.management.Detail)
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Nothing is reversed: rows written by preReport and checkbook statuses are left as they
        // are.
        return pDetail;
    }

    /**
     * Calcula el PIN de 4 digitos de una cuenta y cheque a partir de la llave maestra y la tabla de decimalizacion.
     */
    private String GetPin(String ctache, String keymaster, String keydec) {
        // Encrypts the 16-character account-and-check text with the master key and uses only the
        // first two bytes of the result to produce four digits.
        Encrypter enc = new Encrypter(keymaster, "DES");
        byte[] r = enc.encrypt(ctache);
        // Java bytes are signed, so negative values get 256 added to give 0–255, for example -89
        // becomes 167.
        int n = r[0];
        int m = r[1];

        if (n < 0) {
            n += 256;
        }
        
        if (m < 0) {
            m += 256;
        }
        int[] pines = new int[4];
        String sbits, wbyte, wbyte1;
        int j, i;
        j = 0;
        // Digits 0 and 1 take the high and low four bits of the first byte, digits 2 and 3 those
        // of the second. For 167 (10100111) the bits are 1010 and 0111, and the "0011" prefix
        // turns them into 58 and 55, so 48 to 63 always.
        for (i = 0; i < 4; i++) {
            if (i < 2) {
                sbits = Integer.toBinaryString(n);
            } else {
                sbits = Integer.toBinaryString(m);
            }
            wbyte1 = StrRepeat.repeat('0', 8 - sbits.length()) + sbits;
            wbyte = "0011" + wbyte1.substring(j, j + 4);
            pines[i] = Integer.parseInt(wbyte, 2);
            if (j == 0) {
                j = 4;
            } else {
                j = 0;
            }

        }
        // Each value minus 48 indexes the decimalization key, 0 to 15, so keydec must hold at
        // least 16 characters or this loop throws.
        char[] strdec = keydec.toCharArray();
        for (i = 0; i < 4; i++) {
            pines[i] = strdec[pines[i] - 48];
        }
        // The offset is four '0' characters, so a table character at or above '0' is kept
        // unchanged, and one below '0' becomes 58 + (code − 48).
        char[] stroffset = "0000".toCharArray();
        for (i = 0; i < 4; i++) {
            if (pines[i] >= stroffset[i]) {
                pines[i] = 48 + (pines[i] - stroffset[i]);
            } else {
                pines[i] = 58 + (pines[i] - stroffset[i]);
            }
        }
        // Builds the four characters in order into the returned PIN string.
        String s = "";
        for (i = 0; i < 4; i++) {
            char c = (char) pines[i];
            s += c;
        }

        return s;
    }

    public List<Taccountcheckbook> getSolicitedCheckBook(Integer pCiaPerson, Date pFecha, String pEspecial) throws Exception {
        List<Taccountcheckbook> laccountcheckbook = null;
        UtilHB utilHB = new UtilHB();
        if (pEspecial.compareTo("true") == 0) {
            utilHB.setSentence(HQL_SOLICITEDCHECKBOOKSPECIAL);
        } else {
            utilHB.setSentence(HQL_SOLICITEDCHECKBOOK);
        }
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("ciaperson", pCiaPerson);
        utilHB.setDate("printdate", pFecha);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        laccountcheckbook = utilHB.getList(false);
        return laccountcheckbook;
    }

    public String getOfficeName(Integer pCiaPerson, Integer pOffice) throws Exception {
        Toffice toffice = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_QUERY);
        utilHB.setInteger("ciaperson", pCiaPerson);
        utilHB.setInteger("office", pOffice);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        toffice = (Toffice) utilHB.getObject();
        // A missing office gives "", which the caller pads to 24 spaces.
        if (toffice == null) {
            return "";
        }
        return toffice.getNombre();

    }

    public Tviewaccount getViewAccount(Integer pCiaPerson, String pAccount) throws Exception {
        Tviewaccount tviewaccount = null;

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_VIEW_ACCOUNT);
        utilHB.setInteger("ciaperson", pCiaPerson);
        utilHB.setString("account", pAccount);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        tviewaccount = (Tviewaccount) utilHB.getObject();

        return tviewaccount;
    }

    public String getSystemParameterCompany(Integer pCompany, String pParameter, Date printdate) throws Exception {

        String tipoDato;
        Object campos[];
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_SYSTEMPARAMETERCOMPANY);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("parameter", pParameter);
        utilHB.setDate("pdate", printdate);
        // The query yields a single row array (type, text, number, date) or null when no value is
        // valid on that date.
        campos = (Object[]) utilHB.getObject();
        if (campos == null) {
            return "";
        }
        tipoDato = (String) campos[0];

        // "T" returns the text column and "N" the numeric column; any other type returns the date
        // column, each cast to String.
        if (tipoDato.equals("T")) {
            return (String) campos[1];
        } else if (tipoDato.equals("N")) {
            return (String) campos[2];
        } else {
            return (String) campos[3];
        }

    }

    public String getRutaTransito(Integer pCiaPerson, Integer pOficina, Integer pSucursal) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_RUTA_TRANSITO);
        utilHB.setInteger("ciaperson", pCiaPerson);
        utilHB.setInteger("office", pOficina);
        utilHB.setInteger("branch", pSucursal);
        Object result = utilHB.getObject();
        // No matching branch office gives null rather than "".
        if (result == null) {
            return null;
        }
        return (String) result;
    }

    /**
     * @see com.torravio.processor.report.ReportCommand#postReport(com.torravio.dto.management.Detail)
     */
    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        // No work after the report; the table was fully built in preReport.
        return pDetail;
    }

}
