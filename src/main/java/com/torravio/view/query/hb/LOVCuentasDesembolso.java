/*
 * Lists, one page at a time, the accounts of one person that are eligible for disbursement views,
 * and writes them as records into the request's VCUENTASVISTADESEMBOLSO table. execute reads the
 * person code and page number from that table and binds them, with the default expiry timestamp,
 * into a native SQL query. It clears the table and hands each returned row to fillDetail, which
 * copies the nine selected columns, in order, into a new record.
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

public class LOVCuentasDesembolso extends QueryCommand {

    /**
     * Only rows whose fHasta equals the bound timestamp take part, in all five filtered tables.
     * The product group must equal one of twelve two-character slices of the GRUPOVISTADESEMBOLSO
     * parameter's valortexto, starting at positions 1, 4, 7 and so on up to 34. The codes are
     * therefore read as two characters spaced three apart, and the first two slices are characters
     * 1-2 and 4-5. ROWNUM caps the rows at maxResults, the last row of the requested page.
     */
    private String sqlCuentasDesembolso = "SELECT a.cpersona,a.crelacionproducto,a.ccuenta,b.cgrupoproducto,"
            + "b.cproducto,b.cmoneda,b.nombrecuenta,e.Descripcion DescripcionGrupoProducto, f.Descripcion DescripcionProducto "
            + "from tcuentaspersona a, tcuenta b, tcuentaalias c,tcompaniaparametrossistema d, tGruposProducto e, tProducto f "
            + "where b.csubsistema = '04' and b.cestatuscuenta = '002' and b.ccondicionoperativa in ('NOR','RET') "
            + "and b.cgrupoproducto in (substr(d.valortexto,1,2),substr(d.valortexto,4,2),substr(d.valortexto,7,2),"
            + "substr(d.valortexto,10,2),substr(d.valortexto,13,2),substr(d.valortexto,16,2),substr(d.valortexto,19,2),"
            + "substr(d.valortexto,22,2),substr(d.valortexto,25,2),substr(d.valortexto,28,2),substr(d.valortexto,31,2),"
            + "substr(d.valortexto,34,2)) "
            + "and a.cpersona_compania = b.cpersona_compania "
            + "and a.ccuenta = b.ccuenta "
            + "and a.cpersona_compania = c.cpersona_compania "
            + "and a.ccuenta = c.ccuenta "
            + "and b.cpersona_compania = c.cpersona_compania "
            + "and b.ccuenta = c.ccuenta "
            + "and d.cpersona_compania = a.cpersona_compania "
            + "and d.cparametrosistema = 'GRUPOVISTADESEMBOLSO' "
            + "and b.cpersona_compania = e.cpersona_compania "
            + "and b.csubsistema = e.csubsistema "
            + "and b.cgrupoproducto = e.cgrupoproducto "
            + "and b.cpersona_compania = f.cpersona_compania "
            + "and b.csubsistema = f.csubsistema "
            + "and b.cgrupoproducto = f.cgrupoproducto "
            + "and b.cproducto = f.cproducto "
            + "and e.cIdioma = f.cIdioma "
            + "and a.fHasta = :fhasta "
            + "and b.fHasta = :fhasta "
            + "and d.fHasta = :fhasta "
            + "and e.fHasta = :fhasta "
            + "and f.fHasta = :fhasta "
            + "AND a.cpersona = :cpersona AND ROWNUM <= :maxResults";
    
    @Override
    public Detail execute(Detail pDetail) throws Exception {
        Table temp = pDetail.findTableByName("VCUENTASVISTADESEMBOLSO");
        // The criterion value is parsed through its string form, so a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        Integer cpersona = Integer.valueOf(temp.findCriterionByName("CPERSONA").getValue().toString());
        SQLQuery query = Helper.createSQLQuery(sqlCuentasDesembolso);
        query.setInteger("cpersona", cpersona);
        query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // The ROWNUM bound and setFirstResult together form a ten-row window: page 3 gives ROWNUM
        // <= 30 and an offset of 20, that is rows 21 to 30.
        query.setInteger("maxResults", temp.getPageNumber() * 10);
        query.setReadOnly(true);
        query.setFirstResult((temp.getPageNumber() - 1) * 10);
        // Existing records are removed first, so only the rows of the requested page remain in the
        // table.
        temp.clearRecords();
        List<Object[]> list = query.list();
        for (Object[] objects : list) {
            fillDetail(objects, temp);
        }

        return pDetail;
    }

    private void fillDetail(Object[] objects, Table temp) throws Exception {
    	
        // Columns are read by position in SELECT order; changing the SQL column list means
        // changing these indexes too.
        String cpersona = ((String) BeanManager.convertObject(objects[0], String.class));
        String crelacionproducto = ((String) BeanManager.convertObject(objects[1], String.class)).toString();
        String ccuenta = ((String) BeanManager.convertObject(objects[2], String.class)).toString();
        String cgrupoProducto = ((String) BeanManager.convertObject(objects[3], String.class)).toString();
        String cproducto = ((String) BeanManager.convertObject(objects[4], String.class)).toString();
        String moneda = ((String) BeanManager.convertObject(objects[5], String.class)).toString();
        String nombreCuenta = ((String) BeanManager.convertObject(objects[6], String.class)).toString();
        String descripcionGrupoProducto = ((String) BeanManager.convertObject(objects[7], String.class)).toString();
        String descripcionProducto = ((String) BeanManager.convertObject(objects[8], String.class)).toString();
        // These field names are the keys callers read back from the table, one per selected
        // column.
        Record record = new Record();
        record.addField(new Field("CPERSONA", cpersona));
        record.addField(new Field("CRELACIONPRODUCTO", crelacionproducto));
        record.addField(new Field("CCUENTA", ccuenta));
        record.addField(new Field("CGRUPOPRODUCTO", cgrupoProducto));
        record.addField(new Field("CPRODUCTO", cproducto));
        record.addField(new Field("CMONEDA", moneda));
        record.addField(new Field("NOMBRECUENTA", nombreCuenta));
        record.addField(new Field("DESCRIPCIONGRUPOPRODUCTO", descripcionGrupoProducto));
        record.addField(new Field("DESCRIPCIONPRODUCTO", descripcionProducto));
        temp.addRecord(record);
        
    }

}
