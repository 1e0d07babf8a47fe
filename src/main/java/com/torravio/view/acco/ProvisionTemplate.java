package com.torravio.view.acco;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceListValueDate;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.ApplicationDates;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.fin.helper.CommandProvisionTemplate;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.rules.helper.RuleHelper;
import com.torravio.view.acco.provision.ProvisionRate;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Provision calculator for view accounts. Each provision item whose category rule 701 allows gets
 * its interest, adjustment, daily rate and one value-date record per contributing range.
 */
public class ProvisionTemplate extends CommandProvisionTemplate {

    /**
     * Rule 700 returns the rate under key TASA; rule 701 returns up to two categories under
     * CATEGORIA_1 and CATEGORIA_2.
     */
    private static final int interestRule = 700; // Tasa de interes

    private static final int categoriesRule = 701; // Categorias de movimiento

    private ViewAccount viewAccount;

    private AccountBalances accountbalances;

    private String activecalculationbase;//activa

    private String pasivecalculationbase;//pasiva

    private Tprocessdateaccount tprocessdateaccount;

    private static final Logger LOG = TorravioLogger.getLogger();

    /**
     * Transaction data is captured once here; the accounting date and processing dates read later
     * all come from this object.
     */
    public ProvisionTemplate() throws Exception {
        super();
        this.transactionData = TransactionHelper.getTransactionData();
        this.financialhelper = FinancialHelper.getInstance();
    }

	/**
	 * @param pTransaction
	 *            transaccion con las definiciones de provision
	 * @param pTaccount
	 *            cuenta
	 * @param pTbalance
	 *            saldo
	 * @param pValuedate
	 *            fecha valor
	 * @param pProvisionaNormal
	 *            indica si se provisiona en forma normal
	 * @return lista de objetos de provicion, o null si la cuenta no paga intereses
	 * @throws Exception
	 */
    public List<ProvisionItem> calculate(Transaction pTransaction, Taccount pTaccount, Tbalance pTbalance,
            Date pValuedate, boolean pProvisionaNormal) throws Exception {
        /*
         * datos que toma...cuenta
         */
        this.taccount = pTaccount;

        // Account, view, process dates, bases and balances are kept in fields, so each calculate
        // call overwrites the previous call's state.
        this.viewAccount = new ViewAccount(this.taccount);

        this.tprocessdateaccount = this.transactionData.getTprocessdateaccount(this.taccount.getPk()
                .getCcuenta(), this.taccount.getPk().getCpersona_compania());

        // A cash balance of a product that does not pay interest returns null, not an empty list.
        if (!verifyPayIntrest(pTbalance.getPk().getCategoria()))
        	return null;
        // Items whose category is not among these are left untouched but still appear in the
        // returned list.
        List<String> categories = getCategories(pTbalance.getPk().getCategoria());
        // This needs viewAccount and taccount set first, and throws DVI047 or DVI046 when a
        // required base is missing.
        fillCalculationBase();
        this.accountbalances = new AccountBalances(this.taccount, pValuedate);

        /*
         * Se recupera definiciones salvadas para cada item llenando la provision
         * del objeto
         */
        List<ProvisionItem> lProvisionitems = pTransaction
                .getProvisionItemsdefinition(pTbalance.getCestatuscuenta());

        /* por cada definicion de provicion se calcula los items de provision */
        for (ProvisionItem item : lProvisionitems) {
            /*
             * si el item de provision es de provision es evaluado
             */
            if (!categories.contains(item.getTitemdefinition().getCategoria()))
                continue;
            this.provision(item, pTbalance, pTbalance.getPk().getCategoria(), pTbalance.getPk()
                    .getCgrupobalance(), pValuedate, pProvisionaNormal);
        }
        // This holds every item of the definition for the balance's account status, including
        // those skipped above.
        return lProvisionitems;
    }

