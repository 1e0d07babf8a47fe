/*
 * Adds up the item values of the most recent batch of the type stored in the company's
 * NOMBRELOTEPROTESTO parameter, and places the result in PARAMETRO18 of the report parameters.
 * execute resolves that type through getNombreLoteProtesto and turns it into the highest batch
 * number with getNumMaxProcessLote. It then loads that batch's items through
 * getLotetransaccionrubros and totals them. The AUX field picks between writing that total and
 * writing "0". Each query helper creates and configures its own read-only UtilHB.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.lote.Titemtransactionlote;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class ObtainAmountProcessLote extends QueryCommand {
    
    /**
     * Aggregate over processed batches of one type: the maximum batch number, or null when the
     * type has none.
     */
    private static final String HQL_NUM_LOTE="SELECT max(o.pk.numerolote) FROM com.torravio.hb.persistence.lote.Tprocesstransactionlote o WHERE o.ctipolote= :ctipolote ";
    /**
     * Filters on batch number only; the batch type is not part of the condition.
     */
    private static final String HQL_LOTE="from com.torravio.hb.persistence.lote.Titemtransactionlote o WHERE o.pk.numerolote= :numerolote ";
    
    public Detail execute(Detail pDetail) throws Exception {

        Integer ccompania=pDetail.getCompany();
        String nombrelote=this.getNombreLoteProtesto(ccompania);
        BigDecimal monto=Constant.BD_ZERO;
        BigDecimal valor=Constant.BD_ZERO;
        
        // The compareTo calls below need AUX to be non-null; a null value throws
        // NullPointerException there.
        String auxiliar=((String)pDetail.findFieldByName("AUX").getValue());
        // With no batch of this type the value is 0, and items of batch 0 are then requested.
        Integer nummax=getNumMaxProcessLote(nombrelote);
        List<Titemtransactionlote> tlotetran=getLotetransaccionrubros(nummax);
        
        // A null list leaves the total at zero.
        if(tlotetran==null){
            monto=Constant.BD_ZERO;
        }
        
        // Each valor is added in exact decimal arithmetic, so 2.5 and 0.75 total 3.25; a null
        // valor fails inside add.
        if(tlotetran!=null){
            for(int i=0;i<tlotetran.size();i++){
                valor=tlotetran.get(i).getValor();
                monto=monto.add(valor);
            }
        }
        
        // The first record of the table receives the field if one exists; otherwise a new Record
        // is used and then added to the table.
        Table tbldata=pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        Iterator<Record> iterator=tbldata.getRecords().iterator();
        Record r=new Record();
        
        if(iterator.hasNext()){
            r=iterator.next();
        }
        
        // AUX "0" yields PARAMETRO18 = "0" regardless of the total, and AUX "1" yields the total's
        // text, such as "3.25"; with any other AUX nothing is added.
        if(auxiliar.compareTo("0")==0){
            Field field=new Field("PARAMETRO18","0");
            field.setDatatype("java.lang.String");
            r.addField(field);
            tbldata.addRecord(r);
        }
        
        if(auxiliar.compareTo("1")==0){
            Field field=new Field("PARAMETRO18",monto.toString());
            field.setDatatype("java.lang.String");
            r.addField(field);
            tbldata.addRecord(r);            
        }
        return pDetail;
    }
    
    /**
     * Returns the highest batch number for a type name, defaulting to 0 when the aggregate is
     * null.
     */
    public Integer getNumMaxProcessLote(String ctipolote) throws Exception {
        UtilHB utilHB = new UtilHB();
        Integer num=0;
        utilHB.setSentence(HQL_NUM_LOTE);
        utilHB.setString("ctipolote", ctipolote);
        utilHB.setReadonly(true);
        Object nummax=utilHB.getObject();
        if(nummax!=null){
            num=(Integer)nummax;
        }
        return num;
    }
    
    /**
     * Reads all items of one batch number read-only and rethrows any query exception as it is.
     */
    private List<Titemtransactionlote> getLotetransaccionrubros(Integer numerolote) throws Exception {
        UtilHB utilHB=new UtilHB();
        List<Titemtransactionlote> listatlotetransrubros=null;
        utilHB.setSentence(HQL_LOTE);
        utilHB.setInteger("numerolote",numerolote);
        utilHB.setReadonly(true);
            try{
                // Any query failure is passed on to the caller; no items give an empty list.
                listatlotetransrubros=(List<Titemtransactionlote>)utilHB.getList(false);
            }catch(Exception e){
                throw e;
            }
            return listatlotetransrubros;
    }    
    
    /**
     * Returns the text value of the company's NOMBRELOTEPROTESTO parameter in its current version,
     * looked up by the default expiry timestamp. A missing parameter row gives null from
     * Session.get and then a NullPointerException at getValortexto.
     */
    private String getNombreLoteProtesto(Integer company) throws Exception {
        TsystemparametercompanyKey tsystemparametercompanyKey=new TsystemparametercompanyKey(company,"NOMBRELOTEPROTESTO",ApplicationDates.getDefaultExpiryTimestamp());
        Tsystemparametercompany tsystemparametercompany=(Tsystemparametercompany)Helper.getSession().get(Tsystemparametercompany.class,tsystemparametercompanyKey);
        String cuenta=tsystemparametercompany.getValortexto();
        return cuenta.toString();
    }
}
