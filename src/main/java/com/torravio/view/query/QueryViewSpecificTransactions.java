/*
 * Lists an account's balance movements for subsystem 04, transactions 6036 and 6037, excluding the
 * INTERS category and non-positive amounts. It covers accounting dates from the FECHADESDE field
 * up to the default expiry date and fills one page of the VTRANSACCIONESVISTAFECHA table. execute
 * removes the vtransaccionesvistafecha1 table and runs the general QueryProcessor on the detail.
 * It then fetches the page through getTransactions, loads it with ScrollToPage and adds the table
 * back to the detail.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryProcessor;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class QueryViewSpecificTransactions extends QueryCommand
{
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * DESCRIPCION joins the channel, an optional "REVERSO " marker and the item description,
	 * falling back to the transaction description. For example, reversed channel OF with no item
	 * description gives "OF-REVERSO " plus the transaction text. The amount goes to the debit or
	 * credit column according to DEBITOCREDITO, and the other column is null. Rows are ordered by
	 * real date.
	 */
	private static final String SQL_TRANSACTIONS =  " SELECT TT.NUMERODOCUMENTO, TT.CCUENTA, TT.FCONTABLE, TT.CUSUARIO, TT.CTRANSACCION, TT.CCANAL||'-'||case when TT.REVERSO = '1' then 'REVERSO ' else '' end||COALESCE(TD.DESCRIPCION,TS.DESCRIPCION) DESCRIPCION, CASE WHEN TT.DEBITOCREDITO = 'D' THEN TT.VALORMONEDACUENTA ELSE null END VALORDEBITOCUENTA, CASE WHEN TT.DEBITOCREDITO = 'C' THEN TT.VALORMONEDACUENTA ELSE null END VALORCREDITOCUENTA " +
			" from " +
            " TMOVIMIENTOS TT," +
            " TSUBSISTEMATRANSACCIONES TS," +
            " TTRANSACCIONRUBROS TD," +
            " TTRANSACCIONRUBROSDEFINICION TC" +
            " where" +
            " TT.CSUBSISTEMA_TRANSACCION = TS.CSUBSISTEMA and" +
            " TT.CTRANSACCION = TS.CTRANSACCION and" +
            " TT.VERSIONTRANSACCION = TS.VERSIONTRANSACCION and" +
            " TS.CIDIOMA = :language and" +
            " TS.FHASTA = :expiredate and" +
            " TT.CSUBSISTEMA_TRANSACCION = TC.CSUBSISTEMA and" +
            " TT.CTRANSACCION = TC.CTRANSACCION and" +
            " TT.VERSIONTRANSACCION = TC.VERSIONTRANSACCION and" +
            " TT.RUBRO = TC.RUBRO and" +
            " TT.CSUBSISTEMA_TRANSACCION = TD.CSUBSISTEMA and" +
            " TT.CTRANSACCION = TD.CTRANSACCION and" +
            " TT.VERSIONTRANSACCION = TD.VERSIONTRANSACCION and" +
            " TT.RUBRO = TD.RUBRO and" +
            " TD.FHASTA = :expiredate and" +
            " TT.CTIPOSALDOCATEGORIA = 'SAL' and" +
            " TT.CSUBSISTEMA = '04' and" +
            " TT.CTRANSACCION IN ('6036','6037')  and" +
            " TT.CATEGORIA not in ('INTERS') and" +
            " TT.VALORMONEDACUENTA > 0 and" +
            " TT.FCONTABLE between :fromdate and :todate and" +
            " TT.CCUENTA = :account" +
            " order by TT.FREAL ASC";

	public Detail execute(final Detail pDetail) throws Exception
	{
		final Table vtransaccionesvista = pDetail.findTableByName( "VTRANSACCIONESVISTAFECHA" );
				
		// Without VTRANSACCIONESVISTAFECHA the detail is returned with no table removed and no
		// query run.
		if ( vtransaccionesvista != null )
		{
			pDetail.removeTable( "vtransaccionesvistafecha1" );
			
			final QueryProcessor query = new QueryProcessor( );
			query.execute(pDetail);

			ScrollableResults rs = this.getTransactions(vtransaccionesvista,pDetail);

			final String pColumns[] = {
					"NUMERODOCUMENTO",
					"CCUENTA", 
					"FCONTABLE",
					"CUSUARIO",
					"CTRANSACCION",
					"DESCRIPCION",
					"VALORDEBITOCUENTA",
					"VALORCREDITOCUENTA" };
			
			new ScrollToPage(rs, vtransaccionesvista, pColumns );
			pDetail.addTable( vtransaccionesvista );
		}
		return pDetail;
	}
	
	/**
	 * Consulta paginada de los movimientos de la cuenta desde FECHADESDE.
	 */
    private ScrollableResults getTransactions( final Table vtransaccionesvista,final Detail pDetail ) 
    	throws Exception 
    {
		// The language defaults to ES when the detail carries none.
		final String lang = pDetail.getLanguage( ) == null ? "ES" : pDetail.getLanguage( );
		final Date fromdate = (Date) BeanManager.convertObject( pDetail.findFieldByName( "FECHADESDE" ).getValue( ), Date.class );

		// The account number is taken by position from the third criterion of the table, not by
		// name, so reordering the criteria changes which value is used.
		final String account = ((Criterion)vtransaccionesvista.getCriteria().get(2)).getValue().toString();
		
		final SQLQuery sql = Helper.createSQLQuery(QueryViewSpecificTransactions.SQL_TRANSACTIONS);
		
		sql.setString("language" , lang);
		sql.setDate("fromdate", fromdate);
		// The upper bound of the date range is the default expiry date, the same date that selects
		// current description rows.
		sql.setDate("todate", ApplicationDates.getDefaultExpiryDate());
		sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		sql.setString("account", account);
		
		ScrollableResults rs = null;
		
		sql.setReadOnly(true);
		if (vtransaccionesvista.getPageNumber() > 1) {
			sql.setFirstResult((vtransaccionesvista.getPageNumber() - 1)
					* vtransaccionesvista.getRequestedRecords());
		}
		// For example, page 4 with 20 requested records skips 60 rows and reads at most 21.
		sql.setMaxResults(vtransaccionesvista.getRequestedRecords() + 1);
		rs = sql.scroll();
		return rs;
    }
}
