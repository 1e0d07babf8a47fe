/*
 * Builds the view data for one solicitude entry, picked by an internal sequence, then hands the
 * same sequence to the signers, draft condition, solidarity account, credit view and insurance
 * processors. The view record comes from the request's TSOLICITUDVISTA table. When the request has
 * no such table, it is rebuilt from the stored view row keyed by solicitude number, sequence,
 * company and the default expiry timestamp. Product settings are then copied onto that record.
 * Term and the savings flag read from the record decide whether rate categories are loaded; each
 * matching category becomes a bean on the solicitude. process must run before
 * generateRateCategories, because it sets the solicitude number, term and calculation base that
 * the rate code reads.
 */
package com.torravio.view.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroup;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.view.Tviewsolicitude;
import com.torravio.hb.persistence.soli.view.TviewsolicitudeKey;
import com.torravio.helper.InstallmentHelper;
import com.torravio.solicitude.common.AbstractProductSolicitude;
import com.torravio.solicitude.common.AbstractSolicitude;
import com.torravio.solicitude.common.SolicitudeSigners;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Objeto que representa la vista de una solicitud.
 */
public class SolicitudeViewNormal extends AbstractProductSolicitude {
	/**
	 * Selects which records of multi-record request tables belong to this instance; a record whose
	 * SECUENCIA is empty is treated as belonging to it.
	 */
	private Integer                  internalSequence;
	private Long                     solicitudeSequence;
	/**
	 * Calculation base code taken from the view record or, when empty there, from the product's
	 * active base; it later feeds the effective rate calculation.
	 */
	private String                   calculationBase;

	/**
	 * View record matched to this sequence; when several records match, the last one wins, and the
	 * rate code writes TASAEFECTIVA onto it.
	 */
	private Record                   viewsolicitudeRecord;
	private Integer                  term;
	/**
	 * Savings flag from ESAHORRO: only the value 1 makes process load rate categories; null or any
	 * other value skips them.
	 */
	private Integer 				esAhorro;
	private static final String      SECUENCIA      = "SECUENCIA";
	private static final String      SOL012         = "SOL012";
	private static final String      ERROR          = "NO EXISTE NUMERO DE SOLICITUD {0}";

	public SolicitudeViewNormal() {}

	public SolicitudeViewNormal(Integer pInternalSequence) {
		internalSequence = pInternalSequence;
	}

	/**
	 * Procesa la vista de la solicitud y sus datos relacionados
	 *
	 * @param pAbstractSolicitude objeto que representa la solicitud
	 */
	public void process(AbstractSolicitude pAbstractSolicitude) throws Exception {
		// Must be set first, since the stored-view lookup and the rate-category lookup key on it.
		solicitudeSequence = pAbstractSolicitude.getSolicitudenumber();
		// Runs before the delegated processors and before the savings check, so term and esAhorro
		// are filled by the time they are read.
		getViewSolicitudeData(pAbstractSolicitude);
        SolicitudeSigners signers = new SolicitudeSigners(internalSequence);
        signers.process(pAbstractSolicitude);
        SolicitudeDraftCondition draftcondition = new SolicitudeDraftCondition(internalSequence);
        draftcondition.process(pAbstractSolicitude);
        SolidarityAccountSolicitude solidarityaccount = new SolidarityAccountSolicitude(internalSequence);
        solidarityaccount.process(pAbstractSolicitude);
        ViewCreditSolicitude viewcreditsolicitude = new ViewCreditSolicitude(internalSequence);
        viewcreditsolicitude.process(pAbstractSolicitude);
        InsuranceApplication insuranceApplication = new InsuranceApplication(internalSequence);
        insuranceApplication.process(pAbstractSolicitude);
        if(esAhorro!=null && esAhorro.intValue()==1){
        	generateRateCategories(pAbstractSolicitude);        
        }
	}

