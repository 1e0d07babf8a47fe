/*
 * Lists accounts with a positive summed balance for the TSALDOS table, one page at a time.
 * getStructureField runs a native SQL query joining balances with person, category, balance group,
 * branch, office and account names, fixed to one subsystem, product group, balance type and
 * category list. It binds the currency and legal-name criteria, with "%" when a criterion is
 * empty, and pages the rows. execute then hands the scroll, the table and a column-name list in
 * select order to ScrollToPage.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ObtainInternalAccounts extends QueryCommand {

	public static String	filtoMoneda	= "CMONEDA_CUENTA";
	/**
	 * This is the SQL parameter name only; the criterion read for it is "TPERSONA+NOMBRELEGAL".
	 */
	public static String	filtoPersona= "NOMBREL";
	
	private static final long	serialVersionUID	= 1L;
	/**
	 * Rows are grouped per account and attribute set, and HAVING keeps only groups whose summed
	 * balance is above zero; the currency and name filters use LIKE.
	 */
	public static String	selectcount= "SELECT S.CPERSONA_CLIENTE,S.CATEGORIA,S.CCUENTA,S.CGRUPOBALANCE,S.CSUCURSAL,S.COFICINA,S.CMONEDA_CUENTA,"
								        +" C.DESCRIPCION,GB.NOMBRE,SUC.NOMBRE AS NOMSUC,O.NOMBRE AS NOMOFI,P.IDENTIFICACION,P.NOMBRELEGAL,CU.NOMBRECUENTA, SUM(S.SALDOMONEDACUENTA)"
								        +" FROM TSALDOS S"
								        +" INNER JOIN TPERSONA P ON P.CPERSONA=S.CPERSONA_CLIENTE AND P.FHASTA=S.FHASTA"
								        +" LEFT JOIN TCATEGORIAS C ON C.CATEGORIA=S.CATEGORIA AND C.FHASTA=S.FHASTA"
								        +" LEFT JOIN TGRUPOBALANCE GB ON GB.CGRUPOBALANCE=S.CGRUPOBALANCE AND GB.FHASTA=S.FHASTA"
								        +" LEFT JOIN TSUCURSALES SUC ON SUC.CSUCURSAL=S.CSUCURSAL AND SUC.FHASTA=S.FHASTA AND SUC.CPERSONA_COMPANIA=S.CPERSONA_COMPANIA"
								        +" LEFT JOIN TOFICINAS O ON O.COFICINA=S.COFICINA AND O.CPERSONA_COMPANIA=S.CPERSONA_COMPANIA AND O.FHASTA=S.FHASTA"
								        +" LEFT JOIN TCUENTA CU ON CU.CCUENTA=S.CCUENTA AND CU.FHASTA=S.FHASTA AND CU.CPERSONA_COMPANIA=S.CPERSONA_COMPANIA"
								        +" WHERE S.FHASTA=:v_timestamp AND S.CMONEDA_CUENTA LIKE :CMONEDA_CUENTA AND P.NOMBRELEGAL LIKE :NOMBREL AND S.CTIPOSALDOCATEGORIA='SAL' AND S.CSUBSISTEMA='04' AND S.CGRUPOPRODUCTO='91'"
								        +" AND S.CATEGORIA in ('DEPVEF','DEPVCL','DEPVCO','DEPVCR','DEPVCG','DEPVCC','DEPVPI','DEPVBL')"
								        +" GROUP BY S.CPERSONA_CLIENTE,S.CATEGORIA,S.CCUENTA,S.CGRUPOBALANCE,S.CSUCURSAL,S.COFICINA,S.CMONEDA_CUENTA,"
								        +"C.DESCRIPCION,GB.NOMBRE,SUC.NOMBRE,O.NOMBRE,P.IDENTIFICACION,P.NOMBRELEGAL,CU.NOMBRECUENTA"
								        +" HAVING SUM(S.SALDOMONEDACUENTA)>0";
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table structurefield = pDetail.findTableByName("TSALDOS");
		if (structurefield!=null){
			ScrollableResults scrollresult = getStructureField(structurefield,pDetail);			
			// The fifteen names match the select list by position, with the SUM column last as
			// SALDOMONEDACUENTA.
			String[] pColumns = { "CPERSONA_CLIENTE","CATEGORIA","CCUENTA","CGRUPOBALANCE","CSUCURSAL","COFICINA",filtoMoneda,
				"TCATEGORIAS+DESCRIPCION","TGRUPOBALANCE+NOMBRE","TSUCURSALES+NOMBRE","TOFICINAS+NOMBRE",
				"TPERSONA+IDENTIFICACION","TPERSONA+NOMBRELEGAL",
				"TCUENTA+NOMBRECUENTA","SALDOMONEDACUENTA"};
			new ScrollToPage(scrollresult,structurefield,pColumns);
		}
		return pDetail;
	}
	
	private ScrollableResults getStructureField(Table structurefield,Detail pDetail) throws Exception {
		ScrollableResults scrollresult = null;
						
		SQLQuery sql = Helper.getSession().createSQLQuery(selectcount);
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		
		// A null currency criterion binds "%", which matches any currency. A given value is bound
		// unchanged, so it matches exactly unless it contains wildcards.
		if(structurefield.findCriterionByName(filtoMoneda).getValue()==null){
			sql.setString(ObtainInternalAccounts.filtoMoneda, "%");
		} else {
			String val0=structurefield.findCriterionByName(filtoMoneda).getValue().toString();
			sql.setString(ObtainInternalAccounts.filtoMoneda, val0);
		}
		
		if(structurefield.findCriterionByName("TPERSONA+NOMBRELEGAL").getValue()==null){
			sql.setString(ObtainInternalAccounts.filtoPersona, "%");
		} else {
			String val1=structurefield.findCriterionByName("TPERSONA+NOMBRELEGAL").getValue().toString();
			// The name is wrapped in "%" on both sides to match anywhere in the legal name. For
			// example, "ANA" becomes "%ANA%".
			sql.setString(ObtainInternalAccounts.filtoPersona, "%"+val1+"%");
		}
		
		sql.setReadOnly(true);
		// For page 3 with 20 requested records, the first row is 40 and at most 21 rows are read.
		// Pages 1 and below start at row 0.
		if (structurefield.getPageNumber().intValue()>1){
			sql.setFirstResult(((structurefield.getPageNumber().intValue()-1)*structurefield.getRequestedRecords().intValue()));
		}
		sql.setMaxResults(structurefield.getRequestedRecords().intValue()+1);//un registro adicional para saber si hay mas paginas
		scrollresult = sql.scroll();
		
		// NUMPAG in the detail is set to the requested page number whether or not any rows were
		// found.
		pDetail.findFieldByNameCreate("NUMPAG").setValue(structurefield.getPageNumber());		
		return scrollresult;
	}


	
}
