package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

/**
 * Lists a client's accounts with their balances into table E-VISTA. One record is produced per
 * account row of the query.
 */
public class ConsolidatedInformationClient extends QueryCommand {


    /**
     * processByAccount reads these columns by position (0 company, 1 account, 2 relation, 3
     * product, 4 status, 5 name, 6 identification). Reordering them breaks it. Every scalar
     * subquery must yield at most one row.
     */
    private static final String SQL_BALANCES = "select c.cpersona_compania,c.ccuenta, (select crelacionproducto from tcuentaspersona m where m.ccuenta = p.ccuenta and m.fhasta = :v_timestamp and m.cpersona=p.cpersona )relacionproducto, " +
            "(select descripcion from tproducto g where g.csubsistema = c.csubsistema and g.cgrupoproducto = c.cgrupoproducto and g.cproducto = c.cproducto and g.fhasta = :v_timestamp) descripcionproducto, " +
            "(select descripcion from testatuscuenta te where te.cestatuscuenta=c.cestatuscuenta and te.csubsistema=c.csubsistema and te.fhasta = :v_timestamp) descripcionestatuscuenta, " +
            "(select nombrelegal from tpersona tp where tp.cpersona = p.cpersona and tp.fhasta = :v_timestamp) Nombre, " +
            "(select ti.identificacion from tpersona ti where ti.cpersona = p.cpersona and ti.fhasta = :v_timestamp) Identificacion " +
            "from tcuenta c  join tcuentaspersona p on p.ccuenta=c.ccuenta and p.cpersona=:client and p.fhasta=:v_timestamp " +
            "where c.fhasta =:v_timestamp ";

    /**
     * This counter is an instance field. Record numbers keep growing across calls on the same
     * instance rather than restarting at 0.
     */
    private int currentRecordNumber=0;
    
    public Detail execute(Detail pDetail) throws Exception {
        Table table = pDetail.findTableByAlias("E-VISTA");
        // Without an E-VISTA table, no query runs and the detail is returned as received.
        if (table == null) { 
        	return pDetail;
        }
        table.clearRecords();    
        //Obtiene la cuentas y los registros de la consulta
        List<Object[]> list = getQueryResults(pDetail, table);
        //Llena el thread local
        ThreadLocalManager.fillThreadLocal();
        try {
        //Para cada registro (cuenta) obtenida de la consulta agrega a la tabla
        //definida en el Detail, su correspondiente información global 
        for (Object[] objects : list) {
            processByAccount(table, objects);
        }
        } finally {
        //Limpia el thread local
        ThreadLocalManager.cleanThreadLocal();
        }
        return pDetail;
    }

    /**
     * Agrega una información resumida de la cuenta en la tabla definida en el Detail
     * @param table
     * @param pObject
     * @throws Exception
     */
    private void processByAccount(Table table, Object[] pObject) throws Exception {
        Integer company = (Integer) BeanManager.convertObject(pObject[0], Integer.class);
        String account = (String) BeanManager.convertObject(pObject[1], String.class);
        // Pairing the account and company with the default expiry timestamp loads the current
        // account version.
        TaccountKey taKey = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company);
        Taccount ta = (Taccount) Helper.getBean(Taccount.class, taKey);
        AccountBalances ab = new AccountBalances(ta, ApplicationDates.DEFAULT_EXPIRY_DATE);
        //Cada cuenta representa un registro 
        Record record = new Record(currentRecordNumber++);