	/**
	 * Recupera los datos de la vista extendida de una solicitud
	 * 
	 * @param pAbstractSolicitude objeto que representa la solicitud
	 * @throws Exception
	 */
	private void getViewSolicitudeData(AbstractSolicitude pAbstractSolicitude) throws Exception {
		pAbstractSolicitude.getLog().info("Entra a getViewSolicitudeData");
		Table solicitudeFormTable = pAbstractSolicitude.getRequest().findTableByName("TSOLICITUDVISTA");
		// With no view table in the request, a single-record table is built from the stored view
		// row, so the rest of the method works on one shape.
		if (solicitudeFormTable == null) {

			if (solicitudeSequence == null) {
				// The error message is raised here with a null placeholder value, before any
				// lookup is tried.
				throw new TorravioException(SOL012, ERROR, new Object[] { solicitudeSequence });
			}

			TviewsolicitudeKey viewsolicitudeKey = new TviewsolicitudeKey(solicitudeSequence,
					internalSequence,
					pAbstractSolicitude.getCompany(),
					ApplicationDates.getDefaultExpiryTimestamp());
			Tviewsolicitude viewsolicitude =
					(Tviewsolicitude) Helper.getSession().get(Tviewsolicitude.class, viewsolicitudeKey);

			if (viewsolicitude == null) {
				throw new TorravioException(SOL012, ERROR, new Object[] { solicitudeSequence });
			}

			RecordUtil recordUtil = new RecordUtil(viewsolicitude);
			solicitudeFormTable = new Table("TSOLICITUDVISTA", "tsolicitudvista1");
			solicitudeFormTable.addRecord(recordUtil.getRecord());
		}
		// generateFields must follow getFields because it reads the record that getFields selects.
		getFields(pAbstractSolicitude, solicitudeFormTable);
		generateFields();
	}

	/**
	 * Metodo que permite obtener la vista de la solicitud
	 * 
	 * @param solicitudeFormTable
	 * @throws Exception
	 */
	private void getFields(AbstractSolicitude pAbstractSolicitude, Table solicitudeFormTable) throws Exception {
		// For example, with internalSequence 2 and records whose SECUENCIA is 1, 2 and empty, the
		// second and third are completed, and the third ends up as the view record.
		for (Record recordFormulario: solicitudeFormTable.getRecords()) {
			Integer sequence = (Integer) BeanManager.convertObject(recordFormulario.findFieldByName(SECUENCIA).getValue(),
					Integer.class);
			if (sequence == null) {
				sequence = this.internalSequence;
			}
			if (sequence.compareTo(this.internalSequence) == 0) {
				this.viewsolicitudeRecord = recordFormulario;
				generateViewSolicitude(pAbstractSolicitude, recordFormulario);
			}
		}
	}

	/**
	 * Reads PLAZO and ESAHORRO as Integers; when a field is missing or empty, the previous value
	 * of term or esAhorro is left untouched.
	 */
	private void generateFields() {
		if (viewsolicitudeRecord != null) {
			if (viewsolicitudeRecord.findFieldByName("PLAZO") != null
					&& viewsolicitudeRecord.findFieldByName("PLAZO").getValue() != null) {
				this.term =
						(Integer) BeanManager.convertObject(
								viewsolicitudeRecord.findFieldByName("PLAZO").getValue(), Integer.class);
			}
			if (viewsolicitudeRecord.findFieldByName("ESAHORRO") != null
					&& viewsolicitudeRecord.findFieldByName("ESAHORRO").getValue() != null) {
				this.esAhorro =
						(Integer) BeanManager.convertObject(
								viewsolicitudeRecord.findFieldByName("ESAHORRO").getValue(), Integer.class);
			}
		}
	}

