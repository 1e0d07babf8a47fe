/*
 * Looks up the official-currency balance of the protest fines account and stores it in VALOR. The
 * TRANSFORPROTESTFINES company parameter supplies the balance category in its text value and the
 * balance group in its numeric value. Together these select one Tbalance row at the default expiry
 * timestamp.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

public class ObtainProtestFinesToPay extends QueryCommand{

	private static final long serialVersionUID = 1L;

	/**
	 * HQL that selects one balance by category, balance group, company and expiry. Its result is
	 * cast to BigDecimal.
	 */
	private static final String HQL_FINES_PROTEST_VALUE="select tsal.saldomonedaoficial "+
			  											"from com.torravio.hb.persistence.fin.Tbalance tsal "+
			  											"where tsal.pk.categoria=:categoria "+
			  											"and tsal.pk.cgrupobalance=:grupobalance "+
			  											"and tsal.pk.cpersona_compania=:cia " +
			  											"and tsal.pk.fhasta=:fhasta";
	
	/* (non-Javadoc)
	 * @see com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management.Detail)
	 */
	public Detail execute(Detail pDetail) throws Exception {
		
		TsystemparametercompanyKey tspck=new TsystemparametercompanyKey(pDetail.getCompany(),"TRANSFORPROTESTFINES",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tspc=(Tsystemparametercompany)Helper.getBean(Tsystemparametercompany.class, tspck);
		
		// Without the parameter row nothing is queried and VALOR is left untouched.
		if (tspc!=null){
			String categoria=tspc.getValortexto();
			// The balance group is bound as text, so the numeric parameter value is converted to
			// String first.
			String grupobalance=(String)BeanManager.convertObject(tspc.getValornumerico(), String.class);
			
			
			UtilHB utilHB=new UtilHB();
			utilHB.setSentence(HQL_FINES_PROTEST_VALUE);
			utilHB.setInteger("cia", pDetail.getCompany());
			utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setString("categoria", categoria);
			utilHB.setString("grupobalance", grupobalance);
			
			BigDecimal result=(BigDecimal)utilHB.getObject();
			
			// A missing balance leaves VALOR unset rather than zero.
			if (result!=null)
				pDetail.findFieldByNameCreate("VALOR").setValue(result);
			
		}	
		
		return pDetail;
	}

}