    private void provision(ProvisionItem pProvisionItem, Tbalance pTbalance, String pCategory,
            String pBalancegroup, Date pValuedate, boolean pProvisionaNormal) throws Exception {

        /* variable que almacena la tasa aplicada */
        BigDecimal rate = null;
        /*
         * Calcula la provisin y setea las variables globales dailyrate, interest
         * y adjustment
         */

        if (!this.calculateProvision(pProvisionItem, pTbalance, this.transactionData.getAccountingdate(), 0,
                pProvisionaNormal))
            return;

        /* Se recupera las bases de calculos de la cuenta */

        String calculationbase = this.activecalculationbase;
        // Non-cash categories use the active base and the cut date; cash uses the passive base and
        // the capitalization date.
        Date payDate = this.tprocessdateaccount.getFcorte();
        if (pCategory.compareTo(BalanceTypes.CASH.getCategory()) == 0) {
            calculationbase = this.pasivecalculationbase;
            payDate = this.tprocessdateaccount.getFcapitalizacion();
        }

        BalanceData balanceData = TransactionBalance.getBalanceData();
        BalanceListValueDate<Tvaluedatebalance> tvaluedatebalances = (BalanceListValueDate<Tvaluedatebalance>) balanceData
                .getValueDateBalance(this.taccount.getPk().getCpersona_compania(), this.taccount.getPk()
                        .getCcuenta(), pValuedate);

        List<Tvaluedatebalance> tbalances = tvaluedatebalances.getBalances(pCategory, pBalancegroup, 0);

        /* variable que almacena el interes sin considerar le capitalizacion */
        BigDecimal interest = Constant.BD_ZERO;

        /*
         * variable que almacena el interes a considerar, si se capitaliza se
         * sumarn todos los ajustes del saldo del dia en que se ha realizado la
         * provision
         */
        BigDecimal adjustment = Constant.BD_ZERO;

        /* Recorre cada uno de los saldos provisionados en fvaloresrango */
        Date datefrom = pValuedate;
        for (Tvaluedatebalance tvaluedatebalance : tbalances) {
            // Ranges ending before the value date contribute nothing.
            if (tvaluedatebalance.getPk().getFvalorhasta().compareTo(pValuedate) < 0) {
                continue;
            }
            // A range starting after the value date moves the start of the day count to its own
            // start date.
            if (tvaluedatebalance.getFvalordesde().compareTo(pValuedate) > 0) {
                datefrom = tvaluedatebalance.getFvalordesde();
            }
            // An open range, one ending on the default expiry date, is cut at the processing or
            // accounting date.
            Dates dateto = this.getDateto(tvaluedatebalance);

            /* se obtiene el monto sobre la cual se va a aplicar la tasa */
            BigDecimal amount = Constant.BD_ZERO;
            // For cash, the base provision balance replaces the range balance. It is taken from
            // the range start when the range begins after the request's FECHACONTABLE, and
            // otherwise at payDate.
            if (pCategory.compareTo(BalanceTypes.CASH.getCategory()) == 0) {
                Date dateValue = RequestData.getDetail().findFieldByNameCreate("FECHACONTABLE").getRealDateValue();
                // Fecha contable hasta
                Date dateValuetO = RequestData.getDetail().findFieldByNameCreate("FECHACONTABLEHASTA")
                        .getRealDateValue();
                if (dateValuetO == null) {
                    dateValuetO = ApplicationDates.DEFAULT_EXPIRY_DATE;
                }

                if (dateValue != null && tvaluedatebalance.getFvalordesde().compareTo(dateValue) > 0) {
                    amount = this.accountbalances.getBaseProvisionBalanceValue(tvaluedatebalance.getFvalordesde(), pCategory);
                }
                else {
                	amount = this.accountbalances.getBaseProvisionBalance(payDate, pCategory);
                }
            } else {
                amount = tvaluedatebalance.getSaldomonedacuenta();
            }

            // Obtener interes capitalizado
            BigDecimal capitalizeamount = Constant.BD_ZERO;
            // parmetro nominal rate
            Tbalance tbalanceinteres = getTbalanceInterest(pProvisionItem, pTbalance);
            // Without nominal rate, accrued interest is added to the amount. A range with zero
            // amount and no interest balance is skipped and yields no record. With nominal rate,
            // capitalizeamount stays zero.
            if (!FinancialParameters.getConfig().getBoolean("nominalrate")) {
                if (tbalanceinteres != null) {
                    capitalizeamount = getCapitalizeAmount(tbalanceinteres);
                } else if (amount.compareTo(Constant.BD_ZERO) == 0) {
                    continue;
                }
            }
            try {
                // The rule sees amount plus capitalized interest, so any amount tiers apply to the
                // grown balance.
                rate = this.getTasa(pProvisionItem, amount.add(capitalizeamount), pCategory);
            } catch (Exception ex) {
                throw ex;
            }
            interest = super.calculateInterest(amount.add(capitalizeamount), rate,
                    calculationbase, payDate);

            // The base is set before subtracting, so the day count follows the account's
            // calculation base.
            dateto.setBase(CalculationBase.getCalculationBase(calculationbase));

            // Equal dates give 0 days; otherwise the last day is included. If substract yields 4
            // from the 1st to the 5th, days becomes 5.
            int days = 0;
            // si las fechas no son iguales
            if (datefrom.compareTo(dateto.getDate()) != 0) {
                days = dateto.substract(new Dates(datefrom));
                days++; // suma el ltimo da
            }
            // Without nominal rate, the adjustment comes from BalanceHelper.capitalizedInterest
            // and is left as is when the daily rate is zero. With nominal rate, interest times
            // days is accumulated over the ranges: 2.50 over 4 days adds 10.00.
            if (!FinancialParameters.getConfig().getBoolean("nominalrate")) {
                if (super.dailyRate.compareTo(Constant.BD_ZERO) != 0) {
                    adjustment = BalanceHelper.capitalizedInterest(super.dailyRate, days, interest);
                }
            } else {
                adjustment = adjustment.add(interest.multiply(new BigDecimal(days)));
            }

            // The next range's day count starts where this one ends.
            datefrom = tvaluedatebalance.getPk().getFvalorhasta();

            // The clone leaves the source range unchanged. The copy is moved to the item's
            // category and group, carries a zero balance and records rate, amount and capitalized
            // interest.
            Tvaluedatebalance tvaluedatebalprov = (Tvaluedatebalance) tvaluedatebalance.cloneMe();
            tvaluedatebalprov.getPk().setCategoria(pProvisionItem.getTitemdefinition().getCategoria());
            tvaluedatebalprov.getPk().setCgrupobalance(
                    pProvisionItem.getTitemdefinition().getCgrupobalance());
            tvaluedatebalprov.setProvisiondia(interest);
            tvaluedatebalprov.setTasaaplicada(rate);
            tvaluedatebalprov.setTasadia(super.dailyRate);
            tvaluedatebalprov.setMontoparaprovision(amount);
            tvaluedatebalprov.setProvisionayer(capitalizeamount);
            tvaluedatebalprov.setSaldomonedacuenta(Constant.BD_ZERO);
            tvaluedatebalprov.setPrincipal("1");
            BigDecimal provDia = Constant.BD_ZERO;
            if (tbalanceinteres != null) {
                if (tbalanceinteres.getProvisiondia().compareTo(Constant.BD_ZERO) != 0) {
                    provDia = tbalanceinteres.getProvisiondia();
                }
            }
            // A record is added only when the interest, the adjustment or the interest balance's
            // daily provision is non-zero.
            if (!(interest.compareTo(Constant.BD_ZERO) == 0) || !(adjustment.compareTo(Constant.BD_ZERO) == 0)
                    || !(provDia.compareTo(Constant.BD_ZERO) == 0)) {
                pProvisionItem.addTvaluedatebalance(tvaluedatebalprov);
            }
            	
        }
        // Interest and daily rate are those of the last range processed; with no range processed,
        // interest and adjustment stay zero.
        pProvisionItem.setInterest(interest);
        pProvisionItem.setAdjustment(adjustment);
        pProvisionItem.setDailyRate(super.dailyRate);


    }