	/**
	 * Metodo que permite completar los datos de la vista con los del producto
	 * 
	 * @param pRecord
	 * 
	 * @throws Exception
	 */
	private void generateViewSolicitude(AbstractSolicitude pAbstractSolicitude, Record pRecord) throws Exception {
		pAbstractSolicitude.getLog().info("Entra a completeSequences");
		// Product view key built from the solicitude's company, subsystem, product group and
		// product, plus the same default expiry timestamp as the solicitude view key.
		TviewproductKey viewproductkey = new TviewproductKey(pAbstractSolicitude.getCompany(),
                                                         pAbstractSolicitude.getSubsystem(),
                                                         pAbstractSolicitude.getProductGroup(),
                                                         pAbstractSolicitude.getProduct(),
                                                         ApplicationDates.getDefaultExpiryTimestamp());

		Tviewproduct viewproduct = (Tviewproduct) Helper.getSession().get(Tviewproduct.class, viewproductkey);

		// findFieldByNameCreate adds the field when absent, so solicitude number, company and
		// entering user are always set; the product flags below only overwrite fields the record
		// already has.
		pRecord.findFieldByNameCreate("TSOLICITUDVISTA.CSOLICITUD").setValue(pAbstractSolicitude.getSolicitudenumber());
		pRecord.findFieldByNameCreate("TSOLICITUDVISTA.CPERSONA_COMPANIA").setValue(pAbstractSolicitude.getCompany());
        fillCutFields(pRecord, viewproduct);
		Field fcorder = pRecord.findFieldByName("CORDENUTILIZACIONFONDOS"); 
		if( fcorder !=null ) {
		    pRecord.findFieldByName("CORDENUTILIZACIONFONDOS").setValue(viewproduct.getCordenutilizacionfondos());
		}
		pRecord.findFieldByNameCreate("TSOLICITUDVISTA.CUSUARIO_INGRESO").setValue(pAbstractSolicitude.getRequest()
                .getUser());

		Field accountstatement = pRecord.findFieldByName("ESTADOCUENTA");
		if( accountstatement !=null ) {
		    pRecord.findFieldByName("ESTADOCUENTA").setValue(viewproduct.getEstadocuenta());
		}
		Field overchecks = pRecord.findFieldByName("SOBRECHEQUES"); 
		if( overchecks !=null ) {
		    pRecord.findFieldByName("SOBRECHEQUES").setValue(viewproduct.getSobrecheques());
		}
		Field overdrawcontracted = pRecord.findFieldByName("SOBREGIROCONTRATADO");
		if( overdrawcontracted !=null ) {
		    pRecord.findFieldByName("SOBREGIROCONTRATADO").setValue(viewproduct.getSobregirocontratado());
		}
		Field overdrawocassional = pRecord.findFieldByName("SOBREGIROOCASIONAL");
		if( overdrawocassional !=null ) {
		    pRecord.findFieldByName("SOBREGIROOCASIONAL").setValue(viewproduct.getSobregiroocasional());
		}
		// A calculation base already in the record is kept; only an empty one is filled from the
		// product and written back, so the field and calculationBase agree.
		calculationBase = (String) pRecord.findFieldByNameCreate("CBASECALCULO").getValue();
		if (calculationBase == null) {
			calculationBase = viewproduct.getCbasecalculo_activa();
			(pRecord.findFieldByNameCreate("CBASECALCULO")).setValue(calculationBase);
		}

		this.viewsolicitudeRecord = pRecord;
    }

    /**
     * Copies capitalize-at-cut, cut frequency and cut day from the product, each only when the
     * record already carries that field.
     */
    private void fillCutFields(Record pRecord, Tviewproduct viewproduct) {
        Field capitalizecut = pRecord.findFieldByName("CAPITALIZAENCORTE");
        if ( capitalizecut !=null ) {
            pRecord.findFieldByName("CAPITALIZAENCORTE").setValue(viewproduct.getCapitalizaencorte());
        }
        Field fcutfrequency = pRecord.findFieldByName("CFRECUENCIA_CORTE");
        if ( fcutfrequency !=null ) {
            pRecord.findFieldByName("CFRECUENCIA_CORTE").setValue(viewproduct.getCfrecuencia_corte());
        }
        Field fcutday = pRecord.findFieldByName("DIACORTE");
        if ( fcutday !=null ) {
            pRecord.findFieldByName("DIACORTE").setValue(viewproduct.getDiacorte());
        }
    }
	
