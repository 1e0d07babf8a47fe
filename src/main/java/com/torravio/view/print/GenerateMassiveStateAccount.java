/*
 * Checks that the detail carries Anio and Mes, then builds the month's first day as a
 * year-month-01 string. It writes that day and the month's last day into R_Finicial and R_Ffinal
 * for the report. preReport keeps the detail in a field and must call verifyData first, because
 * fijarFechas reads the finicial string that verifyData sets.
 */
package com.torravio.view.print;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.report.ReportCommand;

import java.util.Calendar;

/**
 * 
 * Valida el año y mes recibidos y fija las fechas inicial y final del reporte
 * 
 */
public class GenerateMassiveStateAccount extends ReportCommand {
    
    private String finicial;
    private String ffinal;
    private Detail pDetail;

    public Detail postReport(Detail pDetail) throws Exception
    {

        return pDetail;
    }

    public Detail preReport(Detail pDetail) throws Exception
    {
        this.pDetail = pDetail;
        verifyData();
        fijarFechas();
        
        return pDetail;
    }

    private void verifyData() throws TorravioException
    {

        Field f_anio = null;

        Field f_mes = null;
        
        // A missing field raises DVI099. The message names the year "Año" even though the field
        // looked up is "Anio".
        f_anio = pDetail.findFieldByName("Anio");
        if (f_anio == null)
        {
            throw new TorravioException("DVI099",
                    "DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",
                    new Object[] { "Año" });
        }
        
        f_mes = pDetail.findFieldByName("Mes");
        if (f_mes == null)
        {
            throw new TorravioException("DVI099",
                    "DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",
                    new Object[] { "Mes" });
        }
        
        // The values go through toString and trim, so they need not be strings, and surrounding
        // spaces are dropped before joining.
        finicial =f_anio.getValue().toString().trim() + "-" + f_mes.getValue().toString().trim() + "-01";
    }

    private void fijarFechas() throws Exception
    {
        Dates fechafinal = new Dates(finicial,CalculationBase.B365365);
        Dates fechasaldoinicial = new Dates(finicial,CalculationBase.B365365);
        
        // Setting the day to the calendar's actual maximum gives the real last day: 30 for April,
        // 29 for February in a leap year.
        fechafinal.setField(Calendar.DATE,fechafinal.getGregorianCalendar().getActualMaximum(Calendar.DATE));
        fechasaldoinicial.addField(Calendar.DAY_OF_YEAR, -1);
        
        this.ffinal=fechafinal.getDate().toString();
        
        this.pDetail.findFieldByNameCreate("R_Finicial").setValue(finicial); 
        this.pDetail.findFieldByNameCreate("R_Ffinal").setValue(ffinal);
        
    } 
         
}
