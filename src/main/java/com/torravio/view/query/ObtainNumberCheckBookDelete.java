/*
 * Finds the highest checkbook sequence for the account in CCUENTA among checkbooks in status SOL,
 * IMP or REC whose fhasta equals the default expiry timestamp. It returns that sequence as the
 * string PARAMETRO17 in a new record of TCONSULTAREPORTEPARAMETROS. When nothing matches or the
 * query fails, the value is "0".
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.validate.VerifyControlField;

public class ObtainNumberCheckBookDelete extends QueryCommand
{
    public static String HQL_CountMomenets = "SELECT MAX(pk.schequera) FROM com.torravio.hb.persistence.acco.view.Taccountcheckbook t WHERE pk.ccuenta=:vCuenta AND t.cestatuschequera IN('SOL','IMP','REC') AND t.pk.fhasta =:vFhasta ";

    public Detail execute(Detail pDetail) throws Exception
    {
        VerifyControlField verify = new VerifyControlField();
        // CCUENTA is checked through VerifyControlField before its value is read and bound as
        // vCuenta.
        verify.existField(pDetail, "CCUENTA");
        
        Integer secuencia=0;
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(HQL_CountMomenets);
        utilHB.setString("vCuenta", pDetail.findFieldByName("CCUENTA").getValue().toString());
        utilHB.setTimestamp("vFhasta", ApplicationDates.getDefaultExpiryTimestamp());
        
        // Any exception here, including a ClassCastException when the maximum is not an Integer,
        // leaves the sequence at 0.
        try
        {
            Object obj=utilHB.getObject();
            if(obj==null)
                obj=0;
            else
                secuencia=(Integer)obj;            
        }
        catch(Exception e)
        {
            secuencia=0;
        }
        
        // construccion del detail de salida 
        Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        // Clearing the table first means the output holds only the record built here.
        tbldata.clearRecords();
        Record rc = new Record();
        tbldata.addRecord(rc);
        
        // Example: a maximum sequence of 7 is sent as the String "7", with its datatype set to
        // match.
        Field f1 = new Field("PARAMETRO17", String.valueOf(secuencia));
        f1.setDatatype("java.lang.String");
        rc.addField(f1);
        
        tbldata.addRecord(rc);
        
        return pDetail;
    }    
}
