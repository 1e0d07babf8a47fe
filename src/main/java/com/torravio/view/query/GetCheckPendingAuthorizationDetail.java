/*
 * Builds one TLOTECHEQUERECIBIDOS record per account officer whose accounts hold checks that were
 * authorized or negated from the database date on, or that are currently in 'OBS' status. execute
 * takes one page of distinct officer, office and branch rows from getOficialList, clears the
 * table, and lets completeData add the first and last authorization times and the 'OBS' count for
 * each officer. The optional branch, office and officer criteria go through addCondition, which
 * appends LIKE clauses. addCriterion or addCriterionWithoutDate then bind the matching
 * placeholders.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Query para obtener el detalle de cheques pendientes de autorizaar al cajero
 */

public class GetCheckPendingAuthorizationDetail extends QueryCommand {

    private static final long serialVersionUID = -8338005184474549778L;

    /**
     * Selects the distinct officer, office and branch of current accounts in the caller's company
     * that hold a qualifying check. Clauses from addCondition are appended after the company
     * filter, so they restrict the outer Taccount alias a. Result columns 0, 1 and 2 are read in
     * that order by completeData.
     */
    private static final String HQL_OFICAILES = "SELECT  distinct(a.cusuario_oficialcuenta),"+
                                                "  a.coficina, a.csucursal "+
                                                "FROM com.torravio.hb.persistence.acco.Taccount a "+
                                                "WHERE a.pk.ccuenta IN (SELECT ch.ccuenta " +
                                                                       "FROM com.torravio.hb.persistence.lote.Tlotechecksreceived ch " +
                                                                       "WHERE (ch.fdesde >= :fecha AND ch.cestatuscheque IN ('AUT', 'NEG'))" +
                                                                       " OR (ch.cestatuscheque ='OBS' AND ch.pk.fhasta = :v_timestamp))"+
                                                                       " AND a.pk.fhasta = :v_timestamp" +
                                                        " AND a.pk.cpersona_compania = :cpersona_compania";
    /**
     * Counts current 'OBS' checks for one officer. The Taccount subquery is left open so
     * addCondition's clauses land inside it, and a closing parenthesis must then be appended to close
     * it. This query has no :fecha parameter.
     */
    private static final String HQL_CHEQUESNOAUTH ="SELECT count(ch.fdesde) " +
                                                   "FROM com.torravio.hb.persistence.lote.Tlotechecksreceived ch " +
                                                   "WHERE  ch.cestatuscheque ='OBS' AND ch.pk.fhasta = :v_timestamp " +
                                                    "AND ch.ccuenta IN (SELECT a.pk.ccuenta " +
                                                    "FROM com.torravio.hb.persistence.acco.Taccount a "+
                                                    "WHERE  a.cusuario_oficialcuenta = :oficialAccount " +
                                                    "AND a.pk.fhasta = :v_timestamp " +
                                                    "AND a.pk.cpersona_compania = :cpersona_compania";

    /**
     * Selects the times (fdesde) of one officer's checks in status 'AUT' or 'NEG' from :fecha
     * onward. Like HQL_CHEQUESNOAUTH, it leaves the Taccount subquery open for addCondition's
     * clauses, and HQL_CHEQUES_CON closes it.
     */
    private static final String HQL_CHEQUESAUTH = "SELECT ch.fdesde " +
                                        "FROM com.torravio.hb.persistence.lote.Tlotechecksreceived ch " +
                                        "WHERE  ch.fdesde >= :fecha AND ch.cestatuscheque IN ('AUT', 'NEG') " +
                                        "AND ch.ccuenta IN (SELECT a.pk.ccuenta " +
                                        "FROM com.torravio.hb.persistence.acco.Taccount a "+
                                        "WHERE  a.cusuario_oficialcuenta = :oficialAccount " +
                                        "AND a.pk.fhasta = :v_timestamp " +
                                        "AND a.pk.cpersona_compania = :cpersona_compania";

    /**
     * Closes the open subquery and sorts ascending by fdesde, so completeData can take the
     * earliest time from the first element and the latest from the last.
     */
    private static final String HQL_CHEQUES_CON  = ") ORDER BY ch.fdesde";

