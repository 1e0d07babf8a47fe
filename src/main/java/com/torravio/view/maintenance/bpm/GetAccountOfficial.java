/*
 * Maintenance command that reads the account number and company from the first FINANCIERO record
 * and joins that account with its client person at the default expiry timestamp. It copies the
 * account official's user, the client's person code, identification type, identification and legal
 * name into underscore-prefixed fields of the detail. Afterwards it always adds _CUENTA,
 * _NUMEROCHEQUE from the DOCUMENTO field, and _VALOR converted to BigDecimal. executeReverse
 * returns the detail unchanged.
 */
package com.torravio.view.maintenance.bpm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

import org.hibernate.ScrollableResults;

public class GetAccountOfficial extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * The column order fixes the indexes read in executeNormal: 0 official user, 1 person code, 2
	 * identification type, 3 identification, 4 legal name. One pfhasta value filters both the
	 * account key and the person key.
	 */
	private static final String HQL_OFICIAL ="select tc.cusuario_oficialcuenta, t.pk.cpersona, t.ctipoidentificacion, t.identificacion, t.nombrelegal "
        +"from com.torravio.hb.persistence.acco.Taccount tc, com.torravio.hb.persistence.person.Tperson t "
        +"where t.pk.cpersona=tc.cpersona_cliente and ccuenta = :cuenta and cpersona_compania = :compania and tc.pk.fhasta= :pfhasta and t.pk.fhasta = :pfhasta";

    public Detail executeNormal(Detail detail) throws Exception {
    	Table fin = detail.findTableByName("FINANCIERO");
        // Only the first FINANCIERO record is used; an empty table makes next() throw
        // NoSuchElementException.
        Record r = fin.getRecords().iterator().next();
        String cuenta=r.findFieldByName("CUENTA").getStringValue();
        Integer compania=r.findFieldByName("COMPANIA").getIntegerValue();
    	UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_OFICIAL);
        utilHB.setString("cuenta", cuenta);
        utilHB.setInteger("compania", compania);
        utilHB.setTimestamp("pfhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // The finally block closes the scroll cursor even when reading a column fails.
        ScrollableResults la = utilHB.getScroll();
        try {
        // Each matched row adds all five fields. With no match none of them is added, and only
        // addRequiredFields contributes.
        while (la.next()) {
        	String field = la.getString(0);
            Field Officer = null;
            Officer=new Field("_OFICIAL_CUENTA", field);
            detail.addField(Officer);
            
            Integer cpersona = la.getInteger(1);
            Field Cperson = null;
            Cperson=new Field("_CPERSONA_CLIENTE", cpersona);
            detail.addField(Cperson);
            
            field = la.getString(2);
            Field TypeI = null;
            TypeI=new Field("_TIPOIDENTIFICACION", field);
            detail.addField(TypeI);
            
            field = la.getString(3);
            Field id = null;
            id=new Field("_IDENTIFICACION", field);
            detail.addField(id);
            
            field = la.getString(4);
            Field legalName = null;
            legalName=new Field("_NOMBRELEGAL", field);
            detail.addField(legalName);
        }
        } finally {
            la.close();
        }
    	return addRequiredFields(detail);
    }
    
    public Detail executeReverse(Detail detail) {
        return detail;
    }
    
    /**
     * Re-reads the first FINANCIERO record rather than receiving values from executeNormal, and
     * takes DOCUMENTO from the detail's own fields, not from that record.
     */
    private Detail addRequiredFields(Detail detail) throws Exception{
    	Field Account = null;
        Account=new Field("_CUENTA",detail.findTableByName("FINANCIERO").getRecords().iterator().next().findFieldByName("CUENTA").getStringValue());
        detail.addField(Account);
    	
        Field Check = null;
        Check=new Field("_NUMEROCHEQUE", detail.findFieldByName("DOCUMENTO").getStringValue());
        detail.addField(Check);
        
        Field Amount = null;
        Amount=new Field("_VALOR",BeanManager.convertObject(detail.findTableByName("FINANCIERO").getRecords().iterator().next().findFieldByName("VALOR").getValue(), BigDecimal.class));
        
        detail.addField(Amount);
        return detail;
    }

}
