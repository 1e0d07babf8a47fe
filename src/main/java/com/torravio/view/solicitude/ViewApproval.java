/*
 * Turns an approved view-account solicitude into account rows. process reads the stored solicitude
 * and the request form, then builds the account from solicitude values and product settings and
 * saves it. It next writes the account-id and subaccount-id rows, followed by draft conditions,
 * insurance, signers, solidarity and credit-view data. Category rates come last, and only when the
 * form carries ESAHORRO 1. Every row written directly here is keyed by the approval's account
 * number, and solicitude detail is selected through the internalSequence given at construction.
 */
package com.torravio.view.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.TcategoriesratesaccountKey;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.TsubaccountidKey;
import com.torravio.hb.persistence.acco.loan.Tsafeaccount;
import com.torravio.hb.persistence.acco.loan.TsafeaccountKey;
import com.torravio.hb.persistence.acco.view.Tgiroconditionaccount;
import com.torravio.hb.persistence.acco.view.TgiroconditionaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountid;
import com.torravio.hb.persistence.acco.view.TviewaccountidKey;
import com.torravio.hb.persistence.prod.Tproducttermsdefinition;
import com.torravio.hb.persistence.prod.TproducttermsdefinitionKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tturnconditionsolicitude;
import com.torravio.hb.persistence.soli.loan.Tsafesolicitude;
import com.torravio.hb.persistence.soli.view.Tviewsolicitude;
import com.torravio.hb.persistence.soli.view.TviewsolicitudeKey;
import com.torravio.solicitude.common.AbstractApproval;
import com.torravio.solicitude.common.AbstractProductApproval;
import com.torravio.solicitude.common.ApprovalSigners;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ViewApproval extends AbstractProductApproval {

    /**
     * Sequence used to select solicitude detail rows (draft conditions, insurance, category rates)
     * and handed to the signer, solidarity and credit-view steps; it stays null when the
     * no-argument constructor is used.
     */
    private Integer internalSequence;

    public ViewApproval() {
    }

    /**
     * Set from the first TSOLICITUD record with a non-null ESAHORRO, and 1 triggers category-rate
     * generation at the end of process. process never resets it, so a later call on the same
     * instance whose form lacks ESAHORRO keeps the earlier value.
     */
    private Integer esAhorroJunta = 0;

    public ViewApproval(Integer pInternalSequence) {
        internalSequence = pInternalSequence;
    }

    @Override
    public void process(AbstractApproval pAbstractApproval) throws Exception {
        TorravioLogger.getLogger().info("Entra a generateViewAccount");
        // The stored solicitude is found with the approval's own internal sequence, not the
        // internalSequence field, and only in its current version, marked by the default expiry
        // timestamp.
        TviewsolicitudeKey viewsolicitudekey = new TviewsolicitudeKey(pAbstractApproval.getSolicitudeNumber(), pAbstractApproval.getInternalSequence(), pAbstractApproval.getCompany(), ApplicationDates.getDefaultExpiryTimestamp());
        Tviewsolicitude viewsolicitude = (Tviewsolicitude) Helper.getSession().get(Tviewsolicitude.class, viewsolicitudekey);
        Table solicitudeFormTable = pAbstractApproval.getRequest().findTableByName("TSOLICITUD");
        // Only the first record with a value counts; for example, records with ESAHORRO null, then
        // 1, then 0 give 1.
        for (Record recordFormulario : solicitudeFormTable.getRecords()) {
            if (recordFormulario.findFieldByName("ESAHORRO") != null && recordFormulario.findFieldByName("ESAHORRO").getValue() != null ) {
                 esAhorroJunta = (Integer) BeanManager.convertObject(recordFormulario.findFieldByName("ESAHORRO").getValue(), Integer.class);
                break;
            }
        }
        TviewaccountidKey viewaccountidkey = new TviewaccountidKey(pAbstractApproval.getAccountnumber(), pAbstractApproval.getCompany());
        Tviewaccountid viewaccountid = new Tviewaccountid(viewaccountidkey);
        // The account number is registered for the company before the account row itself is built.
        Helper.save(viewaccountid);
        TviewaccountKey viewaccountkey = new TviewaccountKey(pAbstractApproval.getAccountnumber(), ApplicationDates.getDefaultExpiryTimestamp(), pAbstractApproval.getCompany());
        // The new account version starts at the database timestamp and stays open until the
        // default expiry timestamp.
        Tviewaccount viewaccount = new Tviewaccount(viewaccountkey, ApplicationDates.getInstance().getDataBaseTimestamp());
        // These values are copied as they stand, null included, unlike the guarded fields below.
        viewaccount.setCapitalizaencorte(viewsolicitude.getCapitalizaencorte());
        viewaccount.setCfrecuencia_corte(viewsolicitude.getCfrecuencia_corte());
        viewaccount.setCoficina_retencion(viewsolicitude.getCoficina_retencion());
        viewaccount.setCsucursal_retencion(viewsolicitude.getCsucursal_retencion());
        viewaccount.setCordenutilizacionfondos(viewsolicitude.getCordenutilizacionfondos());
        viewaccount.setCtipoestadocuenta(viewsolicitude.getCtipoestadocuenta());
        viewaccount.setCusuario_ingreso(viewsolicitude.getCusuario_ingreso());
        viewaccount.setDiacorte(viewsolicitude.getDiacorte());
        viewaccount.setEstadocuenta(viewsolicitude.getEstadocuenta());
        viewaccount.setPrimernombreenchequera(viewsolicitude.getPrimernombreenchequera());
        viewaccount.setRetenerestadocuenta(viewsolicitude.getRetenerestadocuenta());
        viewaccount.setSegundonombreenchequera(viewsolicitude.getSegundonombreenchequera());
        viewaccount.setSobrecheques(viewsolicitude.getSobrecheques());
        viewaccount.setSobregirocontratado(viewsolicitude.getSobregirocontratado());
        viewaccount.setSobregiroocasional(viewsolicitude.getSobregiroocasional());
        // Initial deposit and maturity date are set only when the solicitude has them; otherwise
        // the account keeps its own values.
        if (viewsolicitude.getDepositoinicial() != null) {
            viewaccount.setDepositoinicial(viewsolicitude.getDepositoinicial());
        }
        if (viewsolicitude.getFvencimiento() != null) {
            viewaccount.setFvencimiento(viewsolicitude.getFvencimiento());
        }
        // The solicitude came from the session, so setting zero here can also be flushed to the
        // solicitude row. The account takes the solicitude's amount, zero when it has none.
        if (viewsolicitude.getDepositoinicialtransferencias() == null) {
            viewsolicitude.setDepositoinicialtransferencias(BigDecimal.ZERO);
        }
        viewaccount.setDepositoinicialtransferencias(viewsolicitude.getDepositoinicialtransferencias());

        // Product settings are read under the solicitude's company and the product coordinates of
        // the approval's account.
        TviewproductKey key = new TviewproductKey(viewsolicitude.getPk().getCpersona_compania(),
                pAbstractApproval.getTaccount().getCsubsistema(),
                pAbstractApproval.getTaccount().getCgrupoproducto(), pAbstractApproval.getTaccount().getCproducto(),
                ApplicationDates.getDefaultExpiryTimestamp());

        // This product must exist, because its fields are read below without a null check.
        Tviewproduct tviewproduct = (Tviewproduct) Helper.getBean(Tviewproduct.class, key);

        // Only products with a savings frequency get capitalization days and a term here; for
        // other products plazo, montocupon and asignaciones are left unset.
        if (tviewproduct.getCfrecuencia_ahorro() != null) {
            viewaccount.setDiasparacapitalizacion(tviewproduct.getDiasparacapitalizacion());

            String ahorroProgramado = pAbstractApproval.getRequest().findFieldByNameCreate("ESAHORRO").getStringValue();

            // ESAHORRO is read here from the request, not from the TSOLICITUD record scanned
            // above. Only the exact text "1" matches, so "01" or " 1" take the else branch.
            if (ahorroProgramado != null && "1".compareTo(ahorroProgramado) == 0) {
                // Programmed savings take the coupon amount, term and number of allocations
                // straight from the request form.
                BigDecimal montoCupon = pAbstractApproval.getRequest().findFieldByNameCreate("MONTOCUPON").getBigDecimalValue();
                Integer plazo = pAbstractApproval.getRequest().findFieldByNameCreate("PLAZO").getIntegerValue();
                Integer asignaciones = pAbstractApproval.getRequest().findFieldByNameCreate("ASIGNACIONES").getIntegerValue();
                viewaccount.setMontocupon(montoCupon);
                viewaccount.setPlazo(plazo);
                viewaccount.setAsignaciones(asignaciones);
            } else {
                // Otherwise the term is taken from the product's term definition stored with the
                // fixed number 1 in its key.
                TproducttermsdefinitionKey tproducttermsdefinitionKey = new TproducttermsdefinitionKey(
                        viewsolicitude.getPk().getCpersona_compania(),
                        pAbstractApproval.getTaccount().getCsubsistema(),
                        pAbstractApproval.getTaccount().getCgrupoproducto(),
                        pAbstractApproval.getTaccount().getCproducto(),
                        1,
                        ApplicationDates.getDefaultExpiryTimestamp());

                Tproducttermsdefinition tproducttermsdefinition = (Tproducttermsdefinition) Helper.getBean(Tproducttermsdefinition.class, tproducttermsdefinitionKey);
                viewaccount.setPlazo(tproducttermsdefinition.getPlazo());
            }
        }


        // This second product lookup is keyed by the approval's company rather than the
        // solicitude's. Because it is null-checked, a missing product only skips the calculation
        // bases.
        TviewproductKey prokey = new TviewproductKey(pAbstractApproval.getCompany(),
                pAbstractApproval.getTaccount().getCsubsistema(),
                pAbstractApproval.getTaccount().getCgrupoproducto(),
                pAbstractApproval.getTaccount().getCproducto(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tviewproduct pro = (Tviewproduct) Helper.getBean(Tviewproduct.class, prokey);
        if (pro != null) {
            // Each calculation base is copied only when the product defines it, so a null never
            // replaces the account's value.
            if (pro.getCbasecalculo_activa() != null) {
                viewaccount.setCbasecalculoactiva(pro.getCbasecalculo_activa());
            }
            if (pro.getCbasecalculo_pasiva() != null) {
                viewaccount.setCbasecalculopasiva(pro.getCbasecalculo_pasiva());
            }
        }

        Helper.saveOrUpdate(viewaccount);
        // One subaccount-id row per account, with the subaccount number fixed by
        // Constant.BD_SUBACCOUNT.
        TsubaccountidKey tsubaccountidKey = new TsubaccountidKey(pAbstractApproval.getAccountnumber(), pAbstractApproval.getCompany(), Constant.BD_SUBACCOUNT);
        Tsubaccountid tsubaccountid = new Tsubaccountid(tsubaccountidKey);
        Helper.saveOrUpdate(tsubaccountid);
        // These steps run only after the account row has been saved. The signer, solidarity and
        // credit-view helpers are built with this object's internalSequence, not the approval's.
        generateDraftConditionAccount(pAbstractApproval);
        generateInsuranceAccount(pAbstractApproval);
        ApprovalSigners signers = new ApprovalSigners(internalSequence);
        signers.generateSignersAccount(pAbstractApproval);
        ApprovalSolidarityAccount solidarityaccount = new ApprovalSolidarityAccount(internalSequence);
        solidarityaccount.generateSolidarityAccount(pAbstractApproval);
        ApprovalCreditViewAccount creditviewaccount = new ApprovalCreditViewAccount(internalSequence);
        creditviewaccount.generateCreditViewAccount(pAbstractApproval);
        
        // Generar tasas por categorias para las juntas no importa el producto ahorro programado o cualquier otro
        // La junta es quien se define es un producto que es junta
        if (esAhorroJunta.intValue() == 1) {
            generateRateCategories(pAbstractApproval);
        }
    }
    
    /**
     * Copies each solicitude category rate into an account rate row. The key combines the account
     * number with the solicitude row's categories, balance groups, company, reference rate and
     * currency, and the row carries base rate, mathematical relation, margin and final rate. An
     * empty list writes nothing.
     */
    private void generateRateCategories(AbstractApproval pAbstractApproval) throws Exception {

        List<Tcategoryratesolicitude> categoryRatesSolicitude = new ArrayList<Tcategoryratesolicitude>();
        categoryRatesSolicitude = SolicitudeHelper.getInstance().getCategoryRatesSolicitude(pAbstractApproval.getCompany(), pAbstractApproval.getSolicitudeNumber(), internalSequence);

        for (Tcategoryratesolicitude obj : categoryRatesSolicitude) 
        {
            TcategoriesratesaccountKey categoriesRatesAccountKey = new TcategoriesratesaccountKey(pAbstractApproval.getAccountnumber(), obj.getPk().getCategoria_capital(),
            		obj.getPk().getCgrupobalance_capital(),obj.getPk().getCategoria(),
            		obj.getPk().getCgrupobalance(),ApplicationDates.getDefaultExpiryTimestamp(),
            		obj.getPk().getCpersona_compania(), obj.getCtasareferencial(), obj.getCmoneda());
            Tcategoriesratesaccount categoriesRatesAccount = new Tcategoriesratesaccount(categoriesRatesAccountKey, 
            				ApplicationDates.getInstance().getDataBaseTimestamp()
            				,obj.getTasabase(),obj.getRelacionmatematica(),obj.getMargen(),obj.getTasa());
            Helper.saveOrUpdate(categoriesRatesAccount);
        }
    }

    /**
     * Copies each draft condition of the solicitude to the account, keyed by its condition code
     * and keeping its special-condition value. A null or empty list writes nothing.
     */
    public void generateDraftConditionAccount(AbstractApproval pAbstractApproval) throws Exception {
        TorravioLogger.getLogger().info("Entra a generateDraftConditionAccount");
        SolicitudeHelper solicitudeHelper = SolicitudeHelper.getInstance();
        List<Tturnconditionsolicitude> draftConditionSolicitude = new ArrayList<Tturnconditionsolicitude>();
        draftConditionSolicitude = solicitudeHelper.getDraftCondition(pAbstractApproval.getCompany(), pAbstractApproval.getSolicitudeNumber(), internalSequence);

        if (draftConditionSolicitude == null) {
            return;
        }

        for (Tturnconditionsolicitude draft : draftConditionSolicitude) {
            TgiroconditionaccountKey giroconditionaccountkey = new TgiroconditionaccountKey(pAbstractApproval.getAccountnumber(), draft.getPk().getCcondiciongiro(), ApplicationDates.getDefaultExpiryTimestamp(), pAbstractApproval.getCompany());
            Tgiroconditionaccount giroconditionaccount = new Tgiroconditionaccount(giroconditionaccountkey, ApplicationDates.getInstance().getDataBaseTimestamp());
            giroconditionaccount.setCondicionespecial(draft.getCondicionespecial());
            Helper.saveOrUpdate(giroconditionaccount);
        }
    }

    /**
     * Creates one insurance row per solicitude insurance, keyed by parameter version, insurance
     * option and insurance type. Its currency comes from the approval's account, not from the
     * solicitude, and a null or empty list writes nothing.
     */
    public void generateInsuranceAccount(AbstractApproval pAbstractApproval) throws Exception {
        TorravioLogger.getLogger().info("Entra a generateInsuranceAccount");

        SolicitudeHelper solicitudeHelper = SolicitudeHelper.getInstance();
        List<Tsafesolicitude> insuranceApplication = new ArrayList<Tsafesolicitude>();
        insuranceApplication = solicitudeHelper.getSafesSolicitude(pAbstractApproval.getCompany(), pAbstractApproval.getSolicitudeNumber(), internalSequence);

        if (insuranceApplication == null) {
            return;
        }

        for (Tsafesolicitude insurance : insuranceApplication) {
            TsafeaccountKey safeaccountKey = new TsafeaccountKey(pAbstractApproval.getAccountnumber(), ApplicationDates.getDefaultExpiryTimestamp(), pAbstractApproval.getCompany(), insurance.getPk().getVersionparametros(), insurance.getPk().getCopcionseguro(), insurance.getPk().getCtiposeguro());
            Tsafeaccount safeaccount = new Tsafeaccount(safeaccountKey, ApplicationDates.getInstance().getDataBaseTimestamp(), pAbstractApproval.getCompany());
            safeaccount.setCmoneda(pAbstractApproval.getTaccount().getCmoneda());
            Helper.saveOrUpdate(safeaccount);
        }
    }
}