    /**
     * Obtiene la tasa de un tipo de saldo a un saldo especifico de la cuenta
     * 
     * @return BigDecimal tasa a aplicar
     * @throws Exception
     */
    private BigDecimal getTasa(ProvisionItem pProvisionItem, BigDecimal pAmount, String pCategory)
            throws Exception {

        // The rule is keyed by company, balance and interest category, branch, office, product
        // group, product, currency and amount.
        Map<String, Object> conditions = new HashMap<String, Object>();
        Map<String, Object> result = null;
        BigDecimal rate = null;

        /* locacin de la cuenta */
        conditions.put("COMPANIA", this.taccount.getPk().getCpersona_compania());

        /* tipo de saldo */
        conditions.put("TIPO_SALDO", pCategory);

        /* categoria de intereres */
        conditions.put("TIPO_INTERES", pProvisionItem.getTitemdefinition().getCategoria());

        /* informacin de la cuenta */
        conditions.put("SUCURSAL", this.taccount.getCsucursal());
        conditions.put("OFICINA", this.taccount.getCoficina());
        conditions.put("GRUPO_PRODUCTO", this.taccount.getCgrupoproducto());
        conditions.put("PRODUCTO", this.taccount.getCproducto());
        conditions.put("MONEDA", this.taccount.getCmoneda());

        /* monto teniendo en cuenta su capitalizacion */
        conditions.put("MONTO", pAmount);

        result = RuleHelper.getInstance().executeRule(ProvisionTemplate.interestRule, conditions);

        // The rule result must contain TASA; its text form is parsed, and a result without it
        // fails here.
        rate = new BigDecimal(result.get("TASA").toString());
        return rate;
    }

