/*
 * Builds a summary of released blocked or pledged funds for one account. execute first runs
 * filldata, which checks the required fields, keeps the query type and concept codes, and loads
 * the account. It then writes the pending total to TOTAL, the released-movement rows to the
 * E-LEVANTAMIENTOS table, and the released total to TOTALL. Every later step reads the instance
 * state filldata sets, so that call must come first. TIPO_CONSULTA "BLQ" selects the
 * blocking-funds queries, which also filter by subsystem and transaction concept, and "PIG"
 * selects the pledge queries; any other value leaves the query text empty.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;

import org.hibernate.ScrollableResults;

public class ObtainLiftingMovements extends QueryCommand
{

    private static final long serialVersionUID = 1L;

    /**
     * Account loaded by filldata; its key supplies the account number and company for every query.
     */
    private Taccount taccount = null;

    /**
     * Query type from TIPO_CONSULTA; picks the HQL in obtainQuery, obtainQueryTotal and
     * obtainQueryTotalLifting.
     */
    private String vTipo = "";

    /**
     * Concept codes are only read and bound when vTipo is "BLQ".
     */
    private String subConcept = "";

    private String trnConcept = "";

    private static final String VTYPEBLOCK = "BLQ";

    private static final String VTYPEPAWNED = "PIG";

    /**
     * Pending amount of blocks in status :vEstado whose concept is defined as a debit for :sub and
     * :tran, limited to rows with fhasta equal to :v_timestamp.
     */
    private static final String HQL_OBTAINTOTAL_BLOCK = "SELECT sum(t.montopendiente) " + "FROM "
            + "com.torravio.hb.persistence.acco.Taccountblokingfunds" + " t, "
            + "com.torravio.hb.persistence.trans.Titemdefinition" + " tt "
            + "WHERE tt.cconcepto=t.cconcepto " + "AND tt.pk.csubsistema= :sub " + "AND tt.pk.ctransaccion= :tran "
            + "AND tt.debitocredito='D' " + "AND t.pk.ccuenta= :vCuenta " + "AND t.estatusbloqueo= :vEstado "
            + "AND  t.pk.fhasta = :v_timestamp";

    /**
     * Pledge version of the pending total; it has no concept parameters.
     */
    private static final String HQL_OBTAINTOTAL_PAWD = "SELECT sum(t.montopendiente) "
            + "FROM "
            + "com.torravio.hb.persistence.acco.view.Taccountpignorationfunds"
            + " t "
            + "WHERE t.pk.ccuenta=:vCuenta "
            + "AND   t.estatuspignoracion=:vEstado "
            + "AND   t.pk.fhasta = :v_timestamp ";

    /**
     * Nine columns whose positions match the names in getLifting: a movement row joined on message
     * number, restricted to debit concepts for :sub and :tran, the account and company, and a
     * non-zero released amount.
     */
    private static final String HQL_LIFTING_BLOCK = "select distinct " +
            "T.pk.sbloqueofondos," +//0
            "Tm.fcontable," +//1
            "T.cusuario," +//2
            "T.csucursal," +//3
            "T.coficina," +//4
            "T.montoliberado," +//5
            "T.numeromensaje, " +//6
            "Tm.detalle, " +//7
            "T.referencia " + //8
            "from " +
            "com.torravio.hb.persistence.fin.Tmovement" + " Tm, " +
            "com.torravio.hb.persistence.acco.Taccountblokingfunds" + " T, " +
            "com.torravio.hb.persistence.trans.Titemdefinition" + " tt " +
            "where " +
            "Tm.pk.numeromensaje=T.numeromensaje " +
            "and T.cconcepto=tt.cconcepto " +
            "and tt.pk.csubsistema= :sub " +
            "and tt.pk.ctransaccion= :tran " +
            "and tt.debitocredito='D' " +
            "and T.pk.ccuenta=:vAccount " +
            "and T.pk.cpersona_compania=:vCompany " +
            "and T.montoliberado != 0 ";

    /**
     * Column 0 is the constant 1 because pledge rows carry no sequence, and column 8 is the
     * movement's document number; the released amount must also equal the movement's
     * account-currency value.
     */
    private static final String HQL_LIFTING_PAWD = "select distinct " +
            "1," +//0
            "Tm.fcontable," +//1
            "T.cusuario," +//2
            "T.csucursal," +//3
            "T.coficina," +//4
            "T.montoliberado," +//5
            "T.numeromensaje, " +//6
            "Tm.detalle, " +//7
            "Tm.numerodocumento "+//8
            "from " +
            "com.torravio.hb.persistence.fin.Tmovement" + " Tm, " +
            "com.torravio.hb.persistence.acco.view.Taccountpignorationfunds" + " T " +
            "where " +
            "Tm.pk.numeromensaje=T.numeromensaje " +
            "and T.pk.ccuenta=:vAccount " +
            "and T.pk.cpersona_compania=:vCompany " +
            "and T.montoliberado != 0 "+
            "and T.montoliberado=Tm.valormonedacuenta";

    /**
     * Sum of released amounts over all block rows of the account, with no status or date filter.
     */
    private static final String HQL_OBTAINTOTAL_LIFTING = "SELECT sum (T.montoliberado) " +
            "FROM " +
            "com.torravio.hb.persistence.acco.Taccountblokingfunds" + " T " +
            "where " +
            "T.pk.ccuenta=:vAccount";

    private static final String HQL_OBTAINTOTAL_PIG = "SELECT sum (T.montoliberado) " +
            "FROM " +
            "com.torravio.hb.persistence.acco.view.Taccountpignorationfunds" + " T " +
            "where " +
            "T.pk.ccuenta=:vAccount";

    public Detail execute(Detail pDetail) throws Exception
    {
        filldata(pDetail);
        putValues(pDetail);
        putLifting(pDetail);
        putTotalLifting(pDetail);
        return pDetail;
    }

    public void putValues(Detail pDetail) throws Exception
    {

        // getTotal never returns null, so toString here cannot fail on an empty sum.
        BigDecimal total = getTotal();

        pDetail.findFieldByName("TOTAL").setValue(total.toString());
    }

    /**
     * Throws from existField when a required field is absent; SUB_CONCEPTO and TRN_CONCEPTO are
     * only required for "BLQ".
     */
    private void filldata(Detail pDetail) throws Exception
    {
        VerifyControlField verify = new VerifyControlField();
        verify.existField(pDetail, "VCUENTA");
        verify.existField(pDetail, "TOTAL");
        verify.existField(pDetail, "TIPO_CONSULTA");
        String vCuenta = pDetail.findFieldByName("VCUENTA").getValue().toString();

        vTipo = pDetail.findFieldByName("TIPO_CONSULTA").getValue().toString();
        if (obtainTransactionConcepts())
        {
            verify.existField(pDetail, "SUB_CONCEPTO");
            verify.existField(pDetail, "TRN_CONCEPTO");

            subConcept = pDetail.findFieldByName("SUB_CONCEPTO").getStringValue();
            trnConcept = pDetail.findFieldByName("TRN_CONCEPTO").getStringValue();
        }

        // The key pairs the account number with ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP and the
        // company, so only the row stored under that timestamp is found; none found raises GEN001
        // with the account number as its argument.
        TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                pDetail.getCompany());
        taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        if (taccount == null)
            throw new TorravioException("GEN001", "CUENTA {0} NO EXISTE", new Object[] { vCuenta });
    }

    public BigDecimal getTotal() throws Exception
    {
        UtilHB utilHB = new UtilHB();
        BigDecimal vTotal = null;

        utilHB.setSentence(obtainQueryTotal());
        // Concept parameters are bound only for "BLQ", because only the block total names :sub and
        // :tran.
        if (obtainTransactionConcepts())
        {
            utilHB.setString("sub", subConcept);
            utilHB.setString("tran", trnConcept);
        }
        utilHB.setString("vCuenta", taccount.getPk().getCcuenta());

        // Only pending amounts in status "ING" are summed.
        utilHB.setString("vEstado", "ING");

        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Object total = utilHB.getObject();

        // A sum over no rows comes back null and is reported as 0.
        vTotal = total != null ? (BigDecimal) total : new BigDecimal("0");

        return vTotal;
    }

    public void getLifting(Table table) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(obtainQuery());
        if (obtainTransactionConcepts())
        {
            utilHB.setString("sub", subConcept);
            utilHB.setString("tran", trnConcept);
        }
        utilHB.setString("vAccount", taccount.getPk().getCcuenta());

        utilHB.setInteger("vCompany", taccount.getPk().getCpersona_compania());

        // Rows are read through a scroll rather than a list.
        ScrollableResults sr = utilHB.getScroll();

        // The table is forced to page 1 with 20 requested records, whatever the caller asked for,
        // and cleared before loading.
        table.setPageNumber(1);
        table.setRequestedRecords(20);

        table.clearRecords();
        // Names follow the select positions 0 to 8 of both lifting queries, so reordering either
        // side shifts values into the wrong columns.
        String campos[] = new String[9];

        campos[0] = "SECUENCIA";
        campos[1] = "FECHA";
        campos[2] = "USUARIO";
        campos[3] = "SUCURSAL";
        campos[4] = "OFICINA";
        campos[5] = "VALOR";
        campos[6] = "NUMEROMENSAJE";
        campos[7] = "DETALLE";
        campos[8] = "REFERENCIA";

        // The scroll, table and column names are passed to ScrollToPage; the object itself is not
        // used afterwards.
        @SuppressWarnings("unused")
        ScrollToPage page = new ScrollToPage(sr, table, campos);
    }

    private String obtainQuery()
    {
        String vHQL = "";
        if (vTipo.compareTo(VTYPEBLOCK) == 0)
            vHQL = HQL_LIFTING_BLOCK;
        else if (vTipo.compareTo(VTYPEPAWNED) == 0)
            vHQL = HQL_LIFTING_PAWD;
        return vHQL;
    }

    private String obtainQueryTotal()
    {
        String vHQL = "";
        if (vTipo.compareTo(VTYPEBLOCK) == 0)
            vHQL = HQL_OBTAINTOTAL_BLOCK;
        else if (vTipo.compareTo(VTYPEPAWNED) == 0)
            vHQL = HQL_OBTAINTOTAL_PAWD;
        return vHQL;
    }

    public void putTotalLifting(Detail pDetail) throws Exception
    {

        BigDecimal totalLifting = getTotalLifting();

        // TOTALL is created if missing, unlike TOTAL, which filldata requires to exist.
        pDetail.findFieldByNameCreate("TOTALL").setValue(totalLifting.toString());
    }

    public BigDecimal getTotalLifting() throws Exception
    {
        UtilHB utilHB = new UtilHB();
        BigDecimal vTotal = null;

        utilHB.setSentence(obtainQueryTotalLifting());
        utilHB.setString("vAccount", taccount.getPk().getCcuenta());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Object total = utilHB.getObject();

        // No matching rows yield a null sum, reported as 0.
        if (total != null)
            vTotal = (BigDecimal) total;
        else
            vTotal = new BigDecimal("0");

        return vTotal;
    }

    private String obtainQueryTotalLifting()
    {
        String vHQL = "";
        if (vTipo.compareTo(VTYPEBLOCK) == 0)
            vHQL = HQL_OBTAINTOTAL_LIFTING;
        else if (vTipo.compareTo(VTYPEPAWNED) == 0)
            vHQL = HQL_OBTAINTOTAL_PIG;
        return vHQL;
    }

    /**
     * True only for "BLQ"; "PIG" and every other value give false.
     */
    private Boolean obtainTransactionConcepts()
    {
        if (vTipo.compareTo(VTYPEBLOCK) == 0)
            return true;
        else if (vTipo.compareTo(VTYPEPAWNED) == 0)
            return false;
        return false;
    }

    public void putLifting(Detail pDetail) throws Exception
    {

        // The table is looked up by alias rather than by name.
        Table tabla = pDetail.findTableByAlias("E-LEVANTAMIENTOS");

        getLifting(tabla);
    }
}
