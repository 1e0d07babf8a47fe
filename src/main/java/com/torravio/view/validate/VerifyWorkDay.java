/*
 * Pushes a due date forward past non-working days. execute reads the first criterion of the "lov"
 * table as a date and calls validarFechaVencimiento on it. Each call moves the date at most one
 * day, so the calls repeat until the date stops changing. The final date and an ID of "1" are then
 * written into the first record of the same table. When the detail has no "lov" table it is
 * returned untouched.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.type.DateType;

public class VerifyWorkDay extends QueryCommand {

    /**
     * Matches only the exact date and only rows whose FHASTA equals the default expiry timestamp,
     * so a single query finds the given day or nothing.
     */
    private static final String SQL_FECHAS = "select FNOLABORABLE from TFECHASNOLABORABLES "
        + " where FNOLABORABLE = :fechaVencimiento "
        + " and FHASTA = :fhasta order by FNOLABORABLE";

    public Detail execute(Detail pDetail) throws Exception
    {
        Table tabla=pDetail.findTableByAlias("lov");
        if (tabla==null)
        {
            return pDetail;
        }

        // Only the first criterion is read; its text is converted to a java.sql.Date by
        // BeanManager.
        String fechaVencimiento=((Criterion)tabla.getCriteria().iterator().next()).getValue().toString(); 
        Date dFechaVencimiento=(Date)BeanManager.convertObject(fechaVencimiento, Date.class);
        Date dFechaVencimientoNueva=validarFechaVencimiento(dFechaVencimiento);
        boolean identico=false;

        // Repeats until a fixed point. Example: if day D and D+1 are non-working and D+2 is
        // working, the first call gives D+1, the next gives D+2, and the next returns D+2
        // unchanged, which ends the loop.
        while (identico==false)
        {
            if (dFechaVencimiento.compareTo(dFechaVencimientoNueva)==0)
            {
                identico=true;
            }
            else
            {
                dFechaVencimiento=dFechaVencimientoNueva;
                dFechaVencimientoNueva=validarFechaVencimiento(dFechaVencimiento);
            }
        }

        ((Record)pDetail.findTableByAlias("lov").getRecords().iterator().next())
        	.findFieldByName("FNOLABORABLE").setValue(dFechaVencimiento.toString());
        ((Record)pDetail.findTableByAlias("lov").getRecords().iterator().next())
        	.findFieldByName("ID").setValue("1");
        return pDetail;
    }

    /**
     * Returns the date unchanged when no row matches; otherwise returns the day after the last
     * matched row's date.
     */
    public Date validarFechaVencimiento(Date pFechaVencimiento) throws Exception
    {
        SQLQuery qry = Helper.createSQLQuery(SQL_FECHAS);
        qry.addScalar("FNOLABORABLE", new DateType());
        qry.setTimestamp("fechaVencimiento", pFechaVencimiento);
        qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        
        ScrollableResults scroll = qry.scroll();
        Date fecha;
        try
        {            
            while (scroll.next())
            {
                fecha = (Date) scroll.getDate(0);
                GregorianCalendar calendario= new GregorianCalendar();
                calendario.setTime(fecha);
                calendario.add(Calendar.DAY_OF_YEAR, 1);
                pFechaVencimiento= new Date(calendario.getTime().getTime());
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even when reading a row fails.
            scroll.close();
        }
        return pFechaVencimiento;
    }
}
