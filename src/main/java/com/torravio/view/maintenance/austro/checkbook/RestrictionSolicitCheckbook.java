/*
 * Checks an account's checkbooks before a new checkbook request goes on. executeNormal first
 * rejects the request with a TorravioException when any checkbook of the account is still in SOL
 * or REC status. Only then does it walk the delivered (ENT) checkbooks and store in the detail the
 * lowest percentage of cheques recorded against any of them. All three native queries bind the
 * NROCUENTA field, the detail's company and the default expiry timestamp, so they only read
 * current rows.
 */
package com.torravio.view.maintenance.austro.checkbook;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;

public class RestrictionSolicitCheckbook extends MaintenanceCommand  {
     /**
      * Pending checkbooks are any rows in SOL or REC status for the account, company and default
      * expiry.
      */
     public static final String OBTENERCHEQUERASSOLICITADAS="select  tcc.SCHEQUERA from TCUENTACHEQUERAS tcc where tcc.ccuenta =:ccuenta and tcc.fhasta=:fhasta and tcc.cestatuschequera IN ('SOL','REC') and tcc.CPERSONA_COMPANIA=:cia";
	 /**
	  * Returns the delivered checkbooks with their sequence, first cheque and last cheque, in the
	  * column order that reviweDeliveredCheckbook reads by index.
	  */
	 public static final String OBTENERCHEQUERASENTREGADAS="select  tcc.SCHEQUERA, tcc.PRIMERCHEQUE, tcc.ULTIMOCHEQUE from TCUENTACHEQUERAS tcc where tcc.ccuenta =:ccuenta and tcc.fhasta=:fhasta and tcc.cestatuschequera='ENT' and tcc.CPERSONA_COMPANIA=:cia";
	 /**
	  * Counts the cheque rows recorded under one checkbook sequence of the account.
	  */
	 public static final String NUMEROCHEQUESPAGADOS="select count(tcc.numerocheque) from TCUENTACHEQUES tcc where tcc.ccuenta =:ccuenta and tcc.fhasta=:fhasta and tcc.cpersona_compania=:cia and tcc.schequera=:schequera ";
    