    /**
     * Obtiene tipo de movimiento de una definicin de tipo de saldo
     * 
     * @return List categorias de movimiento definidas
     * @throws Exception
     */
    private List<String> getCategories(String pCategory) throws Exception {
        Map<String, Object> conditions = new HashMap<String, Object>();
        Map<String, Object> result = null;

        /* locacion de la cuenta */
        conditions.put("COMPANIA", this.taccount.getPk().getCpersona_compania());

        /* tipo de saldo del registro que se ha tomado inicialmente */
        conditions.put("TIPO_SALDO", pCategory);

        /* informacin de la cuenta */
        conditions.put("GRUPO_PRODUCTO", this.taccount.getCgrupoproducto());
        conditions.put("PRODUCTO", this.taccount.getCproducto());

        result = RuleHelper.getInstance().executeRule(ProvisionTemplate.categoriesRule, conditions);

        ArrayList<String> results = new ArrayList<String>();

        // String.valueOf turns a missing key into the text "null", hence the comparison. Both keys
        // missing gives an empty list, so no item is provisioned.
        String category = String.valueOf(result.get("CATEGORIA_1"));
        String categoryAux = String.valueOf(result.get("CATEGORIA_2"));
        if ("null".compareTo(category) != 0)
            results.add(category);

        if ("null".compareTo(categoryAux) != 0)
            results.add(categoryAux);

        return results;
    }

    /**
     * The rate command class is loaded by name from the category detail. An unknown class or one
     * not implementing ProvisionRate raises DVI000; other instantiation errors propagate.
     */
    @SuppressWarnings("unused")
    private BigDecimal getTasaPorComando(Tcategorydetail categorydetail, BigDecimal pAmount)
            throws Exception {
        BigDecimal rate = null;
        ProvisionRate prate = null;

        try {
            prate = (ProvisionRate) Class.forName(categorydetail.getComando_calculo()).newInstance();
        } catch (ClassNotFoundException e) {
            throw new TorravioException("DVI000", "COMANDO NO DEFINIDO: {0}", new Object[] { categorydetail
                    .getComando_calculo() });
        } catch (ClassCastException e) {
            throw new TorravioException("DVI000", "COMANDO {0} A EJECUTAR NO IMPLEMENTA {1}", e,
                    new Object[] { categorydetail.getComando_calculo(), "ProvisionRate" });
        }
        rate = prate.getRateToApply(this.taccount, pAmount, categorydetail.getPk().getCategoria(),
                categorydetail.getPk().getCgrupobalance());
        return rate;
    }

    /**
     * Obtiene el TBalance de interes acumulado
     * 
     * @return Tbalance saldo de interes
     * @throws Exception
     */
    private Tbalance getTbalanceInterest(ProvisionItem pProvisionItem, Tbalance pTbalance)
            throws Exception {
        Tbalance tbalanceinteres;
        // The interest balance for the item's category and group is looked up in the same branch,
        // office and currency as the provisioned balance; the result is null when absent.
        tbalanceinteres = (Tbalance) this.accountbalances.getTbalances().getBalanceByCategory(
                pProvisionItem.getTitemdefinition().getCategoria(),
                pProvisionItem.getTitemdefinition().getCgrupobalance(), 0, 0,
                pTbalance.getPk().getCsucursal(), pTbalance.getPk().getCoficina(),
                pTbalance.getPk().getCmoneda_cuenta());
        return tbalanceinteres;
    }

    /**
     * Obtiene la fecha que maneja el saldo del valor dia
     * 
     * @return Dates fecha de fin del saldo de valor
     * @throws Exception
     */
    private Dates getDateto(Tvaluedatebalance tvaluedatebalance) throws Exception {
        Dates dateto = null;
        if (tvaluedatebalance.getPk().getFvalorhasta().compareTo(FormatDates.getDefaultExpiryDate()) == 0) {
            // Without a financial transaction, the accounting date closes the range.
            if (this.transactionData.getFinancialTransaction() == null) {
                dateto = new Dates(this.transactionData.getAccountingdate());
            } else {
                dateto = new Dates(this.transactionData.getFinancialTransaction().getFinancialRequest()
                        .getProcessdate());
            }
        } else {
            dateto = new Dates(tvaluedatebalance.getPk().getFvalorhasta());
        }
        return dateto;
    }

