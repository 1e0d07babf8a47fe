/*
 * Returns a ten-row page of current accounts in one fixed product group, filtered by account code
 * and name patterns, and adds them as records to the request table aliased TEMP. execute copies
 * the CCUENTA and NOMBRECUENTA criteria into instance fields and supplies defaults when they are
 * null. executeQuery then binds those fields into the native SQL and passes each row to
 * fillDetail, which turns the two columns into a record. The fields carry state between the calls,
 * so executeQuery relies on execute having set them first.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

/**
 * LISTA DE CUENTAS POR GERENCIAS.
 *
 * LOV PARA CUENTAS DE VISTAS
 * SELECT con parametros para CCUENTA y NOMBRECUENTA
 */
public class LOVCuentasGerencia extends QueryCommand {

    private String pccuenta;

    private String pnombrecuenta;

    /**
     * The account code is compared with LIKE against the caller's value exactly as given, so it
     * acts as a pattern only if it carries its own wildcards. The name pattern is wrapped in
     * wildcards in executeQuery.
     */
    public static final String SQL = "select a.ccuenta,  b.nombrecuenta "
            + "from tcuentaspersona a, tcuenta b, tGruposProducto e, tProducto f where b.csubsistema = '04' "
            + "and b.cestatuscuenta = '002' and b.ccondicionoperativa in ('NOR', 'DEP') and b.cgrupoproducto in ('90') "
            + "and a.cpersona_compania = b.cpersona_compania and a.ccuenta = b.ccuenta "
            + "and b.cpersona_compania = e.cpersona_compania and b.csubsistema = e.csubsistema and b.cgrupoproducto = e.cgrupoproducto "
            + "and b.cpersona_compania = f.cpersona_compania and b.csubsistema = f.csubsistema and b.cgrupoproducto = f.cgrupoproducto "
            + "and b.cproducto = f.cproducto and e.cIdioma = f.cIdioma and a.fHasta = :fhasta and b.fHasta = :fhasta and e.fHasta = :fhasta "
            + "and f.fHasta = :fhasta and a.ccuenta like :pccuenta and b.nombrecuenta like :pnombrecuenta";

    @Override
    public Detail execute(Detail detail) throws Exception {
        Table tabla = detail.findTableByAlias("TEMP");
        this.pccuenta = (String) tabla.findCriterionByName("CCUENTA").getValue();
        this.pnombrecuenta = (String) tabla.findCriterionByName("NOMBRECUENTA").getValue();
        // A missing account code becomes "%%", which LIKE treats as matching any non-null code.
        if (this.pccuenta == null) {
            this.pccuenta = "%%";
        }
        // An empty name becomes "%%" once wrapped in executeQuery, so it also matches any non-null
        // name.
        if (this.pnombrecuenta == null) {
            this.pnombrecuenta = "";
        }
        executeQuery(detail, tabla);
        return detail;
    }

    private void executeQuery(Detail detail, Table temp) throws Exception {
        SQLQuery query = Helper.createSQLQuery(LOVCuentasGerencia.SQL);
        query.setString("pccuenta", this.pccuenta);
        // The name is uppercased and wrapped, so "ahorro" becomes "%AHORRO%" and matches any name
        // containing that text in upper case.
        query.setString("pnombrecuenta", "%" + this.pnombrecuenta.toUpperCase() + "%");
        query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        query.setMaxResults(10);
        // setMaxResults limits the page to ten rows and this offset skips earlier pages: page 2
        // gives an offset of 10, that is rows 11 to 20.
        query.setFirstResult((temp.getPageNumber() - 1) * 10);
        List<Object[]> list = query.list();
        for (Object[] objects : list) {
            fillDetail(objects, temp);
        }
    }

    /**
     * Records are appended here; nothing in this class clears the table's existing records.
     */
    private void fillDetail(Object[] objects, Table temp) throws Exception {
        String ccuenta = ((String) BeanManager.convertObject(objects[0], String.class)).toString();
        String nombrecuenta = ((String) BeanManager.convertObject(objects[1], String.class)).toString();
        Record record = new Record();
        Field f1 = new Field("CCUENTA", ccuenta);
        record.addField(f1);
        Field f2 = new Field("NOMBRECUENTA", nombrecuenta);
        record.addField(f2);
        temp.addRecord(record);
    }
    
}
