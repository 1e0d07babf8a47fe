/*
 * Adds the account holder's name and identification data, and the account's accountant balance, to
 * a detail carrying CUENTA. getDocumentos supplies the identity row, which is copied only for
 * channels SPG, SPX and MDN. The balance step then loads the account and builds AccountBalances
 * for any channel. A missing account ends the method after the identity step, with no balance
 * field.
 */
package com.torravio.view.query.Servipagos;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;

/**
 * Clase que se usa para obtener los datos de documento del cliente y el saldo contable de la cuenta
 *
 */

public class DocumentQuerySP{
    
    /**
     * Returns one row holding the legal name, the identification type cut by substr(..., 0, 1),
     * and the identification number. It joins person-account to person by cpersona, with both rows
     * at the default expiry timestamp.
     */
    private static final String HQL_DOCUMENTOS =
            "SELECT TP.nombrelegal,substr(TP.ctipoidentificacion,0,1),TP.identificacion "+
    		"FROM com.torravio.hb.persistence.acco.person.Tpersonaccount TC, com.torravio.hb.persistence.person.Tperson TP "+
    		"WHERE TC.pk.ccuenta= :cuenta AND TC.pk.cpersona_compania= :cia AND TP.pk.cpersona = TC.pk.cpersona "+
    		"AND TP.pk.fhasta=:v_timestamp AND TC.pk.fhasta=:v_timestamp ";

    public DocumentQuerySP(){
        
    }
    
    public Detail execute(Detail pDetail) throws Exception {
    		Integer cia = pDetail.getCompany();
    		String cuenta = (String) pDetail.findFieldByName("CUENTA").getValue();
    		Object[] documentos = getDocumentos(cia, cuenta);
    		// Columns 0, 1 and 2 of HQL_DOCUMENTOS map to NOMBRECLIENTE, TIPO-DOC and DOC-CLIENTE.
    		if (documentos!=null && (pDetail.getChannel().compareTo("SPG")==0 || pDetail.getChannel().compareTo("SPX")==0 || pDetail.getChannel().compareTo("MDN")==0)){
    			String nombre = (String) documentos[0];
    			Field nombreleg = new Field("NOMBRECLIENTE",nombre);
    			pDetail.addField(nombreleg);
    			String tipodoc = (String) documentos[1];
    			Field tdoc = new Field("TIPO-DOC",tipodoc);
    			pDetail.addField(tdoc);
    			String numerodoc = (String) documentos[2];
    			Field numdoc = new Field("DOC-CLIENTE",numerodoc);
    			pDetail.addField(numdoc);
    		}
			TaccountKey aKey = new TaccountKey(cuenta,ApplicationDates.getDefaultExpiryTimestamp(),cia);
    		Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
    		if (taccount == null)
    			return pDetail;
        	// A fresh BalanceData is set on TransactionBalance before AccountBalances is built
        	// from the account.
        	TransactionBalance.setBalanceData(new BalanceData());
        	AccountBalances accountBalances =new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());
        	if(accountBalances == null)
        		return pDetail; 
            BigDecimal tBalance = Constant.BD_ZERO;
            // A null accountant balance is written as zero; a balance of 150.25 becomes the text
            // "150.25" in SALDO-CUENTA.
            tBalance = accountBalances.getAccountant()==null ? Constant.BD_ZERO : accountBalances.getAccountant();
        	Field saldocont = new Field("SALDO-CUENTA",tBalance.toString());
        	pDetail.addField(saldocont);        	
    		return pDetail;
    }
    
    public Object [] getDocumentos(Integer pCompany, String pAccount)throws Exception{
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_DOCUMENTOS);
        utilHB.setInteger("cia", pCompany);
        utilHB.setString("cuenta", pAccount);
        utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
        return (Object[]) utilHB.getObject();
    }

}
