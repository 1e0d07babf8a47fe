/*
 * Fills the CUENTASPORPAGAR table with one page of up to ten accounts of a person, each with its
 * product, currency, name, branch and balance of a given category. execute clears the table and
 * calls setFilters, which stores the criteria in instance fields, switches the session optimizer
 * mode to FIRST_ROWS and picks the plain or the filtered query. Both query methods read those
 * fields and add records through fillDetail. The finally block in execute sets the mode back to
 * ALL_ROWS even when the query fails. The filter fields live on the instance, so they hold the
 * values of the last request.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * This class allows to get the values for the LOV Cuentas por pagar
 */
public class AccountsPayableLov extends QueryCommand {

	private static final long serialVersionUID = 1L;
	private Integer npg = 1;
    public static final String MODEALL = "ALTER SESSION SET optimizer_mode = ALL_ROWS ";
    public static final String MODE ="ALTER SESSION SET optimizer_mode = FIRST_ROWS ";

    /**
     * Selects current accounts of the person in the subsystem whose product group is the value of
     * the company parameter GRUPOCUENTAPORPAGAR, each with its balance row of the requested
     * category. nvl turns a null status into a blank, so accounts with no status are kept and only
     * those whose status equals estadoCerrado are dropped.
     */
    public static final String SQL =
            "select a.ccuenta, a.cpersona,b.cgrupoproducto,b.cproducto,p.descripcion,b.cmoneda,b.nombrecuenta,b.cSucursal,s.saldomonedacuenta from tcuentaspersona a, "
            + "tcuenta b, tproducto p, tcompaniaparametrossistema d, tsaldos s where a.cpersona =:cpersona and a.ccuenta = b.ccuenta "
            + "and a.cpersona_compania = d.cpersona_compania and b.csubsistema =:subsistema and "
            + "nvl(b.cestatuscuenta, ' ') !=:estadoCerrado and d.cparametrosistema = 'GRUPOCUENTAPORPAGAR' "
            + "and b.cgrupoproducto = d.valortexto and b.cproducto = p.cproducto and b.cgrupoproducto = p.cgrupoproducto "
            + "and a.ccuenta = s.ccuenta and s.categoria =:categoriaSaldo and a.fHasta =:fhasta and b.fHasta =:fhasta "
            + "and p.fHasta =:fhasta and d.fhasta =:fhasta and s.fhasta =:fhasta";

    /**
     * Appended after SQL and before the order clause. The bound values are used as LIKE patterns
     * unchanged, so any wildcards come from the criteria or from the %% default.
     */
    private static final String SQLCRITERIO =
        " and a.ccuenta like :cuenta  and p.descripcion like :producto  and  b.cmoneda like :moneda "
        ;
    private static final String SQLORDERNAR = " order by p.descripcion";

    /**
     * %% is the match-all default and also the marker setFilters compares against to choose the
     * plain query.
     */
    private String cuenta = "%%";
    private String producto = "%%";
    private String moneda = "%%";
    private String cpersona = "";

