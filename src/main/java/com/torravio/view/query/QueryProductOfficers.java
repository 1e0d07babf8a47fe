/*
 * Finds account officers whose current product assignments cover every assignment of a source
 * officer (criterion COFICIALORIGEN), in the requested branch and office, with a security level at
 * least as high as the source's. The results are loaded one page at a time into the
 * TOFICIALESCUENTA table. execute reads the table, getStructureField collects its criteria,
 * sentenciaFinal binds and pages a query whose text armarSentencia assembles, and the open cursor
 * passes back through the rs field. An empty result raises PER076 with the source officer's code.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Consulta Oficiales de Cuenta
 */
public class QueryProductOfficers extends QueryCommand
{

	private static final long serialVersionUID = 1L;
	/**
	 * Leading fragment of the query: it self-joins toficialescuenta so that each other officer's
	 * row (oo) is matched to the source officer's row (od) for the same company, subsystem,
	 * product group, product and banking type. The fragment stops inside the inner WHERE so
	 * armarSentencia can append further text.
	 */
	private static final String SQLPR0DUCTOSOFICIAL="SELECT destino.cusuario,destino.nombrelegal "+
	   "FROM (SELECT g.cusuario,i.nombrelegal,(SELECT nivelseguridad FROM tcompaniausuarios "+
	   "WHERE cusuario=g.cusuario AND fhasta=:fhasta) nivelseguridad FROM (SELECT cusuario "+
	   "FROM (SELECT oo.cusuario,od.cusuario usr FROM toficialescuenta oo "+
	   "LEFT OUTER JOIN toficialescuenta od ON od.cpersona_compania=oo.cpersona_compania AND oo.csubsistema=od.csubsistema "+
	   "AND oo.cgrupoproducto=od.cgrupoproducto AND oo.cproducto=od.cproducto AND oo.ctipobanca =od.ctipobanca "+
	   "AND od.cusuario=:coficialorigen AND od.fhasta=:fhasta WHERE oo.fhasta=:fhasta AND oo.cusuario<>:coficialorigen "+
	   "AND oo.fhasta=:fhasta";
	public ScrollableResults rs = null;

	/**
	 * The source officer's code is read here as well as in getStructureField so the not-found
	 * message can name it.
	 */
	public Detail execute(Detail pDetail) throws Exception
	{
		Table structurefield = pDetail.findTableByName("TOFICIALESCUENTA");
		String coficialorigen = ( String ) BeanManager.convertObject(
        structurefield.findCriterionByName( "COFICIALORIGEN" ).getValue( ), String.class );
		if ( structurefield != null )
		{
			ScrollableResults rs = getStructureField( structurefield );
			String pColumns[] = { "CUSUARIO","NOMBRELEGAL" };
			new ScrollToPage( rs, structurefield, pColumns );
		}
		// Empty records are dropped before the count, so a page holding only blank rows still
		// raises the error below.
		structurefield.clearEmptyRecords();
		if ( structurefield.getRecordCount( ) == 0 )
		{
			throw new TorravioException("PER076","NO SE HA PODIDO DETERMINAR UN OFICIAL CON SIMILARES CARACTERÍSTICAS A: {0}",new Object[] { coficialorigen});
		}
		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield) throws Exception
	{
		String cusuario = null;
		String nombrelegal = null;
		String csucursal = null;
		String coficina = null;
		String coficialorigen = "";
		try
		{
			// Criteria are read in sequence inside one try. If a lookup fails, that value and
			// every later one keep their initial value: for example, a missing COFICINA leaves
			// coficina and cusuario null and coficialorigen "".
			csucursal = ( String ) BeanManager.convertObject(structurefield.findCriterionByName( "CSUCURSAL" ).getValue( ), String.class );
			coficina = ( String ) BeanManager.convertObject(structurefield.findCriterionByName( "COFICINA" ).getValue( ), String.class );
			coficialorigen = ( String ) BeanManager.convertObject(structurefield.findCriterionByName( "COFICIALORIGEN" ).getValue( ), String.class );
			cusuario = ( String ) BeanManager.convertObject(structurefield.findCriterionByName( "CUSUARIO" ).getValue( ), String.class );
			// Name filters are upper-cased and compared with LIKE, so the caller may supply
			// wildcards.
			cusuario = ( cusuario != null ? cusuario.toUpperCase( ) : cusuario );
			nombrelegal = ( String ) BeanManager.convertObject(structurefield.findCriterionByName( "NOMBRELEGAL" ).getValue( ), String.class );
			nombrelegal = ( nombrelegal != null ? nombrelegal.toUpperCase() : nombrelegal );
		}
		catch (Exception e)
		{
			// los criterios ausentes conservan su valor inicial
		}
		// The query is built and scrolled into the rs field, which is then returned.
		sentenciaFinal(cusuario, nombrelegal, csucursal, coficina, coficialorigen,structurefield);
		return this.rs;
	}

