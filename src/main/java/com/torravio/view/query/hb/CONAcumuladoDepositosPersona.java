/*
 * Works out how much a person has deposited over a recent window and writes it into the TEMPAC
 * table of the request detail. setFilters parses the CPERSONA criterion into the cpersona field,
 * and executeQuery then binds that field. executeQuery clears the table and fills it through
 * fillDetail, or adds one zero record when no row comes back.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;

public class CONAcumuladoDepositosPersona extends QueryCommand {
	
	
	
	/**
	 * Sums the cash and cheque totals of origin transaction 03/6000/01, skipping message numbers
	 * that contain '-CAN', from a start date up to the branch accounting date, and reports a
	 * negative sum as 0. The start is the later of the newest CSEP comment's fingreso and
	 * fcontable minus 30, or fcontable minus 30 when there is no such comment. For example,
	 * fcontable on day 40 and fingreso on day 5 give 5 < 10, so the window opens on day 10.
	 */
	public  String SQL=  "   select cpersona_compania, cpersona, "
	+"       case when sum(nvl(totalefectivo,0)+nvl(totalcheques,0))<0 then 0 else sum(nvl(totalefectivo,0)+nvl(totalcheques,0)) "
	+"end  montoacumulado "
	+"   from (select a.cpersona_compania, a.cpersona, a.cusuario, a.fcontable, totalefectivo,totalcheques "
	+"      from tcajatransaccionmultiple a, tsucursalfechacontable b "
	+"      where a.fcontable between "
	+"            nvl((select case when fingreso<b.fcontable-30 then b.fcontable-30 else fingreso end "
	+"                 from tpersonacomentarios c "
	+"                 where ccodigocomentario = 'CSEP' "
	+"                   and a.cpersona=c.cpersona "
	+"                   and c.scomentario in (select max(scomentario) from tpersonacomentarios d "
	+"                                         where c.cpersona=d.cpersona and ccodigocomentario = 'CSEP' "
	+"                                           and acumuladoalerta is not null " 
	+"                                            and fhasta = :fhasta) "
	+"                   and fhasta = :fhasta),b.fcontable-30) and b.fcontable "
	+"        and a.cpersona_compania = b.cpersona_compania "
	+"        and a.csucursal = b.csucursal "
	+"        and instr(a.numeromensaje,'-CAN')=0 "
	+"        and b.fhasta = :fhasta "
	+"        and a.csubsistema_origen = '03' and a.ctransaccion_origen = '6000' and a.versiontransaccion_origen = '01' "
	+"        and a.fdesde >= " 
	+"             nvl((select max(fdesde) from tpersonacomentarios d " 
	+"                  where a.cpersona=d.cpersona and ccodigocomentario = 'CSEP' "
	+"                  and acumuladoalerta is not null "  
	+"                  and fhasta = :fhasta),b.fcontable-30)"
	+"         ) "
	+"    where cpersona = :cpersona  "
	+" group by cpersona_compania, cpersona ";
	
	private Integer cpersona;
		
	@Override
	public Detail execute(Detail detail) throws Exception {
		setFilters(detail);
		return detail;
	}

	private void setFilters(Detail detail) throws Exception {
		
		Table table = detail.findTableByAlias("TEMPAC");
		
		// The criterion value must be non-null and numeric: toString on null throws
		// NullPointerException, and parseInt throws NumberFormatException on text such as "12a".
		String aux = table.findCriterionByName("CPERSONA").getValue().toString();
		this.cpersona = Integer.parseInt(aux);  
		if (cpersona != null)
			executeQuery(detail, table);
	}

	
	private void executeQuery(Detail detail, Table temp) throws Exception {
		SQLQuery query = Helper.createSQLQuery(this.SQL);
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setInteger("cpersona", cpersona.intValue());

		@SuppressWarnings("unchecked")
		List<Object[]> list = query.list();

		// Clearing first means the table carries only this person's result, even when the query
		// returns nothing.
		temp.clearRecords(); 
		if (list.size() > 0) {
				for (Object[] objects : list)
					fillDetail(objects, temp);
		} else {
			// Sin depositos: se devuelve acumulado cero para la persona
			Record record = new Record();
			Field f1 = new Field("CPERSONA", this.cpersona);
			record.addField(f1);
			Field f2 = new Field("ACUMULADO", 0);
			record.addField(f2);
			temp.addRecord(record);
		}
	}

	private void fillDetail(Object[] objects, Table temp) throws Exception {
		// Index 0 holds the company and is not copied; CPERSONA is stored as a String here but as
		// an Integer in the zero record.
		String cpersonaf = (String) BeanManager.convertObject(objects[1], String.class); 
		BigDecimal montoacumuladof = (BigDecimal) BeanManager.convertObject(objects[2], BigDecimal.class);
				
		Record record = new Record();
		Field f1 = new Field("CPERSONA", cpersonaf);
		record.addField(f1);
		Field f2 = new Field("ACUMULADO", montoacumuladof);
		record.addField(f2);
		
		temp.addRecord(record);
	}

}
