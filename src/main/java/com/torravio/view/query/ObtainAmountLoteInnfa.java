/*
 * Sums the item amounts of the latest batch of the type set for the company and writes the result
 * into the report parameters table. The batch type name comes from a company system parameter.
 * execute then finds the highest batch number of that type, adds up that batch's item values and
 * puts a PARAMETRO18 field on the first record of TCONSULTAREPORTEPARAMETROS. If the table is
 * empty, a new record is used instead.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.lote.Titemtransactionlote;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class ObtainAmountLoteInnfa extends QueryCommand {

	private static final String HQL_NUM_LOTE = 
		"SELECT max(o.pk.numerolote) FROM com.torravio.hb.persistence.lote.Tprocesstransactionlote o"
		+ " WHERE o.ctipolote= :ctipolote ";

	private static final String HQL_LOTE = "from com.torravio.hb.persistence.lote.Titemtransactionlote o WHERE o.pk.numerolote= :numerolote ";

	public Detail execute(Detail pDetail) throws Exception {

		Integer ccompania = pDetail.getCompany();

		String nombrelote =getNombreLoteInnfa(ccompania);
		BigDecimal monto = Constant.BD_ZERO;
		BigDecimal valor = Constant.BD_ZERO;
		String auxiliar=(String) pDetail.findFieldByName("AUX").getValue();
		// When no batch of that type exists, the number falls back to 0, and the item query runs
		// for batch 0.
		Integer nummax = getNumMaxProcessLote(nombrelote);

		List<Titemtransactionlote> tlotetran = getLotetransaccionrubros(nummax);
		// A null list leaves the total at zero.
		if (tlotetran == null) {
			monto = Constant.BD_ZERO;
		}
		if (tlotetran != null) {
			// Item values must be non-null for BigDecimal.add. For example, items of 10.50 and
			// 4.25 give 14.75.
			for (int i = 0; i < tlotetran.size(); i++) {
				valor = tlotetran.get(i).getValor();
				monto = monto.add(valor);
			}
		}
	
		Table tbldata=pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
			Iterator<Record> iterator = tbldata.getRecords().iterator();
			Record r = new Record();
			if (iterator.hasNext()) {
				r = iterator.next();
			}
		// AUX "0" writes the text 0, and AUX "1" writes the total, such as 14.75. Any other value
		// adds no field and leaves the table as it was. AUX must be non-null.
		if(auxiliar.compareTo("0")==0){
			Field f1 = new Field("PARAMETRO18", "0");
			f1.setDatatype("java.lang.String");
			r.addField(f1);
			tbldata.addRecord(r);
		}
		if(auxiliar.compareTo("1")==0){
			Field f1 = new Field("PARAMETRO18", monto.toString());
			f1.setDatatype("java.lang.String");
			r.addField(f1);
			tbldata.addRecord(r);
		}
		return pDetail;
	}

	public Integer getNumMaxProcessLote(String ctipolote) throws Exception {
		UtilHB utilHB = new UtilHB();
		// An aggregate max over no rows returns null, so the initial 0 becomes the result in that
		// case.
		Integer num = 0;

		utilHB.setSentence(HQL_NUM_LOTE);
		utilHB.setString("ctipolote",ctipolote );
		utilHB.setReadonly(true);
		Object nummax = utilHB.getObject();
			if(nummax!=null)
			num = (Integer) nummax;
		return num;
	}

	private List<Titemtransactionlote> getLotetransaccionrubros(
			Integer numerolote) throws Exception {
		UtilHB utilHB = new UtilHB();

		List<Titemtransactionlote> listatlotetransrubros = null;


		utilHB.setSentence(HQL_LOTE);

		utilHB.setInteger("numerolote", numerolote);

		utilHB.setReadonly(true);
		try {

			// Any exception from the query is passed on to the caller; no items give an empty list.
			listatlotetransrubros = (List<Titemtransactionlote>) utilHB.getList(false);
		} catch (Exception e) {

			throw e;
		}

		return listatlotetransrubros;
	}

	/**
	 * Reads the NOMBRELOTEINNFA company parameter at the default expiry timestamp and returns its
	 * text value. The parameter row and its text must exist, as both are used without null checks.
	 */
	private String getNombreLoteInnfa(Integer company) throws Exception{
		TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(
				company, "NOMBRELOTEINNFA",
				ApplicationDates.getDefaultExpiryTimestamp());

		Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper
				.getSession().get(Tsystemparametercompany.class,
						tsystemparametercompanyKey);

		String cuenta = tsystemparametercompany.getValortexto();
		return cuenta.toString();
	}
}
