/*
 * Lists, one page at a time, the current transfers that have no credit account, optionally
 * narrowed by the table criteria, each with the identification of the person who holds its debit
 * account. getTableValues builds and runs the HQL and sets the more-pages flag. execute then
 * rebuilds the table records from the first incoming record used as a template, and obtaincedula
 * looks up the identification for each row with a separate query. A debit account that resolves to
 * no identification stops the whole listing with error CAJ022.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.service.Ttransfergiro;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the transfers without a credit account, with the identification of
 * the debit account holder.
 */

public class AutomaticPayProcessList extends QueryCommand {
    /**
     * The subquery picks the identificacion of the person stored as client on the account, with
     * both rows filtered by the same expiry timestamp.
     */
    private static String HQL_Cedula = " select (  select identificacion from com.torravio.hb.persistence.person.Tperson P  where P.pk.cpersona=T.cpersona_cliente  and P.pk.fhasta =:v_timestamp ) " +
    		" from com.torravio.hb.persistence.acco.Taccount T where T.pk.ccuenta=:vCuenta and T.pk.fhasta =:v_timestamp ";
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		VerifyControlField verify = new VerifyControlField();
		
		verify.existTable(pDetail,"TGIROSTRANSFERENCIAS");
		
		Table vTabla = pDetail.findTableByName("TGIROSTRANSFERENCIAS");
		
        List<Ttransfergiro> listTtransfergiro = (ArrayList<Ttransfergiro>) this.getTableValues(vTabla);
        
        int counter = 0;
        if (listTtransfergiro != null) {
        	
            // Only the first existing record is kept, as the template whose field layout every
            // output row copies; clearRecords discards the rest.
            Iterator<Record> iterator = vTabla.getRecords().iterator();
            Record r=null;
            
            if (iterator.hasNext()) {
            	r=iterator.next();
            }
            
            vTabla.clearRecords();
            for (Ttransfergiro tTransfergiro : listTtransfergiro) {
            	Record registro = r.cloneMe();
                // Fields are set by position, so the template's fields must be ordered as debit
                // account, beneficiary, status, currency, amount, transfer sequence and
                // identification.
                registro.setNumber(counter++);
                ((Field) registro.getFields().get(0)).setValue(tTransfergiro.getCcuenta_debito());
                ((Field) registro.getFields().get(1)).setValue(tTransfergiro.getNombrebeneficiario());
                ((Field) registro.getFields().get(2)).setValue(tTransfergiro.getEstatusgiro());
                ((Field) registro.getFields().get(3)).setValue(tTransfergiro.getCmoneda());
                ((Field) registro.getFields().get(4)).setValue(tTransfergiro.getMonto());
                ((Field) registro.getFields().get(5)).setValue(tTransfergiro.getPk().getSgirotransferencia());
                /*obtner la cedula*/
                ((Field) registro.getFields().get(6)).setValue(obtaincedula(tTransfergiro));
                
                vTabla.addRecord(registro);
            }
            			
			return pDetail;
        }

