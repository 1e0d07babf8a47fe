/*
 * Pages into TMOVIMIENTOS the account movements in a date range that have no matching entry in the
 * reconciliation table. execute reads the range from FECHADESDE and FECHAHASTA. fillDataMovements
 * binds the range with the company and the CCUENTA criterion and scrolls one page, and
 * ScrollToPage copies the six columns in order.
 */
package com.torravio.view.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Metodo para llenar la transacciones que no estan en la tabla de conciliacion de la tabla movimientos filtradas
 * por la cuenta y por la fecha
 *
 */
public class ObtainReconciliation extends QueryCommand{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Native SQL run through createSQLQuery. A movement is excluded when its message number joined
	 * with its transaction sequence matches a reconciliation row of the same company and account
	 * whose cut date falls in the range. Only movements whose category detail is marked principal
	 * '1' for the company are listed, ordered by accounting date.
	 */
	private static final String HQL_TMOVIMIENTOS = "SELECT  mov.fcontable,mov.cconcepto, mov.debitocredito,mov.valormonedacuenta,mov.numeromensaje,mov.stransaccion "+
												   "FROM tmovimientos mov,tcategoriasdetalle cat  "+
												   "WHERE mov.numeromensaje||stransaccion NOT IN (SELECT numeromensaje||stransaccion "+
												   "FROM tmovimientosconciliacion conciliacion  "+
												   "where conciliacion.numeromensaje is not null "+
												   "and conciliacion.cpersona_compania=:compania "+
												   "and conciliacion.stransaccion is not null "+
												   "and conciliacion.ccuenta=:ccuenta "+
												   "and conciliacion.fcorte>=:fechadesde "+
												   "and conciliacion.fcorte<=:fechahasta ) "+
												   "and mov.ccuenta=:ccuenta " +
												   "and cat.categoria=mov.categoria " +
												   "and cat.cgrupobalance=mov.cgrupobalance "+
												   "and cat.principal='1' " +
												   "and cat.cpersona_compania=:compania "+
												   "and cat.cpersona_compania=mov.cpersona_compania "+
												   "and mov.fcontable>=:fechadesde "+
												   "and mov.fcontable<=:fechahasta "+
												   "order by mov.fcontable";
	

	public Detail execute(Detail pDetail) throws Exception {
				
		Table contable = (Table) pDetail.findTableByName("TMOVIMIENTOS");
		
		Integer company = pDetail.getCompany();
		
		// With no TMOVIMIENTOS table nothing is queried.
		if(contable!=null)
		{
		  // Both dates are converted to java.sql.Date, and the SQL treats the range as inclusive
		  // at both ends.
		  Date fechadesde = (Date) BeanManager.convertObject(pDetail.findFieldByNameCreate("FECHADESDE").getValue(), Date.class);	
		  Date fechahasta = (Date) BeanManager.convertObject(pDetail.findFieldByNameCreate("FECHAHASTA").getValue(), Date.class);	
		  ScrollableResults rs = fillDataMovements(contable, fechadesde, fechahasta, company);
		
		 // Column names follow the SELECT order. The last two fill the MOVIMIENTO-suffixed fields
		 // rather than fields named after the source columns.
		 String [] pColumns = {"FCONTABLE","CCONCEPTO","DEBITOCREDITO","VALORMONEDACUENTA","NUMEROMENSAJEMOVIMIENTO", "STRANSACCIONMOVIMIENTO"};
		 new ScrollToPage(rs, contable, pColumns);
		}
						
		return pDetail;
	}

	/**
	 * Ejecuta la consulta paginada de movimientos no conciliados
	 * @param contable
	 * @param fechadesde
	 * @param fechahasta
	 * @param company
	 * @return ScrollableResults
	 */
	public ScrollableResults fillDataMovements(Table contable, Date fechadesde, Date fechahasta, Integer company)
	{
		SQLQuery util= Helper.createSQLQuery(HQL_TMOVIMIENTOS);
		util.setDate("fechadesde", fechadesde);
		util.setDate("fechahasta", fechahasta);
		util.setInteger("compania", company);
		util.setString("ccuenta",(String) BeanManager.convertObject((contable.findCriterionByName("CCUENTA").getValue()),String.class));
		ScrollableResults rs = null;
		util.setReadOnly(true);
		// For example, page 2 with 15 requested records starts at row 15 and reads at most 16
		// rows, one more than the page size.
		if (contable.getPageNumber()>1) {
			util.setFirstResult((contable
					.getPageNumber()-1)
					*contable.getRequestedRecords());
		}
		util.setMaxResults(contable
				.getRequestedRecords()+1);
		rs = util.scroll();
		
		return rs;
		
	}
}