	/**
	 * Clears the solicitude's category list, then rebuilds it from the request's
	 * TSOLICITUDCATEGORIASTASAS table or, if absent, from the stored categories; throws SOL012
	 * when neither the number nor any stored category is available.
	 */
	public void generateRateCategories(AbstractSolicitude pAbstractSolicitude)
	throws Exception{  
		FinancialHelper financialHelper=FinancialHelper.getInstance();

		// Resetting the list keeps a repeated call from adding the same categories twice.
		pAbstractSolicitude.setTCategoryRateSolicitude(new ArrayList<Tcategoryratesolicitude>());
		
		Table rateCategoriesTable =pAbstractSolicitude.getRequest().findTableByName("TSOLICITUDCATEGORIASTASAS");
		if (rateCategoriesTable == null) {			

			if (solicitudeSequence == null) {
				throw new TorravioException(SOL012, ERROR, new Object[] { solicitudeSequence });
			}
	
			List<Tcategoryratesolicitude> listCategoryratesolicitude =SolicitudeHelper.getInstance().
				getCategoryRatesSolicitude(pAbstractSolicitude.getCompany(),solicitudeSequence,this.internalSequence);

			// No stored categories is reported with the same error as a missing solicitude.
			if (listCategoryratesolicitude == null || listCategoryratesolicitude.isEmpty()) {
				throw new TorravioException(SOL012, ERROR, new Object[] { solicitudeSequence });
			}
	
			rateCategoriesTable = new Table("TSOLICITUDCATEGORIASTASAS", "tsolicitudcategoriastasas1");
			for(Tcategoryratesolicitude categoryratesolicitude:listCategoryratesolicitude){
				RecordUtil recordUtil = new RecordUtil(categoryratesolicitude);
				rateCategoriesTable.addRecord(recordUtil.getRecord());
			}
		}
		generateRateCategories(pAbstractSolicitude, rateCategoriesTable, financialHelper);
	}
	
	private void generateRateCategories(AbstractSolicitude pAbstractSolicitude, Table rateCategoriesTable,
			FinancialHelper financialHelper) throws Exception {
		for (Record rateCategoriesRecord : rateCategoriesTable.getRecords()) {
			// An empty SECUENCIA is filled with this instance's sequence, so the bean built below
			// carries it.
			if (rateCategoriesRecord.findFieldByName(SECUENCIA).getValue() == null) {
				rateCategoriesRecord.findFieldByName(SECUENCIA).setValue(internalSequence);
			}
			Integer sequence =
					(Integer) BeanManager.convertObject(rateCategoriesRecord.findFieldByName(SECUENCIA).getValue(),
							Integer.class);
			if (sequence == null) {
				sequence = internalSequence;
			}
			if (sequence.compareTo(internalSequence) == 0) {
				String category =
						(String) rateCategoriesRecord.findFieldByName("CATEGORIA").getValue();
				String balanceGroup =
						(String) rateCategoriesRecord.findFieldByName("CGRUPOBALANCE").getValue();
				BigDecimal rate =
						(BigDecimal) BeanManager.convertObject(rateCategoriesRecord.findFieldByName("TASA").getValue(),
								BigDecimal.class);
				Tsubsystemcategorygroup tsubsystemcategorygroup =
						FinancialHelper.getInstance().getTsubsystemcategorygroup(category,
								balanceGroup,
								pAbstractSolicitude.getSubsystem(),
								pAbstractSolicitude.getCompany());
				// Only categories of type IP (any letter case) get an effective rate, computed
				// from the nominal rate, term, calculation base and the currency's decimal places.
				// The rate is stored on the view record, not the category record, so with several
				// IP categories the last one wins.
				if(tsubsystemcategorygroup.getTipocategoria().equalsIgnoreCase("IP") ){
					Tcurrencyid tcurrencyId=financialHelper.getTcurrencyid(pAbstractSolicitude.getCurrency());
					CalculationBase pCalculationBase= CalculationBase.getCalculationBase(calculationBase);
					BigDecimal effectiveRate=InstallmentHelper.getInstance().getEffectiveRate(rate,term,
							pCalculationBase,
							tcurrencyId.getNumerodecimales());
					this.viewsolicitudeRecord.findFieldByNameCreate("TSOLICITUDCATEGORIASTASAS.TASAEFECTIVA").setValue(effectiveRate);
				}
				// Currency and solicitude number are set on every matching record before it is
				// mapped, so each bean carries both.
				rateCategoriesRecord.findFieldByNameCreate("CMONEDA").setValue(pAbstractSolicitude.getCurrency());
				rateCategoriesRecord.findFieldByNameCreate("TSOLICITUDCATEGORIASTASAS.CSOLICITUD").setValue(pAbstractSolicitude.getSolicitudenumber());
				// Maps the record's TSOLICITUDCATEGORIASTASAS fields into a
				// Tcategoryratesolicitude bean, which is then added to the list reset at the
				// start.
				RecordUtil record = new RecordUtil(rateCategoriesRecord,"TSOLICITUDCATEGORIASTASAS");
				pAbstractSolicitude.getTCategoryRateSolicitude().add((Tcategoryratesolicitude)record.getBean());
			}		
		}
	}
}