	private void sentenciaFinal(String cusuario, String nombrelegal, String csucursal, String coficina,String coficialorigen,Table structurefield) throws Exception
	{
		// Only non-null values are bound, matching armarSentencia, which adds the cusuario and
		// nombrelegal placeholders only when those values are non-null. coficialorigen can be ""
		// and is still bound.
		SQLQuery util = Helper.createSQLQuery( armarSentencia(cusuario, nombrelegal) );
		setParameter( util, "csucursal", csucursal );
		setParameter( util, "coficina", coficina );
		setParameter( util, "coficialorigen", coficialorigen );
		if(cusuario!=null)
		{
			setParameter( util, "cusuario", cusuario );
		}
		if(nombrelegal!=null)
		{
			setParameter( util, "nombrelegal", nombrelegal );
		}
		// One date fills every fhasta placeholder, so each joined table contributes only rows
		// whose validity date equals the default expiry date.
		util.setDate( "fhasta",ApplicationDates.getDefaultExpiryDate() );
		util.setReadOnly( true );
		if ( structurefield.getPageNumber( ) > 1 )
		{
			// For example, page 3 with 10 requested records skips 20 rows and reads at most 11.
			util.setFirstResult( ( structurefield.getPageNumber( ) - 1 ) * structurefield.getRequestedRecords( ) );
		}
		util.setMaxResults( structurefield.getRequestedRecords( ) + 1 );
		this.rs = util.scroll( );
	}
	
	/**
	 * The order of appends matters. The optional cusuario filter must land inside the inner oo
	 * subquery before it is closed. The optional nombrelegal filter goes after the branch and
	 * office joins. The outer security-level wrapper comes last.
	 */
	private String armarSentencia(String cusuario, String nombrelegal)
	{
	    String condicion1=" and oo.cusuario LIKE :cusuario";
		String condicion=" AND i.nombrelegal like :nombrelegal ";
		// z.usr IS NOT NULL keeps only rows the source officer also holds. The HAVING clause then
		// keeps officers whose matched count equals the source's total assignment count, meaning
		// they share all of the source's products.
		String condicionfinal=") z WHERE z.usr IS NOT NULL GROUP BY cusuario HAVING COUNT(*) = (SELECT COUNT(*) FROM toficialescuenta WHERE cusuario=:coficialorigen AND fhasta=:fhasta)) g,tsucursales h,tpersona i,tcompaniausuarios j,tusuarios l "+
		"WHERE h.fhasta=:fhasta AND i.fhasta=:fhasta AND j.fhasta=:fhasta AND l.fhasta=:fhasta AND g.cusuario=l.cusuario AND g.cusuario=j.cusuario "+
		"AND j.csucursal=h.csucursal AND l.cpersona=i.cpersona and j.csucursal=:csucursal and j.coficina=:coficina";
		// The outer query keeps candidates whose security level is greater than or equal to the
		// source officer's, ordered by user code.
		String ultimaCondicion=") destino,tcompaniausuarios origen WHERE destino.nivelseguridad>=origen.nivelseguridad AND origen.fhasta=:fhasta "+
		"AND origen.cusuario=:coficialorigen ORDER BY destino.cusuario";
		String sql_final=SQLPR0DUCTOSOFICIAL;
		sql_final=addCondition(sql_final,condicion1,cusuario);
		sql_final=sql_final+condicionfinal;
		sql_final=addCondition(sql_final,condicion,nombrelegal);
		sql_final=sql_final+ultimaCondicion;
		return sql_final;
	}
	
	private String addCondition(String sql,String condicion,String param)
	{
		if(param!=null)	sql=sql+condicion;
		return sql;
	}

	private void setParameter(SQLQuery util, String pName, String pValue)
	throws Exception
	{
		if ( pValue != null )
		{
			util.setString( pName, pValue );
		}
	}

}