    private String categoriaSaldo = "";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        Table table = pDetail.findTableByAlias("CUENTASPORPAGAR");
        if (table != null) {
            table.clearRecords();
            try {
                this.setFilters(table);
                table.clearEmptyRecords();
            } finally {
                // Restores ALL_ROWS after setFilters set FIRST_ROWS, whether or not the query
                // threw, so the session is not left in first-rows mode.
                SQLQuery qALL = Helper.createSQLQuery(MODEALL);
                qALL.executeUpdate();
            }
        }
        return pDetail;
    }

    private void setFilters(Table table) throws Exception {

        this.cuenta = validarCuenta(table);
        this.producto = validarProducto(table);
        this.moneda = validarMoneda(table);
        this.cpersona = (String) table.findCriterionByName("CPERSONA").getValue();
        this.categoriaSaldo = (String) table.findCriterionByName("CATEGORIASALDO").getValue();
        this.npg = table.getPageNumber();

        SQLQuery q = Helper.createSQLQuery(MODE);
        q.executeUpdate();

        // When no criterion narrows the list, the query without the LIKE clause runs. Any other
        // value among the three sends all three LIKE conditions, with the unused ones still
        // matching %%.
        if (this.cuenta.equals("%%") && this.producto.equals("%%") && this.moneda.equals("%%")) {
            table.clearRecords();
            this.executeQuery(table);
        } else {
            table.clearRecords();
            this.executeQueryCriterio(table);
        }
    }

    private String validarCuenta(Table table) throws Exception {
        String cuenta = "%%";
        // Unlike the other two validators, this checks the criterion value rather than the
        // criterion itself before reading it.
        if (table.findCriterionByName("CCUENTA").getValue() != null) {
            cuenta = (String) table.findCriterionByName("CCUENTA").getValue();
            if (cuenta == null) {
                cuenta = "%%";
            }
        }
        return cuenta;
    }

    private String validarProducto(Table table) throws Exception {

        String producto = "%%";
        if (table.findCriterionByName("DESCRIPCION") != null) {
            producto = (String) table.findCriterionByName("DESCRIPCION").getValue();
            if (producto == null) {
                producto = "%%";
            }
        }
        return producto;
    }

    private String validarMoneda(Table table) throws Exception {
        String moneda = "%%";
        if (table.findCriterionByName("CMONEDA") != null) {
            moneda = (String) table.findCriterionByName("CMONEDA").getValue();
            if (moneda == null) {
                moneda = "%%";
            }
        }
        return moneda;
    }

    private void executeQuery(Table temp) throws Exception {

        SQLQuery query = Helper.createSQLQuery(SQL + SQLORDERNAR);
        query.setMaxResults(10);
        // Ten rows per page: page 3 skips 20 rows and returns rows 21 to 30.
        query.setFirstResult((this.npg - 1) * 10);
        query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // Subsystem and closed status are fixed values here, not criteria.
        query.setString("subsistema", "04");
        query.setString("estadoCerrado", "004");
        query.setString("cpersona", this.cpersona);
        query.setString("categoriaSaldo", this.categoriaSaldo);

        List<Object[]> list = (List<Object[]>) query.list();

        temp.clearRecords();
        int x = 0;
        for (Object[] objects: list) {
            this.fillDetail(objects, temp);
            x++;
        }
        // The flag follows whether the page came back full: ten rows set it to 1 without any
        // look-ahead, and fewer set it to 0.
        if (x >= 10) {
            temp.setHasMorePages("1");
        } else {
            temp.setHasMorePages("0");
        }
    }

    private void executeQueryCriterio(Table temp) throws Exception {

        SQLQuery query = Helper.createSQLQuery(AccountsPayableLov.SQL + AccountsPayableLov.SQLCRITERIO 
        		+ AccountsPayableLov.SQLORDERNAR);
        query.setMaxResults(10);
        query.setFirstResult((this.npg - 1) * 10);
        query.setString("cuenta", this.cuenta);
        // Only the product pattern is upper-cased before binding; account and currency patterns
        // are bound as given.
        query.setString("producto", this.producto.toUpperCase());
        query.setString("moneda", this.moneda);
        query.setString("cpersona", this.cpersona);
        query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        query.setString("subsistema", "04");
        query.setString("estadoCerrado", "004");
        query.setString("categoriaSaldo", this.categoriaSaldo);

        List<Object[]> list = (List<Object[]>) query.list();
        temp.clearRecords();
        int x =0;
        for (Object[] objects: list) {
            this.fillDetail(objects, temp);
            x++;
        }
        if (x >= 10) {
            temp.setHasMorePages("1");
        } else {
            temp.setHasMorePages("0");
        }
    }

    private void fillDetail(Object[] objects, Table temp) throws Exception {

        // Indexes follow the select list of SQL: account, person, product group, product,
        // description, currency, account name, branch and balance, the last becoming
        // SALDODISPONIBLE.
        String cuenta = (String) BeanManager.convertObject(objects[0], String.class);
        String persona = (String) BeanManager.convertObject(objects[1], String.class);
        String cgrupoProducto = (String) BeanManager.convertObject(objects[2], String.class);
        String cproducto = (String) BeanManager.convertObject(objects[3], String.class);
        String descripcion = (String) BeanManager.convertObject(objects[4], String.class);
        String moneda = (String) BeanManager.convertObject(objects[5], String.class);
        String nombreCuenta = (String) BeanManager.convertObject(objects[6], String.class);
        String sucursal = (String) BeanManager.convertObject(objects[7], String.class);
        BigDecimal saldoDisponible = (BigDecimal) BeanManager.convertObject(objects[8], BigDecimal.class);

        Record record = new Record();

        Field f0 = new Field("CCUENTA", cuenta);
        record.addField(f0);
        Field f1 = new Field("CPERSONA", persona);
        record.addField(f1);
        Field f5 = new Field("CGRUPOPRODUCTO", cgrupoProducto);
        record.addField(f5);
        Field f17 = new Field("CPRODUCTO", cproducto);
        record.addField(f17);
        Field f6 = new Field("DESCRIPCION", descripcion);
        record.addField(f6);
        Field f9 = new Field("CMONEDA", moneda);
        record.addField(f9);
        Field f10 = new Field("NOMBRECUENTA", nombreCuenta);
        record.addField(f10);
        Field f11 = new Field("SUCURSAL", sucursal);
        record.addField(f11);
        Field f13 = new Field("SALDODISPONIBLE", saldoDisponible);
        record.addField(f13);

        temp.addRecord(record);
    }
}