        return pDetail;
	}
	/**
	 * Method for obtener la cedula de las cuentas
	 * @param tTransfergiro
	 * @return
	 * @throws Exception
	 */
	private String obtaincedula(Ttransfergiro tTransfergiro) throws Exception {
	
		String value = "";

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_Cedula);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setString("vCuenta", tTransfergiro.getCcuenta_debito());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        // A null result becomes the CAJ022 error carrying the debit account number.
        value = (String) utilHB.getObject();
        if (value == null) {
            throw new TorravioException("CAJ022", "LA CUENTA {0} NO CORRESPONDE A NINGUNA PERSONA",
            							new Object[] { tTransfergiro.getCcuenta_debito() });
        }
		return value;
	}

	
	/**
	 * Obtains a valid String as criterion or an empty string instead
	 * 
	 * @param pCriterion
	 *            :check Criterion
	 */
	private String obtainValueCriterion(Criterion pCriterion) {
		// A missing criterion and a criterion with no value both give the empty string, which
		// getTableValues treats as no filter.
		String value = "";
		if (pCriterion != null && pCriterion.getValue() != null) {
			value = pCriterion.getValue().toString();
		}
		return value;
	}
	/**
	 * Obtains a valid Bigdecimal
	 * @param pCriterion
	 * @return
	 * @throws Exception
	 */
	private BigDecimal obtainValueCriterionAmount(Criterion pCriterion) throws Exception {
		// Converts through the text form. Zero is the no-filter value, so an amount criterion of 0
		// does not filter.
		BigDecimal value = Constant.BD_ZERO;
		if (pCriterion != null && pCriterion.getValue() != null) {
			value = (BigDecimal) BeanManager.convertObject(pCriterion.getValue().toString(), BigDecimal.class);
		}
		return value;
	}
	
	/**
	 * Base sentence: transfers current at the expiry timestamp with no credit account.
	 * getTableValues appends further conditions to it.
	 */
	private String HQL_List = " from com.torravio.hb.persistence.service.Ttransfergiro T " +
			"where T.pk.fhasta =:v_timestamp and T.ccuenta_credito is null ";
	public List<Ttransfergiro> getTableValues(Table pTable) throws Exception {

			String vCuentaDebito=
				this.obtainValueCriterion(pTable.findCriterionByName("CCUENTA_DEBITO"));
			String vNombreBeneficiario=
				this.obtainValueCriterion(pTable.findCriterionByName("NOMBREBENEFICIARIO"));
			String vCmoneda=
				this.obtainValueCriterion(pTable.findCriterionByName("CMONEDA"));
			String vResultado=
				this.obtainValueCriterion(pTable.findCriterionByName("CRESULTADO"));
			String vEstatus=
				this.obtainValueCriterion(pTable.findCriterionByName("ESTATUSGIRO"));
			BigDecimal vAmount=
				this.obtainValueCriterionAmount(pTable.findCriterionByName("MONTO"));
			
			
		Integer page = pTable.getPageNumber();
		Integer recordperpage = pTable.getRequestedRecords();
        UtilHB utilHB = new UtilHB();
        //Si es diferente de vacio
        if(vCuentaDebito.compareTo("")!=0){
        	HQL_List+="and ccuenta_debito like :vCuentaDebito ";
        }
        if(vNombreBeneficiario.compareTo("")!=0){
        	HQL_List+="and T.nombrebeneficiario like :vBeneficiario ";
        }
        if(vCmoneda.compareTo("")!=0){
        	HQL_List+="and T.cmoneda like :vMoneda ";
        }
        if(vResultado.compareTo("")!=0){
        	HQL_List+="and T.cresultado=:vResultado ";
        }
        
        if(vEstatus.compareTo("")!=0){
        	HQL_List+="and T.estatusgiro=:vEstatus ";
        }
        if(vAmount.compareTo(Constant.BD_ZERO)!=0){
        	HQL_List+="and T.monto=:vamount ";
        }

        utilHB.setSentence(HQL_List);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        
        // Each parameter is bound under the same test that appended its condition, so the two
        // blocks must change together or the sentence will have an unbound or unknown parameter.
        if(vCuentaDebito.compareTo("")!=0){
        	utilHB.setString("vCuentaDebito", vCuentaDebito);
        }
        if(vNombreBeneficiario.compareTo("")!=0){
        	utilHB.setString("vBeneficiario", vNombreBeneficiario);
        }
        if(vCmoneda.compareTo("")!=0){
        	utilHB.setString("vMoneda", vCmoneda);
        }
        if(vResultado.compareTo("")!=0){
        	utilHB.setString("vResultado", vResultado);
        }
        if(vEstatus.compareTo("")!=0){
        	utilHB.setString("vEstatus", vEstatus);
        }
        if(vAmount.compareTo(Constant.BD_ZERO)!=0){
        	utilHB.setBigDecimal("vamount", vAmount);
        }
        
        utilHB.setReadonly(true);
        utilHB.setPage(page);
        utilHB.setRecordperpage(recordperpage);
        	List<Ttransfergiro> listTtransfergiro = utilHB.getList(true);
        	// A second query fetches the following page only to count its rows; any row there sets
        	// the more-pages flag to 1.
        	utilHB.setPage(page+1);
        Integer recnextpage = utilHB.getList(false).size();

        if (recnextpage > 0) {
            pTable.setHasMorePages("1");
        } else {
            pTable.setHasMorePages("0");
        }
        return listTtransfergiro;
    }

}