        //Agrega el valor de CPRODUCTO (Descripcion del Producto)
        Field fproductdesc = new Field("CPRODUCTO", BeanManager.convertObject(pObject[3],String.class));
        record.addField(fproductdesc);
        //Agrega el valor de CUENTA
        Field faccount = new Field("CCUENTA", ta.getPk().getCcuenta());
        record.addField(faccount);
        //Agrega el valor de CRELACION
        Field frelacion = new Field("CRELACION", BeanManager.convertObject(pObject[2],String.class)); 
        record.addField(frelacion);
        //Agrega el valor de CSALDOCONTABLE
        BigDecimal saldocontable = getValueOrDefault(ab.getAccountant());
        Field fsaldocontable = new Field("CSALDOCONTABLE", saldocontable); 
        record.addField(fsaldocontable);
        //Agrega el valor de CSALDOEFECTIVIZAR
        BigDecimal retencioneschlocal = getValueOrDefault(ab.getLocalretentions());
        BigDecimal retencioneschremesas = getValueOrDefault(ab.getRemitretentions());
        BigDecimal retencioneschotros = getValueOrDefault(ab.getOtherplacesretentions());
        // The amount pending clearance is the sum of three retentions, with nulls counted as zero.
        // For example, 100 + 50 + null gives 150.
        BigDecimal saldoefectivizar = retencioneschlocal.add(retencioneschremesas).add(retencioneschotros);
        Field fsaldoefectivizar = new Field("CSALDOEFECTIVIZAR", saldoefectivizar);
        record.addField(fsaldoefectivizar);
        //Agrega el valor de CSALDOBLOQUEADO
        BigDecimal saldobloqueado = getValueOrDefault(ab.getLocked());
        Field fsaldobloqueado = new Field("CSALDOBLOQUEADO", saldobloqueado); 
        record.addField(fsaldobloqueado);
        //Agrega el valor de CSALDOPIGNORADO
        BigDecimal saldopignorado = getValueOrDefault(ab.getPawned());
        Field fsaldopignorado = new Field("CSALDOPIGNORADO", saldopignorado); 
        record.addField(fsaldopignorado);
        //Agrega el valor de CSALDODISPONIBLE
        BigDecimal saldodisponible = getValueOrDefault(ab.getAvailable());        
        Field fsaldodisponible = new Field("CSALDODISPONIBLE", saldodisponible);
        record.addField(fsaldodisponible);
        //Agrega el valor de CESTATUSCUENTA
        Field fdescestatuscuenta = new Field("CESTATUSCUENTA", BeanManager.convertObject(pObject[4], String.class)); 
        record.addField(fdescestatuscuenta);
        //Agrega el valor de CNOMBRELEGAL
        Field fnombrelegal = new Field("CNOMBRELEGAL", 
                BeanManager.convertObject(pObject[5], String.class)); 
        record.addField(fnombrelegal);
        //Agrega el valor de CIDENTIFICACION
        Field fidentificacion = new Field("CIDENTIFICACION",
                BeanManager.convertObject(pObject[6], String.class)); 
        record.addField(fidentificacion);
        //Agrega el valor de MONEDA
        Field fmoneda = new Field("MONEDA",ta.getCmoneda());
        record.addField(fmoneda);
        
        
        //Se agrega el registro a la tabla del Detail
        table.addRecord(record);
    }
    /**
     * Devuelve un 0 si el parametro es null
     * @param value
     * @return value, ZERO
     */
    private BigDecimal getValueOrDefault(BigDecimal value) {
        // This keeps every balance field and sum free of null.
        return value == null? Constant.BD_ZERO:value;
    }
    /**
     * Dado un detail, se obtiene el codigo asociado del cliente
     * @param pDetail
     * @return
     * @throws Exception
     */
    private Integer getClient(Detail pDetail) throws Exception {
        // CPERSONA is mandatory. If the field is missing or empty, error HB006 is raised.
        Field fclient = pDetail.findFieldByName("CPERSONA");
        if(fclient != null && fclient.getValue() != null) {
            return fclient.getIntegerValue();
        } else {
            throw new TorravioException("HB006", "NO EXISTE UN CPERSONA ASOCIADO", new Object[0]);
        }
    }

    /**
     * Obtiene una lista de cuentas y registros de cada una de estas
     * asociados a un cliente.
     * @param pDetail
     * @param table
     * @return
     * @throws HibernateException
     * @throws Exception
     */
    protected List<Object[]> getQueryResults(Detail pDetail, Table table) throws HibernateException,
            Exception {
        // This field is created when missing, so a null value simply means not GS0.
        Field campo = pDetail.findFieldByNameCreate("CTIPOINSTITUCION");

        // The literal compared is "GS0", ending in the digit zero.
        boolean isGSO = campo.getValue() != null && "GS0".equals(campo.getStringValue()); // se define por el ingreso de un codigo institucion

        // In GS0 mode, accounts must belong to persons linked to the client by link type 090 that
        // are still valid. Otherwise, only subsystem 04 accounts in status 002, 003 or 006
        // qualify. In both modes the base join still requires the account to be related to the
        // client.
        String extraQuery = isGSO ? "and c.cpersona_cliente in "
                + "(select tp.cpersona from tpersona tp "
                + "where tp.cpersona in (select tpv.cpersona_vinculada from tpersonavinculaciones tpv "
                + "where tpv.cpersona=:client and tpv.ctipovinculacion='090' and tpv.fhasta>=:v_timestamp) "
                + "and tp.fhasta>=:v_timestamp) " : 
            
                    "and c.cestatuscuenta in ('002','003','006') and c.csubsistema = '04' ";
        
        Field fAccount = pDetail.findFieldByName("CCUENTA");
        boolean hasAccountDetail = fAccount != null && fAccount.getValue() != null;
        // agrega al query con SQL nativo una restriccion adicional indicando que se 
        // filtrara por un numero de cuenta determinado
        if(hasAccountDetail) {
            // The optional CCUENTA field narrows the result to that single account.
            extraQuery += " and c.ccuenta = :ccuenta"; 
        }

        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_BALANCES + extraQuery);

        sql.setInteger("client", getClient(pDetail));
        sql.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 
        
        if(hasAccountDetail) {
            sql.setString("ccuenta", fAccount.getStringValue());
        }
        // Read-only results are not dirty-checked, so the loaded rows are never written back.
        sql.setReadOnly(true);

        // agrega paginacion a la consulta SQL
        if (table.getPageNumber() > 1) {
            // The offset is applied only beyond page 1. For example, page 3 with 20 requested
            // records starts at row 40.
            sql.setFirstResult(((table.getPageNumber().intValue() - 1) * table.getRequestedRecords()));
        }
        sql.setMaxResults(table.getRequestedRecords());

        @SuppressWarnings("unchecked")
        List<Object[]> list = (List<Object[]>) sql.list(); // obtiene la lista
        // Fewer rows than requested means this is the last page. A full page, or a null request
        // size, sets the flag to "1".
        if (table.getRequestedRecords() != null && table.getRequestedRecords() > list.size()) {
            table.setHasMorePages("0");
        } else {
            table.setHasMorePages("1");
        }
        return list;
    }
}