    /**
     * @see com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management.Detail)
     */
    @Override
    public Detail execute(Detail detail) throws Exception {
        // getOficialList reads the criteria and paging values from this same table before its
        // records are cleared below.
        Table structurefield = detail.findTableByName("TLOTECHEQUERECIBIDOS");
        //EJECUTA QUERY Y OBTIENE LOS OFICIALES DE CUENTA
        List<Object[]> accountDetails = getOficialList(structurefield,detail);
        //ARMA EL DETAIL
        structurefield.clearRecords();
        for (Object[] accountDetail : accountDetails) {
            Record rec = new Record();
            completeData(detail,rec,accountDetail);
            structurefield.addRecord(rec);
        }
        return detail;

    }

    /**
     * Returns one page of [officer, office, branch] rows and sets the table's more-pages flag as
     * the string "1" or "0".
     */
    private List<Object [] > getOficialList(Table structurefield, Detail detail) throws Exception{
        //OBTIENE LOS VALORES DE LOS CRITERIOS PARA LAS OFICINAS

        String sucursal = obtainValueCriterion(structurefield.findCriterionByName("CSUCURSAL"));
        String oficina = obtainValueCriterion(structurefield.findCriterionByName("COFICINA"));
        // Each criterion value is upper-cased, or null when absent; a null value leaves out its
        // LIKE clause and leaves its parameter unbound.
        String oficialAccount = obtainValueCriterion(structurefield.findCriterionByName("CUSUARIO_OFICIALCUENTA"));

        //EJECUTA LA QUERY DE OBTENER LA LISTA DE OFICIALES DE CUENTAS
        //Condiciones Adicionales
        String hql_final = addCondition(HQL_OFICAILES , sucursal, oficina, oficialAccount);

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hql_final);
        // addCriterion also binds :fecha to the database date, which HQL_OFICAILES uses in its
        // 'AUT'/'NEG' condition.
        addCriterion(detail, utilHB, sucursal, oficina, oficialAccount);
        utilHB.setReadonly(true);
        utilHB.setPage(structurefield.getPageNumber());
        utilHB.setRecordperpage(structurefield.getRequestedRecords());

        //EJECUCION QUERY
        List<Object[]> oficiales = utilHB.getList(false);

        //SETEO SI HAY O NO MAS PAGINAS
        utilHB.setPage(structurefield.getPageNumber() + 1);
        // Runs the same query again for the following page. Any row returned means another page
        // exists.
        Integer recnextpage = utilHB.getList(false).size();
        if (recnextpage > 0) {
            structurefield.setHasMorePages("1");
        } else {
            structurefield.setHasMorePages("0");
        }

