/*
 * Resolves the account number tied to a card and writes it back into the request detail.
 * executeNormal chooses the savings or checking query from TIPOCUENTA, runs it through
 * getCuentaAhorros or getCuentaCorriente, and stores the account in the first FINANCIERO record
 * and in a new CUENTA field. It then adds an authorization number from Helper.nextValue and,
 * except on channel MDN, appends that number to DOCUMENTO.
 */
package com.torravio.view.query.Baninter;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class AccountNumberBanInter {

		    
		    
		    /**
		     * Joins the card-account view, the product view and the account on company and account
		     * number, and matches the account's subsystem, product group and product to the
		     * product row. The product's cheques column must equal :chequera, and all three rows
		     * must carry the default expiry timestamp.
		     */
		    private static final String HQL_CORRIENTES =
		            "select tc.pk.ccuenta "+
		    		"from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv, com.torravio.hb.persistence.prod.view.Tviewproduct pv, com.torravio.hb.persistence.acco.Taccount tc "+
		    		"where tv.pk.cpersona_compania = pv.pk.cpersona_compania and tv.pk.cpersona_compania = tc.pk.cpersona_compania and tv.pk.ccuenta = tc.pk.ccuenta "+
		    		"and pv.pk.csubsistema = tc.csubsistema and pv.pk.cgrupoproducto = tc.cgrupoproducto and pv.pk.cproducto = tc.cproducto "+
		    		"and pv.cheques = :chequera and tv.pk.numerotarjeta = :tarjeta and tv.pk.cpersona_compania = :compania "+
		    		"and tv.pk.fhasta = :v_timestamp and tc.pk.fhasta = :v_timestamp and pv.pk.fhasta = :v_timestamp ";

		    
		    /**
		     * Same join as HQL_CORRIENTES, but filters on the product's libreta column instead of
		     * cheques.
		     */
		    private static final String HQL_AHORROS =
		            "select tc.pk.ccuenta "+
		    		"from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv, com.torravio.hb.persistence.prod.view.Tviewproduct pv, com.torravio.hb.persistence.acco.Taccount tc "+
		    		"where tv.pk.cpersona_compania = pv.pk.cpersona_compania and tv.pk.cpersona_compania = tc.pk.cpersona_compania and tv.pk.ccuenta = tc.pk.ccuenta "+
		    		"and pv.pk.csubsistema = tc.csubsistema and pv.pk.cgrupoproducto = tc.cgrupoproducto and pv.pk.cproducto = tc.cproducto "+
		    		"and pv.libreta = :libreta and tv.pk.numerotarjeta = :tarjeta and tv.pk.cpersona_compania = :compania "+
		    		"and tv.pk.fhasta = :v_timestamp and tc.pk.fhasta = :v_timestamp and pv.pk.fhasta = :v_timestamp ";

		    
		   	/**
		   	 * PAN and TIPOCUENTA are read without checks, so the detail must carry both.
		   	 */
		   	public Detail executeNormal(Detail pDetail) throws Exception {
		   		Integer cia = pDetail.getCompany();
		   		String tarjeta = (String) pDetail.findFieldByName("PAN").getValue();
		   		String tipocuenta = (String) pDetail.findFieldByName("TIPOCUENTA").getValue();
		   		// The flag "1" is bound as :libreta or :chequera, so only products flagged "1" in
		   		// that column match.
		   		String variable = "1";
		   		String cuentaPan="";
		     	// "AHO" or "05" selects savings and "CTE" or "04" selects checking. Any other type
		     	// runs no query and leaves cuentaPan as the empty string, which is still written
		     	// to CUENTA below.
		     	if(tipocuenta.compareTo("AHO")==0 || tipocuenta.compareTo("05")==0){
		     		cuentaPan =getCuentaAhorros(cia,tarjeta,variable);	
		     		if(cuentaPan==null)
		     			throw new TorravioException("DVI118","NO EXISTE CUENTA PARA LA TARJETA: {0}",tarjeta);
		     	}
		     	else if(tipocuenta.compareTo("CTE")==0 || tipocuenta.compareTo("04")==0){
		     		cuentaPan =getCuentaCorriente(cia,tarjeta,variable);
		     		if(cuentaPan==null)
		     			throw new TorravioException("DVI118","NO EXISTE CUENTA PARA LA TARJETA: {0}",tarjeta);
		     	}
		     	Table financiero = pDetail.findTableByName("FINANCIERO");
               if (financiero != null) {
                // Only the first FINANCIERO record is updated, and an empty table makes next()
                // throw NoSuchElementException.
                Record registro = (Record) financiero.getRecords().iterator().next();
                registro.findFieldByName("CUENTA").setValue(cuentaPan);
              }
		     	Field cuentaex = new Field("CUENTA",cuentaPan);
		     	pDetail.addField(cuentaex);
		     	Integer secuencia = Helper.nextValue("SATMAUTORIZACION");
		     	Field seqautoriza = new Field("NUMAUTORIZACION",secuencia);
		     	pDetail.addField(seqautoriza);
		     	Field docaux = pDetail.findFieldByName("DOCUMENTO");
		       	String channel = pDetail.getChannel();
		     	// On channel MDN, DOCUMENTO stays as received; otherwise "ABC" with sequence 42
		     	// becomes "ABC-42".
		     	if(channel.compareTo("MDN")!=0){
		        // A NullPointerException raised here, as when no DOCUMENTO field is found, is
		        // caught so the detail is still returned.
		        try{
		        	String docvalue = (String)docaux.getValue()+"-"+secuencia;
		        	docaux.setValue(docvalue);
		    	}
		    	catch(NullPointerException np){}
		     	}
		     	return pDetail;
		    	}
				
		   	
		   	/**
		   	 * Binds card, company, flag and default expiry timestamp into HQL_CORRIENTES and
		   	 * returns the selected ccuenta as a String.
		   	 */
		   	public String getCuentaCorriente(Integer pCompany,String tarjeta, String chequera)throws Exception{		   	         
		         UtilHB utilHB = new UtilHB();
		         utilHB.setSentence(HQL_CORRIENTES);
		         utilHB.setString("chequera", chequera);
		         utilHB.setString("tarjeta", tarjeta);
		         utilHB.setInteger("compania", pCompany);
		         utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
		         String cuenta = (String) utilHB.getObject(); 
		         return cuenta;
		    }	
		   	
		   	public String getCuentaAhorros(Integer pCompany,String tarjeta, String libreta)throws Exception{		   	         
		         UtilHB utilHB = new UtilHB();
		         utilHB.setSentence(HQL_AHORROS);
		         utilHB.setString("libreta", libreta);
		         utilHB.setString("tarjeta", tarjeta);
		         utilHB.setInteger("compania", pCompany);
		         utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
		         String cuenta = (String) utilHB.getObject(); 
		         return cuenta;
		    }	
	}
