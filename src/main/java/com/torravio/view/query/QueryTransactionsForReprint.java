/*
 * Lists debit balance movements of subsystem 04, transactions 6039 and 6041, that have not been
 * reversed, for reprinting. Amounts are summed per document, account, date, user and message, and
 * the results are paged into the TMOVIMIENTOS table. execute binds the optional filters through
 * aplicarCriterios, applies paging, scrolls the query, and lets ScrollToPage fill the emptied
 * table.
 */
package com.torravio.view.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class QueryTransactionsForReprint extends QueryCommand 
{
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each filter uses LIKE against a bound value, so an absent criterion bound as "%" matches
	 * every non-null column value. Transaction and concept descriptions come from Spanish-language
	 * rows that are current according to fncfhasta().
	 */
	private String SQL_MOVS = "SELECT a.CSUCURSAL_ORIGEN,a.COFICINA_ORIGEN, a.CSUBSISTEMA_TRANSACCION, a.CTRANSACCION, (Select descripcion from tsubsistematransacciones where cidioma='ES' and csubsistema=a.csubsistema_transaccion and ctransaccion=a.ctransaccion and versiontransaccion=a.versiontransaccion and fhasta=fncfhasta()) TRANSACCION, (Select descripcion from tconceptos where cidioma='ES' and cconcepto=a.cconcepto and fhasta=fncfhasta()) CONCEPTO, a.NUMERODOCUMENTO,a.CCUENTA,SUM(a.VALORMONEDACUENTA) VALORMONEDACUENTA,a.FCONTABLE,a.CUSUARIO,a.NUMEROMENSAJE FROM TMOVIMIENTOS a "+
			"WHERE a.CTIPOSALDOCATEGORIA = 'SAL'  AND a.NUMEROMENSAJE_REVERSO IS NULL AND a.REVERSO = '0' AND a.csubsistema_transaccion='04' AND ctransaccion in ('6039','6041') "+
			"AND a.DEBITOCREDITO = 'D' AND a.NUMERODOCUMENTO like :numeroDocumento AND a.CCUENTA like :ccuenta AND a.FCONTABLE like :fechaContable AND a.CUSUARIO like :cusuario "+
			"GROUP BY a.FCONTABLE,a.CUSUARIO,a.CSUCURSAL_ORIGEN,a.COFICINA_ORIGEN,a.CSUBSISTEMA_TRANSACCION,a.CTRANSACCION,a.VERSIONTRANSACCION, " +
			"a.CCONCEPTO,a.NUMERODOCUMENTO,a.CCUENTA,a.NUMEROMENSAJE";
	
	public Detail execute(final Detail detail) throws Exception
	{
		final Table tabla = detail.findTableByName( "TMOVIMIENTOS" );
			
		// A detail without TMOVIMIENTOS is returned unchanged, and no query is run.
		if(tabla == null)
		{
			return detail;
		}
		
		final SQLQuery query = Helper.createSQLQuery(this.SQL_MOVS);
		
		ScrollableResults rs = null;
		
		this.aplicarCriterios(query,tabla);
		
		final Integer page = tabla.getPageNumber();
		if ( page > 1 )
		{
			// Page numbers start at 1: page 2 with 15 requested records skips 15 rows, and at most
			// 16 are read.
			query.setFirstResult( ( tabla.getPageNumber( ) - 1 ) * tabla.getRequestedRecords( ) );
		}		
		query.setMaxResults( tabla.getRequestedRecords() + 1 );
		rs = query.scroll();
		// Existing records are cleared so that only the new page's rows remain in the table.
		tabla.clearRecords();
		
		// The field names follow the order of the SELECT's twelve columns, so the transaction and
		// concept descriptions land in the fifth and sixth names.
		final String[] campos = {
				"CSUCURSAL_ORIGEN",
				"COFICINA_ORIGEN",
				"CSUBSISTEMA_TRANSACCION",
				"CTRANSACCION",
				"TSUBSISTEMATRANSACCIONES+DESCRIPCION",
				"CCONCEPTO",
				"NUMERODOCUMENTO",
				"CCUENTA",
				"VALORMONEDACUENTA",
				"FCONTABLE",
				"CUSUARIO",
				"NUMEROMENSAJE"
		};
		new ScrollToPage(rs,tabla,campos);

		return detail;
	}
	
	/**
	 * Devuelve el valor del criterio indicado, o null si no existe.
	 */
	private Object getCriterio(final Table tabla, final String nombre){
		// The result is null both when the criterion is absent and when it has no value.
		Object value = null;
		final Criterion cri = tabla.findCriterionByName(nombre);
		if(cri != null){
			value = tabla.findCriterionByName(nombre).getValue();
		}
		return value;
	}
	
	/**
	 * Asigna los criterios de la tabla a la consulta; los ausentes se reemplazan por "%".
	 */
	private void aplicarCriterios(final SQLQuery query,final Table tabla){
		final String cNumDoc = (String)this.getCriterio(tabla,"NUMERODOCUMENTO");
		final String cCcuenta = (String)this.getCriterio(tabla,"CCUENTA");
		// FCONTABLE is converted to java.sql.Date. When absent, the string "%" is bound in its
		// place.
		final Date cFcontable = (Date)BeanManager.convertObject(this.getCriterio(tabla,"FCONTABLE"),Date.class); 
		final String cCusuario = (String)this.getCriterio(tabla,"CUSUARIO");
		
		query.setParameter("numeroDocumento",cNumDoc != null ? cNumDoc : "%");
		query.setParameter("ccuenta",cCcuenta != null ? cCcuenta : "%");
		query.setParameter("fechaContable",cFcontable != null ? cFcontable : "%" );
		query.setParameter("cusuario",cCusuario != null ? cCusuario : "%");
	}
}
