/*
 * Fills the report-parameter table TCONSULTAREPORTEPARAMETROS and the account table TCUENTA of the
 * incoming Detail. execute writes seven criteria, PARAMETRO10 to PARAMETRO16, from the Detail's
 * subsystem, transaction, version and channel and from the first FINANCIERO record. It creates
 * them when the table has no criteria and overwrites their values otherwise. It then calls
 * agregaRegistro to leave the parameter table with one blank record, and completeAccountTable to
 * fill the TCUENTA record from the _CUENTA field. tbldata carries the parameter table between
 * these calls, so agregaRegistro needs execute to have set it first.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Timestamp;

public class PrepareCancelAmountDetail extends QueryCommand 
  {
  /**
   * Every criterion built in execute uses this comparison, and every field built in agregaRegistro
   * declares this type.
   */
  private final String condition = new String("like");
  private final String dataType = new String("java.lang.String");
  
  /**
   * Names shared by the TCUENTA criterion and field lookups; sFINANCIERO names the table that
   * supplies account, code and value.
   */
  public final String   sCUENTA = new String("CCUENTA");
  public final String   sFINANCIERO = new String("FINANCIERO");
  public final String   sCPERSONA_COMPANIA = new String("CPERSONA_COMPANIA");  
  
  /** The table from parameters to get data for report */
  public Table tbldata =null;
  
  /** Detail que será enviado */
  @SuppressWarnings("unchecked")
  @Override
  public Detail execute(Detail pDetail) throws Exception
    {
    //paso tabla de parametros 
    tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
    //preparo parametros para posterior consulta del reporte
    if(tbldata.getCriteria().size() < 1)
      {
      tbldata.cleanCriteria();
      //creo los pocisiones necesaria de la tabla para los parametros
      //subsistema
      Criterion c1 = new Criterion("PARAMETRO10", pDetail.getSubsystem());
      // Each new criterion gets the like condition and an empty alias; the same two settings
      // repeat for c2 to c7.
      c1.setCondition(condition);	 
      c1.setAlias("");
      tbldata.addCriterion(c1);
    
      //transaction
      Criterion c2 = new Criterion("PARAMETRO11", pDetail.getTransaction());
      c2.setCondition(condition);	 
      c2.setAlias("");
      tbldata.addCriterion(c2);
    
      //version
      Criterion c3 = new Criterion("PARAMETRO12", pDetail.getVersion());	 
      c3.setCondition(condition);	
      c3.setAlias("");
      tbldata.addCriterion(c3);
    
      //channel
      Criterion c4 = new Criterion("PARAMETRO13", pDetail.getChannel());	 
      c4.setCondition(condition);
      c4.setAlias("");
      tbldata.addCriterion(c4);
    
      //cuenta
      Criterion c5 = new Criterion("PARAMETRO14", pDetail.findTableByName(sFINANCIERO).findRecordByNumber(0).findFieldByName("CUENTA").getValue());	 
      // c5 to c7 read record 0 of FINANCIERO, so that table must hold at least one record with
      // CUENTA, CODIGO and VALOR fields.
      c5.setCondition(condition);
      c5.setAlias("");
      tbldata.addCriterion(c5);
    
      //codigo_concepto
      Criterion c6 = new Criterion("PARAMETRO15", pDetail.findTableByName(sFINANCIERO).findRecordByNumber(0).findFieldByName("CODIGO").getValue());	 
      c6.setCondition(condition);
      c6.setAlias("");
      tbldata.addCriterion(c6);
    
      //valor
      Criterion c7 = new Criterion("PARAMETRO16",pDetail.findTableByName(sFINANCIERO).findRecordByNumber(0).findFieldByName("VALOR").getValue());	 
      c7.setCondition(condition);
      c7.setAlias("");
      tbldata.addCriterion(c7);
      }
    else
      {
      //subsistema
      tbldata.findCriterionByName("PARAMETRO10").setValue(pDetail.getSubsystem());
      //transaction
      tbldata.findCriterionByName("PARAMETRO11").setValue(pDetail.getTransaction());
      //version
      tbldata.findCriterionByName("PARAMETRO12").setValue(pDetail.getVersion());
      //channel
      tbldata.findCriterionByName("PARAMETRO13").setValue(pDetail.getChannel());
      //cuenta
      tbldata.findCriterionByName("PARAMETRO14").
       setValue(pDetail.findTableByName(sFINANCIERO).findRecordByNumber(0).findFieldByName("CUENTA").getValue());
      //codigo_concepto
      tbldata.findCriterionByName("PARAMETRO15").
       setValue(pDetail.findTableByName(sFINANCIERO).findRecordByNumber(0).findFieldByName("CODIGO").getValue());
      //valor
      tbldata.findCriterionByName("PARAMETRO16").
       setValue(pDetail.findTableByName(sFINANCIERO).findRecordByNumber(0).findFieldByName("VALOR").getValue());   
      }
  
    // Runs after the criteria are set and clears the records the parameter table already holds, so
    // any incoming rows are replaced by one blank row.
    agregaRegistro();    
    completeAccountTable(pDetail);
    return pDetail;
    }

  /**
   * Replaces every record of tbldata with one record of nine empty string fields, PARAMETRO1 and
   * PARAMETRO10 to PARAMETRO17. Only names and types are fixed here; the values stay empty.
   */
  public void agregaRegistro()
    {
    tbldata.clearRecords();
    Record rc = new Record();
    Field f0 = new Field("PARAMETRO1", "");
    f0.setDatatype(dataType);
    rc.addField(f0);

    Field f1 = new Field("PARAMETRO10", "");
    f1.setDatatype(dataType);
    rc.addField(f1);

    Field f2 = new Field("PARAMETRO11", "");
    f2.setDatatype(dataType);
    rc.addField(f2);

    Field f3 = new Field("PARAMETRO12", "");
    f3.setDatatype(dataType);
    rc.addField(f3);

    Field f4 = new Field("PARAMETRO13", "");
    f4.setDatatype(dataType);
    rc.addField(f4);

    Field f5 = new Field("PARAMETRO14", "");
    f5.setDatatype(dataType);
    rc.addField(f5);

    Field f6 = new Field("PARAMETRO15", "");
    f6.setDatatype(dataType);
    rc.addField(f6);

    Field f7 = new Field("PARAMETRO16", "");
    f7.setDatatype(dataType);
    rc.addField(f7);

    Field f8 = new Field("PARAMETRO17", "");
    f8.setDatatype(dataType);
    rc.addField(f8);
    tbldata.addRecord(rc);    
    }
  
  /**
   * Works on record 0 of TCUENTA, which must carry CCUENTA, CPERSONA_COMPANIA, FHASTA and
   * CCONDICIONOPERATIVA fields, and on TCUENTA criteria named CCUENTA and CPERSONA_COMPANIA. The
   * account comes from the Detail's _CUENTA field, and the company is the fixed value "2".
   */
  public void completeAccountTable(Detail pDetail){
    Table tblcuenta = pDetail.findTableByName("TCUENTA");
    Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
    // Se obtiene la cuenta enviada.
    String cuenta = (String)pDetail.findFieldByName("_CUENTA").getValue();
    
    tblcuenta.findCriterionByName(sCUENTA).setValue(cuenta);
    tblcuenta.findCriterionByName(sCPERSONA_COMPANIA).setValue("2");

    tblcuenta.findRecordByNumber(0).findFieldByName(sCUENTA).setValue(cuenta);
    tblcuenta.findRecordByNumber(0).findFieldByName(sCPERSONA_COMPANIA).setValue("2");
    tblcuenta.findRecordByNumber(0).findFieldByName("FHASTA").setValue(fhasta);
    
    // The same account, company and expiry are written as old values too, so these three fields
    // show no difference between current and old value.
    tblcuenta.findRecordByNumber(0).findFieldByName(sCUENTA).setOldValue(cuenta);
    tblcuenta.findRecordByNumber(0).findFieldByName(sCPERSONA_COMPANIA).setOldValue("2");
    tblcuenta.findRecordByNumber(0).findFieldByName("FHASTA").setOldValue(fhasta);

    // These three fields are flagged through setPk with "1". They are the same fields that
    // received matching current and old values.
    tblcuenta.findRecordByNumber(0).findFieldByName(sCUENTA).setPk("1");
    tblcuenta.findRecordByNumber(0).findFieldByName(sCPERSONA_COMPANIA).setPk("1");
    tblcuenta.findRecordByNumber(0).findFieldByName("FHASTA").setPk("1");
    
    // Only the operating condition gets a new value without a matching old one; it is set to CAN.
    tblcuenta.findRecordByNumber(0).findFieldByName("CCONDICIONOPERATIVA").setValue("CAN");
  }
  }
