/*
 * Prepares the rows of the TCUENTAPARAPAGOS table before they are saved. Each row gets a payment
 * form code, an amount, a currency, an account, a company and a sequence number that continues
 * after the highest one already stored for the account. When the table holds more than one row,
 * the amounts of rows coded 2 and 3 are written into matching CHE rows of the EXCHANGE table, and
 * a CHE row is cloned for the other code if none exists yet. Reverse processing returns the detail
 * unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

public class AddMethodOfPayment extends MaintenanceCommand {


	private static final long serialVersionUID = 1L;

	/**
	 * Finds the highest sequence already used for the account and company among rows whose fhasta
	 * is the default expiry timestamp, that is, the currently valid rows.
	 */
	private static final String HQL_QUERY="SELECT MAX(tcpp.pk.scuentapago) FROM com.torravio.hb.persistence.acco.Taccountforpayment tcpp WHERE tcpp.pk.ccuenta = :ccuenta AND tcpp.pk.cpersona_compania = :cia AND tcpp.pk.fhasta = :fhasta";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
       Table table = null; 
       table = pDetail.findTableByName("TCUENTAPARAPAGOS");
       
       if(table!=null){
    	   
    	   Integer codigo = null;
    	   
    	   UtilHB utilHB =  new UtilHB(HQL_QUERY); 
		   utilHB.setString("ccuenta", (String)pDetail.findFieldByName("CCUENTA").getValue());
		   utilHB.setInteger("cia", pDetail.getCompany());
		   utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		   
		   codigo = (Integer) utilHB.getObject();
		   
		   // With no stored rows the query returns null, so numbering starts at 1; for example, a
		   // stored maximum of 4 gives three new rows the sequences 5, 6 and 7.
		   if(codigo == null){
		     codigo = 0;
		   }   
    	   for (Record r: table.getRecords()) {
    		 
    		 Integer fpago = (Integer) BeanManager.convertObject(r.findFieldByName("CODIGO").getValue(), Integer.class);
    		 
    		 // Code 1 maps to EFE and codes 2 and 3 map to CHE; any other code leaves CFORMAPAGO
    		 // as it was.
    		 if(fpago==1){
    			 r.findFieldByNameCreate("CFORMAPAGO").setValue("EFE");
    		 }
    		 if(fpago==2 || fpago==3){
    			 r.findFieldByNameCreate("CFORMAPAGO").setValue("CHE");
    		 }
    		 
    		 BigDecimal monto = (BigDecimal) BeanManager.convertObject(r.findFieldByName("VALOR").getValue(), BigDecimal.class);
    		 r.findFieldByNameCreate("MONTO").setValue(monto);
    		 
    		 String moneda = (String) BeanManager.convertObject(r.findFieldByName("MONEDAORIGINAL").getValue(), String.class);
    		 r.findFieldByNameCreate("CMONEDA").setValue(moneda);
    		 
    		 String cuenta = (String) BeanManager.convertObject(r.findFieldByName("CUENTA").getValue(), String.class);
    		 r.findFieldByNameCreate("CCUENTA").setValue(cuenta);
    		 
    		 Integer company = (Integer) BeanManager.convertObject(r.findFieldByName("COMPANIA").getValue(), Integer.class);
    		 r.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(company);
    		 
    		 codigo++;
    		 r.findFieldByNameCreate("SCUENTAPAGO").setValue(codigo);
    		 
    		 
    	   } 
    	   
    	   // The EXCHANGE adjustment runs only when more than one payment row is present; a single
    	   // row skips it.
    	   if(table.getRecordCount()>1){
    		   pDetail = addDataToExchange(pDetail,table);
    	   }
       }
       
		return pDetail;
	}
	
	
	/**
	 * For each payment row coded 2 or 3, writes its MONTO into the CHE exchange rows for that code
	 * and then makes sure a CHE row exists for the opposite code; rows with other codes are
	 * ignored, and nothing happens without an EXCHANGE table.
	 */
	private Detail addDataToExchange(Detail pDetail, Table tcuenta) throws Exception{
		Table exchange = pDetail.findTableByName("EXCHANGE");
		Integer item;
		BigDecimal monto;
		
		if(exchange!=null){
			for (Record r: tcuenta.getRecords()) {
			  item  = (Integer) BeanManager.convertObject(r.findFieldByNameCreate("CODIGO").getValue(), Integer.class);
			  monto = (BigDecimal) BeanManager.convertObject(r.findFieldByNameCreate("MONTO").getValue(), BigDecimal.class);
			  
			  if(item==2){
				  updateAmount(exchange,monto,item);
				  addData(exchange,3);
			  }
			  else if(item==3){
				  updateAmount(exchange,monto,item);
				  addData(exchange,2);
			  }
			}
			
		}
		
		return pDetail;
	}
	
	/**
	 * Sets both VALORORIGEN and VALORDESTINO to the amount on every CHE row whose RUBROORIGEN
	 * equals the given code.
	 */
	private void updateAmount(Table exchange, BigDecimal monto,int item) throws Exception{
		String formaPago;
		for (Record r: exchange.getRecords()) {
			formaPago = (String) r.findFieldByName("FORMAPAGO").getValue();
			if(formaPago.compareTo("CHE")==0){
			   int rubroOrigen = (Integer) BeanManager.convertObject(r.findFieldByName("RUBROORIGEN").getValue(), Integer.class);	
			   if(item==rubroOrigen){
				  r.findFieldByName("VALORORIGEN").setValue(monto);
				  r.findFieldByName("VALORDESTINO").setValue(monto);
			   }   
			}   
		}	
	}
	
	/**
	 * Adds a row only when no EXCHANGE row already has this RUBROORIGEN; the copy is cloned from
	 * the last CHE row found and numbered with the record count taken before the add, so it lands
	 * after the existing rows. Without any CHE row nothing is added.
	 */
	private void addData(Table exchange,int item) throws CloneNotSupportedException{
		String formaPago;
		int size = exchange.getRecordCount();
		List<Record> records = exchange.findRecordsbyValue("RUBROORIGEN",item);
		Record r2 = null;
		if(records.isEmpty()){		  	 	  
		  for (Record r: exchange.getRecords()) {
			  formaPago = (String) r.findFieldByName("FORMAPAGO").getValue();
			 if(formaPago.compareTo("CHE")==0){
				r2 = (Record) r.cloneMe();
			    r2.findFieldByName("RUBROORIGEN").setValue(item);
			    r2.setNumber(size);
			  }
		   }	   
		}
		if(r2!=null){
		   exchange.addRecord(r2);
		   
		}
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