    @Override
	public Detail executeNormal(Detail pDetail)throws Exception{
       // The pending check runs first, so when it throws, no delivered checkbook is examined and
       // no temporary field is written.
       reviewSolicitCheckbook(pDetail);
	   reviweDeliveredCheckbook(pDetail);
    return pDetail;
    }
    public void reviewSolicitCheckbook(Detail pDetail){
        SQLQuery sqlChequeras=Helper.getSession().createSQLQuery(OBTENERCHEQUERASSOLICITADAS);
		sqlChequeras.setString("ccuenta",pDetail.findFieldByNameCreate("NROCUENTA").getStringValue());
		sqlChequeras.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sqlChequeras.setInteger("cia", pDetail.getCompany());

		List<Object[]> chequeras = sqlChequeras.list();
	   // A single pending row is enough to reject the request, and the message reports the row
	   // count; for example, 2 rows give the value 2 in the text.
	   if (!chequeras.isEmpty()){
	            throw new TorravioException("DVI999","NO SE PUEDE ENVIAR LA SOLICITUD PORQUE TIENE {0} CHEQUERAS SOLICITADAS",new Object[]{chequeras.size()});
                }
	                    }
    /**
     * Reads the PORCENTAJE_CHEQUERA company parameter and the delivered checkbooks, then leaves
     * the smallest share of recorded cheques among them in _MINIMOPORCENTAJEUSADO_.
     */
    public void reviweDeliveredCheckbook(Detail pDetail)throws Exception{
    BigDecimal minimoporcentaje; Integer porcentaje;
	List<Object[]> cEntregadas = null;
	Integer primerCheque=0; Integer ultimoCheque=0; Integer totalCheques=0; BigDecimal cien = new BigDecimal(100);
    	porcentaje=ParameterHelper.getInstance().obtainParameterNumber("PORCENTAJE_CHEQUERA", pDetail.getCompany());
    	SQLQuery sqlEntregadas=Helper.getSession().createSQLQuery(OBTENERCHEQUERASENTREGADAS);
    	sqlEntregadas.setString("ccuenta",pDetail.findFieldByNameCreate("NROCUENTA").getStringValue());
        sqlEntregadas.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sqlEntregadas.setInteger("cia", pDetail.getCompany());
        cEntregadas=sqlEntregadas.list();
        // se setea un valor como campo temporal para guardar el  minimo porcentaje utilizado
        pDetail.findFieldByNameCreate("_MINIMOPORCENTAJEUSADO_").setValue(cien);
        if (!cEntregadas.isEmpty())
           {
             minimoporcentaje=cien;
             for (int i = 0; i < cEntregadas.size(); i++) {
                 Object[] valores = cEntregadas.get(i);
                 Integer secChequera = (Integer) BeanManager.convertObject(valores[0],Integer.class);
                 // This field is overwritten on each pass, so after the loop it holds the sequence
                 // of the last delivered checkbook read.
                 pDetail.findFieldByNameCreate("_SECUENCIACHEQUERA_").setValue(secChequera);
                  primerCheque = (Integer) BeanManager.convertObject(valores[1],Integer.class);
                  ultimoCheque = (Integer) BeanManager.convertObject(valores[2],Integer.class);
                  // The range is inclusive: a first cheque of 101 and a last of 150 give 50
                  // cheques.
                  totalCheques= ultimoCheque - primerCheque + 1;
                 BigDecimal totalChequesPagados = ((BigDecimal) BeanManager.convertObject(totalCheques,BigDecimal.class)).multiply((BigDecimal) BeanManager.convertObject(porcentaje, BigDecimal.class));
                 totalChequesPagados = totalChequesPagados.divide(cien,0,BigDecimal.ROUND_HALF_UP);

                 BigDecimal chequesPagados = getNumberCheckPaid(pDetail, secChequera);

                 // Gives the share of the range already recorded, with two decimals rounded half
                 // up: 12 cheques out of 50 give 24.00.
                 BigDecimal porcentajechequesusados = chequesPagados.multiply(cien).divide((BigDecimal) BeanManager.convertObject(totalCheques,BigDecimal.class),2,BigDecimal.ROUND_HALF_UP);
                 // Only a lower value replaces the running minimum, so a percentage above the
                 // starting 100 never replaces it.
                 if (porcentajechequesusados.compareTo(minimoporcentaje)<0){
                    minimoporcentaje=porcentajechequesusados;
                 }
                 // se guarda el valor de variable temporal
                 pDetail.findFieldByNameCreate("_MINIMOPORCENTAJEUSADO_").setValue(minimoporcentaje);
           }
        	}
   }

	/**
	 * Binds the same account, company and expiry as the other queries plus the checkbook sequence.
	 * A null count is treated as 0, and the result is converted to BigDecimal for the percentage
	 * arithmetic.
	 */
	public BigDecimal getNumberCheckPaid(Detail pdetail,Integer numChequera) throws Exception{
	SQLQuery sqlChequesPagados=Helper.getSession().createSQLQuery(NUMEROCHEQUESPAGADOS);
	sqlChequesPagados.setString("ccuenta",pdetail.findFieldByNameCreate("NROCUENTA").getStringValue());
    sqlChequesPagados.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    sqlChequesPagados.setInteger("cia", pdetail.getCompany());
    sqlChequesPagados.setInteger("schequera",numChequera);
    Object numeroCh= sqlChequesPagados.uniqueResult();
	Object chequesPagados = (numeroCh!=null)?numeroCh:Integer.valueOf(0);
	return (BigDecimal) BeanManager.convertObject(chequesPagados,BigDecimal.class);
    }

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