        return oficiales;

    }

    /**
     * Adds officer, branch and office to rec, then runs two queries scoped to that officer's
     * current accounts: the ordered 'AUT'/'NEG' times and the 'OBS' count.
     */
    private void completeData(Detail detail, Record rec, Object[] accountDetail) throws Exception {

        //EXTRAE LOS DATOS DEL DETAIL
        String oficial = (String)accountDetail[0];
        // Index 1 is coficina and index 2 is csucursal, following the select list of
        // HQL_OFICAILES.
        Integer office = (Integer)accountDetail[1];
        Integer branch = (Integer)accountDetail[2];

        //AGREGA AL DETAIL DE RESPUESTA
        rec.addField(new Field("CUSUARIO_OFICIALCUENTA", oficial));
        rec.addField(new Field("CSUCURSAL", branch));
        rec.addField(new Field("COFICINA", office));


        //INFORMACION DE LA HORA DE LOS CHEQUES AUTORIZADOS

        //Condiciones Adicionales
        String hql_final = addCondition(HQL_CHEQUESAUTH , branch.toString(), office.toString(), oficial);
        // Appended after addCondition, so the optional LIKE clauses fall inside the subquery
        // before it is closed.
        hql_final += HQL_CHEQUES_CON;

        //Crea el UtilHB
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hql_final);
        // The row's branch, office and officer are all non-null here, so all three LIKE clauses
        // are added and bound, limiting the subquery to this officer's accounts in that branch and
        // office.
        addCriterion(detail, utilHB, branch.toString(), office.toString(), oficial);
        utilHB.setReadonly(true);
        List<Timestamp> result = utilHB.getList(false);

        // When no check matches, HORA_PRIMERAUT and HORA_ULTIMOAUT are not added to the record at
        // all.
        if(result != null && !result.isEmpty() ){

            // The pattern separates hours, minutes and seconds with slashes: a check at 14:05:09
            // gives "14/05/09".
            SimpleDateFormat df = new SimpleDateFormat("HH/mm/ss");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(result.get(0).getTime());
            rec.addField(new Field("HORA_PRIMERAUT", df.format(cal.getTime())));
            cal.setTimeInMillis(result.get(result.size()-1).getTime());
            rec.addField(new Field("HORA_ULTIMOAUT", df.format(cal.getTime())));
        }

        //INFORMACION CHEQUES NO AUTORIZADOS (OBS)

        //Condiciones Adicionales
        hql_final = addCondition(HQL_CHEQUESNOAUTH, branch.toString(), office.toString(), oficial);
        // HQL_CHEQUESNOAUTH has no closing text of its own, so a bare parenthesis ends the
        // subquery; a count needs no ORDER BY.
        hql_final += ")";

        //Crea el UtilHB
        utilHB = new UtilHB();
        utilHB.setSentence(hql_final);
        // The date-free binding is used because this count query has no :fecha placeholder.
        addCriterionWithoutDate(detail, utilHB, branch.toString(), office.toString(), oficial);
        utilHB.setReadonly(true);
        // An HQL count yields a single Long, which is zero when no check matches, so toString
        // below has a value.
        Long resultCount = (Long)utilHB.getObject();

        //AGREGA AL DETAIL DE RESPUESTA
        rec.addField(new Field("NO_AUTORIZADOS", resultCount.toString()));
    }

    //Agrega el timestamp para las fechas de las cuentas con estdos OBS y AUT o NEG
    private void addCriterion(Detail detail, UtilHB utilHB, String sucursal,
                              String oficina, String oficialAccount) throws Exception{
        //Agrega los criterios como el timestamp para los cheques
        addCriterionWithoutDate(detail, utilHB, sucursal, oficina, oficialAccount);
        //Fecha de la base de datos
        utilHB.setDate("fecha",
                       ApplicationDates.getInstance().getDataBaseDate());
    }

    /**
     * Binds the placeholders under the same null checks addCondition uses to add them, plus
     * :v_timestamp and :cpersona_compania, which every query here contains.
     */
    private void addCriterionWithoutDate(Detail detail, UtilHB utilHB, String sucursal,
                              String oficina, String oficialAccount) throws Exception{

        if (sucursal != null) {
            // The criterion must be numeric text: "12" becomes 12, while letters make
            // Integer.valueOf throw NumberFormatException.
            utilHB.setInteger("sucursal", Integer.valueOf(sucursal));
        }
        if (oficina != null) {
            utilHB.setInteger("oficina", Integer.valueOf(oficina));
        }

        if (oficialAccount != null) {
            utilHB.setString("oficialAccount", oficialAccount);
        }

        // Only rows whose fhasta equals the default expiry timestamp, the current versions, are
        // matched by the queries.
        utilHB.setTimestamp("v_timestamp",
                            ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("cpersona_compania", detail.getCompany());
    }

    /**
     * Returns hlq with one LIKE clause appended for each non-null value, in branch, office,
     * officer order; when all three are null the text is unchanged.
     */
    private String addCondition(String hlq, String sucursal, String oficina,
                                String oficialAccount) {
        String condicion1 = " and a.csucursal like :sucursal ";
        String condicion2 = " and a.coficina like :oficina ";
        String condicion3 =
                " and a.cusuario_oficialcuenta like :oficialAccount ";

        StringBuilder hql_final = new StringBuilder(hlq);

        if (sucursal != null) {
            hql_final = hql_final.append(condicion1);
        }

        if (oficina != null) {
            hql_final = hql_final.append(condicion2);
        }

        if (oficialAccount != null) {
            hql_final = hql_final.append(condicion3);
        }

        return hql_final.toString();

    }

    private String obtainValueCriterion(Criterion pCriterion) {

        String value = null;

        // A missing criterion or a null value gives null; otherwise the value's text is
        // upper-cased, so "abc" becomes "ABC".
        if (pCriterion != null && pCriterion.getValue() != null) {
            value = pCriterion.getValue().toString().toUpperCase();
        }

        return value;

    }

}
