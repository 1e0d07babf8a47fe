/*
 * Builds an SQL IN-list of product codes and stores it as the value of the CPRODUCTO criterion on
 * the VCUENTASPERSONAPRINCIPAL table. getCadena runs an HQL query over the product view through
 * UtilHB. It keeps rows at the default expiry timestamp with subsystem "04", credit-view flag "0"
 * and a product group other than "90". The rows are grouped by product code, so each code appears
 * once.
 */
package com.torravio.view.query.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

public class ObtainGroupViewProducts extends QueryCommand{

    public static String  HQL_Group  = "select t.pk.cproducto from com.torravio.hb.persistence.prod.view.Tviewproduct t where t.permitecreditovista= :vPermiteCredito AND t.pk.fhasta = :v_timestamp AND t.pk.cgrupoproducto <> :vGrupoNoMostar AND t.pk.csubsistema=:vSubsistema Group by t.pk.cproducto";

	public Detail execute(Detail pDetail) throws Exception {
		Table vTabla =	pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL");
		Criterion vCriterio= vTabla.findCriterionByName("CPRODUCTO");
		// Without a CPRODUCTO criterion the detail is returned unchanged. The table itself must
		// exist.
		if(vCriterio!=null){
		vCriterio.setValue(getCadena());
		}
		return pDetail;
	}
	public String getCadena() throws Exception{
		String cadena="";
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_Group);
		utilHB.setString("vPermiteCredito","0");
		utilHB.setString("vGrupoNoMostar","90");
		utilHB.setString("vSubsistema","04");
		utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
		List<Object> listaObjects = (ArrayList<Object>) utilHB.getList();		
		for (Object vProductos:listaObjects) {			
		  	// Each code is quoted and followed by a comma, so codes A1 and B2 build 'A1','B2',
		  	// with a trailing comma.
		  	cadena+="'"+(String)vProductos+"',";	
		  	
		}
		// Cuts off the trailing comma. With no rows cadena is empty, and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		cadena = cadena.substring(0, cadena.length() - 1);
		// For A1 and B2 this returns IN('A1','B2').
		return "IN(" + cadena  + ")";
			
	}

}
