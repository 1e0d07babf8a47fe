/*
 * Searches transfer giros (Ttransfergiro rows) for the TGIROSTRANSFERENCIAS table using that
 * table's criteria. execute resolves a plaza code from a transit route built from the office, then
 * getInfTransfer builds an HQL query with three fixed filters plus optional ones.
 * getInformacionTransferencias and llenaValores produce the optional fragments in shared static
 * fields under a class lock. getInfTransfer binds a parameter only where the same non-empty test
 * holds, and the result is ordered by fdesde, newest first. Each row becomes a new record whose
 * fields get equal value and old value. A TorravioException from the giro query blanks the table's
 * existing records instead.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.service.Ttransfergiro;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ObtainInformationTransfer extends QueryCommand {

	/**
	 * These names serve both as criterion keys read in execute and as field names written into
	 * each result record.
	 */
	private static String referencia = "CCODIGOREFERENCIA";
	private static String moneda = "CMONEDA";
	private static String oficina = "COFICINA";
	private static String sucursal = "CSUCURSAL";
	private static String estgiro = "ESTATUSGIRO";
	private static String fechadesde = "FDESDE";
	private static String dnibeneficiario = "IDENTIFICACIONBENEFICIARIO";
	private static String nombeneficiario = "NOMBREBENEFICIARIO";
	private static String montoinicial = "MONTO";
	/**
	 * These static fragments are rebuilt by getInformacionTransferencias, which builds and reads
	 * them under a class lock. Being static, they hold whatever the latest build left, so
	 * getInfTransfer decides which parameters to bind from its own arguments.
	 */
	private static String sqlfdesde="";
	private static String sqlidentificacionbeneficiario="";
	private static String sqlnombrebeneficiario="";
	private static String sqlcmoneda="";
	private static String sqlmonto="";
	private static String sqlccodigoreferencia="";
	/**
	 * Resolves one transit route by its route code at the default expiry date; getCodigoPlaza
	 * takes the plaza code from it.
	 */
	private static final String HQL_TRANSIT_ROUTE = "from com.torravio.hb.persistence.gene.Ttrafficroute t "
			+ " where t.pk.rutatransito = :transitroute "
			+ " and t.pk.fhasta = :fhasta";

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		Table tabla = pDetail.findTableByName("TGIROSTRANSFERENCIAS");
		// The more-pages flag is set to "1" before any query runs, whatever the number of rows
		// found.
		tabla.setHasMorePages("1");
		// Most criteria are cast to String, so their values must be String or null; office and
		// branch use toString and so must be non-null.
		String codigoreferencia = (String) tabla.findCriterionByName(referencia)
				.getValue();
		String cmoneda = (String) tabla.findCriterionByName(moneda).getValue();
		String coficina = tabla.findCriterionByName(oficina).getValue()
				.toString();
		String csucursal = tabla.findCriterionByName(sucursal).getValue()
				.toString();
		String estatusgiro = (String) tabla.findCriterionByName(estgiro)
				.getValue();
		String fdesde = (String) tabla.findCriterionByName(fechadesde)
				.getValue();
		String identificacionbeneficiario = (String) tabla.findCriterionByName(
				dnibeneficiario).getValue();
		String montoIni = (String) tabla.findCriterionByName(montoinicial)
				.getValue();
		String nombrebeneficiario = (String) tabla.findCriterionByName(
				nombeneficiario).getValue();

		BigDecimal monto = new BigDecimal(0);
		List objects = new ArrayList();
		// Se obtiene el codigo de plaza correspondiente a la ruta de transito
		Integer codigoPlaza = getCodigoPlaza(csucursal, coficina);
		
		// getCodigoPlaza runs outside this try, so a missing transit route propagates. Only a
		// TorravioException from the giro query is handled below.
		try{
			objects = getInfTransfer(codigoreferencia, cmoneda, codigoPlaza,
					estatusgiro, fdesde, identificacionbeneficiario,montoIni,
					nombrebeneficiario);
			if (objects != null) {
				// Empty records are cleared only when the query returned a list. An empty list
				// still clears them and adds nothing.
				tabla.clearEmptyRecords();
				for (Object obj : objects) {
					Record rec = new Record();
					rec.findFieldByNameCreate("SGIROTRANSFERENCIA").setValue(
							((Ttransfergiro) obj).getPk()
									.getSgirotransferencia());
					// The literal "FDESDE" is the same name as fechadesde, which the old-value
					// block below uses for this field.
					rec.findFieldByNameCreate("FDESDE").setValue(
							((Ttransfergiro) obj).getFdesde());
					rec.findFieldByNameCreate(dnibeneficiario).setValue(
							((Ttransfergiro) obj).getIdentificacionbeneficiario());
					rec.findFieldByNameCreate(nombeneficiario).setValue(
							((Ttransfergiro) obj).getNombrebeneficiario());
					rec.findFieldByNameCreate(moneda).setValue(
							((Ttransfergiro) obj).getCmoneda());
					monto = ((Ttransfergiro) obj).getMonto();
					// The amount is written as text with at least one integer digit, exactly two
					// decimals and no grouping. For example, 1234.5 becomes "1234.50" and 0
					// becomes "0.00".
					DecimalFormat formatador = new DecimalFormat("######0.00");  
					String montoString = formatador.format(monto);
					rec.findFieldByNameCreate(montoinicial).setValue(montoString);
					rec.findFieldByNameCreate(referencia).setValue(
							((Ttransfergiro) obj).getCcodigoreferencia());
					rec.findFieldByNameCreate(sucursal).setValue(
							((Ttransfergiro) obj).getCsucursal());
					rec.findFieldByNameCreate(oficina).setValue(
							((Ttransfergiro) obj).getCoficina());
					rec.findFieldByNameCreate(estgiro).setValue(
							((Ttransfergiro) obj).getEstatusgiro());
					rec.findFieldByNameCreate("CTIPOIDENTIFICACION").setValue(
							((Ttransfergiro) obj).getCtipoidentificacion());
					rec.findFieldByNameCreate("CUSUARIO_AUTORIZACION").setValue(
							((Ttransfergiro) obj).getCusuario_autorizacion());
					rec.findFieldByNameCreate("FAUTORIZACION").setValue(
							((Ttransfergiro) obj).getFautorizacion());
					rec.findFieldByNameCreate("NUMEROMENSAJE").setValue(
							((Ttransfergiro) obj).getNumeromensaje());
					rec.findFieldByNameCreate("CTRANSACCION").setValue(
							((Ttransfergiro) obj).getCtransaccion());
					// These two keys carry the table-name prefix, unlike the other fields in the
					// record.
					rec.findFieldByNameCreate(
							"TGIROSTRANSFERENCIAS.FHASTA").setValue(
							((Ttransfergiro) obj).getPk().getFhasta());
					rec.findFieldByNameCreate(
							"TGIROSTRANSFERENCIAS.VERSIONCONTROL").setValue(
							((Ttransfergiro) obj).getVersioncontrol());
				
					///OLD VALUES
					rec.findFieldByNameCreate("SGIROTRANSFERENCIA").setOldValue(
							((Ttransfergiro) obj).getPk()
									.getSgirotransferencia());
					// Old values repeat the values just set, so each new record starts with no
					// pending change in any field.
					rec.findFieldByNameCreate(fechadesde).setOldValue(
							((Ttransfergiro) obj).getFdesde());
					rec.findFieldByNameCreate(dnibeneficiario).setOldValue(
							((Ttransfergiro) obj).getIdentificacionbeneficiario());
					rec.findFieldByNameCreate(nombeneficiario).setOldValue(
							((Ttransfergiro) obj).getNombrebeneficiario());
					rec.findFieldByNameCreate(moneda).setOldValue(
							((Ttransfergiro) obj).getCmoneda());
					// The old amount is the same formatted string as the value, not the
					// BigDecimal.
					rec.findFieldByNameCreate(montoinicial).setOldValue(montoString);
					rec.findFieldByNameCreate(referencia).setOldValue(
							((Ttransfergiro) obj).getCcodigoreferencia());
					rec.findFieldByNameCreate(sucursal).setOldValue(
							((Ttransfergiro) obj).getCsucursal());
					rec.findFieldByNameCreate(oficina).setOldValue(
							((Ttransfergiro) obj).getCoficina());
					rec.findFieldByNameCreate(estgiro).setOldValue(
							((Ttransfergiro) obj).getEstatusgiro());
					rec.findFieldByNameCreate("CTIPOIDENTIFICACION").setOldValue(
							((Ttransfergiro) obj).getCtipoidentificacion());
					rec.findFieldByNameCreate("CUSUARIO_AUTORIZACION").setOldValue(
							((Ttransfergiro) obj).getCusuario_autorizacion());
					rec.findFieldByNameCreate("FAUTORIZACION").setOldValue(
							((Ttransfergiro) obj).getFautorizacion());
					rec.findFieldByNameCreate("NUMEROMENSAJE").setOldValue(
							((Ttransfergiro) obj).getNumeromensaje());
					rec.findFieldByNameCreate("CTRANSACCION").setOldValue(
							((Ttransfergiro) obj).getCtransaccion());
					rec.findFieldByNameCreate(
							"TGIROSTRANSFERENCIAS.FHASTA").setOldValue(
							((Ttransfergiro) obj).getPk().getFhasta());
					rec.findFieldByNameCreate(
							"TGIROSTRANSFERENCIAS.VERSIONCONTROL").setOldValue(
							((Ttransfergiro) obj).getVersioncontrol());

					tabla.addRecord(rec);
				}
			}
		} catch(TorravioException e){
			objects = null;
			// Only records already in the table are blanked, since no row was added before the
			// query failed. The first fifteen fields are looked up without creating them, so they
			// must already exist; the last two are created if absent.
			for(Record rec : tabla.getRecords()){
				rec.findFieldByName("SGIROTRANSFERENCIA").setValue("");
				rec.findFieldByName(fechadesde).setValue("");
				rec.findFieldByName(dnibeneficiario).setValue("");
				rec.findFieldByName(nombeneficiario).setValue("");
				rec.findFieldByName(moneda).setValue("");
				rec.findFieldByName(montoinicial).setValue("");
				rec.findFieldByName(referencia).setValue("");
				rec.findFieldByName(sucursal).setValue("");
				rec.findFieldByName(oficina).setValue("");
				rec.findFieldByName(estgiro).setValue("");
				rec.findFieldByName("CTIPOIDENTIFICACION").setValue("");
				rec.findFieldByName("CUSUARIO_AUTORIZACION").setValue("");
				rec.findFieldByName("FAUTORIZACION").setValue("");
				rec.findFieldByName("NUMEROMENSAJE").setValue("");
				rec.findFieldByName("CTRANSACCION").setValue("");
				rec.findFieldByNameCreate(
						"TGIROSTRANSFERENCIAS.FHASTA").setValue("");
				rec.findFieldByNameCreate(
						"TGIROSTRANSFERENCIAS.VERSIONCONTROL").setValue("");
			}
		}
		return pDetail;
	}

	/**
	 * Realiza la consulta para obtener los datos de la tTransferGiro
	 * 
	 * @return lista de Ttransfergiro
	 * @throws Exception
	 *             Cualquier Excepcion
	 */
	public List getInfTransfer(String codigoreferencia, String cmoneda,
			Integer codigoPlaza, String estatusgiro, String fdesde,
			String identificacionbeneficiario,String montoIni,String nombrebeneficiario)
			throws Exception {

		// The three fixed filters are plaza, status and fhasta. The appended fragment starts with
		// " and" or " ORDER BY", so the trailing space here keeps the words apart.
		String HQL_INFORMACION_TRANSFERENCIAS = 
				"from com.torravio.hb.persistence.service.Ttransfergiro tg "
				+ "where tg.ccodigoplaza = :ccodigoplaza and "
				+ "tg.estatusgiro=:estatusgiro and "
				+ "tg.pk.fhasta=:fhasta ";
		
		// The checks below apply the same conditions as this call to bind only the
		// parameters present in the sentence.
		HQL_INFORMACION_TRANSFERENCIAS +=
				getInformacionTransferencias(codigoreferencia, cmoneda, codigoPlaza,
				estatusgiro, fdesde, identificacionbeneficiario,montoIni,nombrebeneficiario);

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_INFORMACION_TRANSFERENCIAS);
		// These three parameters are always bound because the base sentence always contains them.
		utilHB.setInteger("ccodigoplaza", codigoPlaza);
		utilHB.setString("estatusgiro", estatusgiro);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		
		// fdesde is expected as day-month-year joined by "-" (dd-MM-yyyy). The parts are reversed
		// into yyyy-MM-dd for parsing, and a value with fewer than three parts fails on the array
		// index.
		if(fdesde!=null && !"".equals(fdesde)){
			String[] arrayFechaDesde = fdesde.split("-");
			String fechadesde = arrayFechaDesde[2] + "-" + arrayFechaDesde[1] + "-" + arrayFechaDesde[0];
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			// Parsing twice gives two separate Date objects, so moving the end date forward leaves
			// the start unchanged.
			Date dateIni=new Date(sdf.parse(fechadesde).getTime());
			Date dateFin=new Date(sdf.parse(fechadesde).getTime());
			Timestamp timestIni = new Timestamp(dateIni.getTime());
			// setDate is lenient, so adding one day on a month's last day rolls into the next
			// month. Together with the start this gives the one-day half-open range that the
			// fragment's >= and < compare.
			dateFin.setDate(dateFin.getDate()+1);
			Timestamp timestFin = new Timestamp(dateFin.getTime());
			utilHB.setTimestamp("fdesdeIni", timestIni);
			utilHB.setTimestamp("fdesdeFin", timestFin);
		}		
		// The beneficiary id and name are bound to LIKE conditions exactly as given, with no
		// wildcards added, so a partial match depends on the caller supplying them.
		if(identificacionbeneficiario!=null && !"".equals(identificacionbeneficiario)){
			utilHB.setString("identificacionbeneficiario", identificacionbeneficiario);
		}		
		if(nombrebeneficiario!=null && !"".equals(nombrebeneficiario)){
			utilHB.setString("nombrebeneficiario", nombrebeneficiario);
		}		
		if(cmoneda!=null && !"".equals(cmoneda)){
			utilHB.setString("cmoneda", cmoneda);
		}		
		if(montoIni!=null && !"".equals(montoIni)){
			// montoIni must be a decimal literal, or the BigDecimal constructor throws
			// NumberFormatException before the query runs.
			BigDecimal montoFin = new BigDecimal(montoIni);
			utilHB.setBigDecimal("monto", montoFin);
		}		
		if(codigoreferencia!=null && !"".equals(codigoreferencia)){
			utilHB.setString("ccodigoreferencia", codigoreferencia);
		}				
		utilHB.setReadonly(true);

		return utilHB.getList();
	}

	/**
	 * Obtiene el codigo de plaza de la ruta de transito armada con la oficina
	 * pasada por parametro
	 * 
	 * @param pSucursal
	 * @param pOficina
	 */
	public Integer getCodigoPlaza(String pSucursal, String pOficina)
			throws Exception {
		// The route is the fixed prefix "023", a hyphen, then the office. For example, office "12"
		// gives "023-12".
		String codigoBanco = "023";
		// se arma la ruta en base al patron banco-oficina
		String rutatransito = codigoBanco + "-" + pOficina; 
		Ttrafficroute ttrafficroute = null;
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TRANSIT_ROUTE);
		utilHB.setString("transitroute", rutatransito);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		ttrafficroute = (Ttrafficroute) utilHB.getObject();

		// No route at the expiry date raises DVI205 with the route text as its message argument,
		// which execute does not catch.
		if (ttrafficroute == null)
			throw new TorravioException("DVI205",
					"RUTA TRANSITO {0} NO DEFINIDA EN TRUTATRANSITO",
					new Object[] { rutatransito });
		
		return ttrafficroute.getCcodigoplaza();

	}
	
	/**
	 * Obtiene parte del query hql para la busqueda de la información de la tabla ttransfergiro
	 * 
	 * @param codigoreferencia
	 * @param cmoneda
	 * @param codigoPlaza
	 * @param estatusgiro
	 * @param fdesde
	 * @param identificacionbeneficiario
	 * @param montoIni
	 * @param nombrebeneficiario
	 */
	public String getInformacionTransferencias(String codigoreferencia, String cmoneda,
			Integer codigoPlaza, String estatusgiro, String fdesde,
			String identificacionbeneficiario,String montoIni,String nombrebeneficiario){
		String query="";
		// Writing the static fragments and joining them happen in one locked block, so another
		// call cannot replace a fragment between the two steps.
		synchronized (ObtainInformationTransfer.class) {
		llenaValores(fdesde,identificacionbeneficiario,nombrebeneficiario);
		// Each optional filter is set or reset to "" on every call, so a filter from an earlier
		// search never carries over.
		if(cmoneda!=null && !"".equals(cmoneda)){
			sqlcmoneda= " and tg.cmoneda=:cmoneda ";
		} else {
			sqlcmoneda = "";
		}
		if(montoIni!=null && !"".equals(montoIni)){
			sqlmonto= " and tg.monto=:monto ";
		} else {
			sqlmonto = "";
		}
		if(codigoreferencia!=null && !"".equals(codigoreferencia)){
			sqlccodigoreferencia= " and tg.ccodigoreferencia=:ccodigoreferencia ";
		} else {
			sqlccodigoreferencia = "";
		}
		// Fragments are joined in a fixed order: date, id, name, currency, amount, reference. For
		// example, with only currency given the result is " and tg.cmoneda=:cmoneda  ORDER BY
		// tg.fdesde DESC ".
		query =  sqlfdesde + sqlidentificacionbeneficiario+
				sqlnombrebeneficiario+ sqlcmoneda+sqlmonto+sqlccodigoreferencia +
				" ORDER BY tg.fdesde DESC ";
		}
		return query; 
	}
	
	/**
	 * Arma los filtros de fecha y beneficiario para la busqueda en la tabla ttransfergiro
	 * 
	 * @param fdesde
	 * @param identificacionbeneficiario
	 * @param nombrebeneficiario
	 */
	public void llenaValores(String fdesde, String identificacionbeneficiario,String nombrebeneficiario){
		// These writes go to shared static fields; in this class they run only from
		// getInformacionTransferencias while it holds the class lock.
		if(fdesde!=null && !"".equals(fdesde)){
			// The range is half-open, so a fdesde exactly at the end timestamp (the next midnight)
			// is excluded.
			sqlfdesde = " and (tg.fdesde >=:fdesdeIni and tg.fdesde <:fdesdeFin) ";
		} else {
			sqlfdesde = "";
		}
		if(identificacionbeneficiario!=null && !"".equals(identificacionbeneficiario)){
			sqlidentificacionbeneficiario = " and tg.identificacionbeneficiario LIKE :identificacionbeneficiario ";
		} else {
			sqlidentificacionbeneficiario = "";
		}
		if(nombrebeneficiario!=null && !"".equals(nombrebeneficiario)){
			sqlnombrebeneficiario = " and tg.nombrebeneficiario LIKE :nombrebeneficiario ";
		} else {
			sqlnombrebeneficiario = "";
		}
	}	

}