    /**
     * Otiene el monto de capitalizacion a aplicar
     * 
     * @return BigDecimal monto de capitalizacion a aplicar
     * @throws Exception
     */
    private BigDecimal getCapitalizeAmount(Tbalance tbalanceinteres) throws Exception {
        // Without a financial transaction, the accounting date serves as the processing date. When
        // the interest balance starts on the processing date, the amount is balance plus interest
        // adjustment (if any) minus discharged provision: 100 + 2 - 30 = 72.
        BigDecimal capitalizeamount = BigDecimal.ZERO;
        Date processdate = this.transactionData.getFinancialTransaction() == null ? this.transactionData
                .getAccountingdate() : this.transactionData.getFinancialTransaction().getFinancialRequest()
                .getProcessdate();
        if (tbalanceinteres.getFdesde().compareTo(processdate) == 0) {
            if (tbalanceinteres.getAjusteinteres() != null) {
                capitalizeamount = tbalanceinteres.getSaldomonedacuenta().add(
                        tbalanceinteres.getAjusteinteres());
            } else {
                capitalizeamount = tbalanceinteres.getSaldomonedacuenta();
            }
            capitalizeamount = capitalizeamount.subtract(tbalanceinteres.getMontodescargaprovision());
        } else {
            // Otherwise the provision balance as of the processing date is used.
            capitalizeamount = BalanceHelper.getProvisionBalance(tbalanceinteres, processdate, false);
        }
        return capitalizeamount;
    }

    /**
     * Verica que la cuenta paga intereses
     * 
     * @return boolean true si la cuenta paga intereses
     * @throws Exception
     */
    private boolean verifyPayIntrest(String pCategory) throws Exception {

        // Only cash is checked; other categories always count as paying interest. A null flag
        // counts as paying; any value other than "1" does not.
        if (pCategory.compareTo(BalanceTypes.CASH.getCategory()) == 0) {
            Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(
                    this.taccount.getPk().getCpersona_compania(), this.taccount.getCsubsistema(),
                    this.taccount.getCgrupoproducto(), this.taccount.getCproducto());
            if (tvp.getPagainteres() != null)
                if (tvp.getPagainteres().compareTo("1") != 0) {
                    LOG.debug("No paga intereses  la cuenta " + this.taccount.getPk().getCcuenta());
                    return false;
                }
        }
        return true;
    }

    /**
     * llena las bases de calculo de la cuenta
     * 
     * @throws Exception
     */
    private void fillCalculationBase() throws Exception {
        /* Se recupera las bases de calculos de la cuenta */
        this.activecalculationbase = this.viewAccount.getTviewAccount().getCbasecalculoactiva();
        this.pasivecalculationbase = this.viewAccount.getTviewAccount().getCbasecalculopasiva();

        // The product is consulted only when one of the account bases is missing. An active base
        // is always required. A passive base is taken from the product only when it pays interest
        // ("1" or no flag), and otherwise may remain null.
        if (this.activecalculationbase == null || this.pasivecalculationbase == null) {

            Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(
                    this.taccount.getPk().getCpersona_compania(), this.taccount.getCsubsistema(),
                    this.taccount.getCgrupoproducto(), this.taccount.getCproducto());

            if (this.activecalculationbase == null) {
                this.activecalculationbase = tvp.getCbasecalculo_activa();
                if (this.activecalculationbase == null) {
                    throw new TorravioException("DVI047", "BASE DE CALCULO ACTIVA NO DEFINIDA PARA LA CUENTA {0} ",
                            new Object[] { this.taccount.getPk().getCcuenta() });
                }
            }
            if (tvp.getPagainteres() == null || tvp.getPagainteres().compareTo("1") == 0) {
                    if (this.pasivecalculationbase == null) {
                        this.pasivecalculationbase = tvp.getCbasecalculo_pasiva();
                        if (this.pasivecalculationbase == null) {
                            throw new TorravioException("DVI046", "BASE DE CALCULO PASIVA NO DEFINIDA PARA LA CUENTA {0} ",
                                    new Object[] { this.taccount.getPk().getCcuenta() });
                        }
                    }
                }
        }

    }

}
