/*
 * Records a new nostro checkbook for an account and company, and annuls it again on reversal.
 * executeNormal reads the request fields from the Detail and fills in any missing check range from
 * the highest last check already issued. It then rejects a clashing range, saves a row keyed by
 * account, the default expiry timestamp, company and the next checkbook sequence, and hands that
 * sequence back as DOCUMENTO. executeReverse finds the row by the message id stored at delivery,
 * reloads it by account and sequence, and annuls it only from status ENT or SOL. Every query is
 * limited to rows whose fhasta equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, so both paths see
 * the same set of rows.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Taccountcheckbook;
import com.torravio.hb.persistence.acco.view.TaccountcheckbookKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

/**
 * Mantenimiento de Chequeras Nostro
 *               
 * @see Taccountcheckbook
 * */
public class DeliveryNostroCheckBook extends MaintenanceCommand {
	 
	private static final long serialVersionUID = 1L;
	

	/**
	 * Annulled checkbooks are left out, so their numbers can be handed out again when the first
	 * check is defaulted.
	 */
	public static final String HQL_LASTCHECK="SELECT max(ultimocheque)"
			+ "   FROM Taccountcheckbook t"
			+ " WHERE t.pk.ccuenta = :CCUENTA "
			+ "   AND t.pk.cpersona_compania = :CPERSONA_COMPANIA "
			+ "   AND t.cestatuschequera <> 'ANU' "
			+ "   AND t.pk.fhasta = :FHASTA ";

	public static final String HQL_VALIDATE="SELECT count(*) "
			+ " FROM Taccountcheckbook t"
			+ " WHERE t.pk.ccuenta = :CCUENTA "
			+ " AND t.pk.cpersona_compania = :CPERSONA_COMPANIA "
			+ " AND t.cestatuschequera <> 'ANU'"
			+ " AND (:initCheck between "
			+ " t.primercheque AND t.ultimocheque OR :lastCheck between "
			+ " t.primercheque AND t.ultimocheque OR t.primercheque between "
			+ " :initCheck AND :lastCheck)"
			+ " AND t.pk.fhasta = :FHASTA ";
	
	/**
	 * Unlike the other account queries, this one also counts annulled rows, so an annulled
	 * checkbook's sequence is not taken again.
	 */
	public static final String HQL_SEQUENCECHECKBOOK="SELECT max(pk.schequera)"
			+ "   FROM Taccountcheckbook t "
			+ " WHERE t.pk.ccuenta = :CCUENTA "
			+ "   AND t.pk.cpersona_compania = :CPERSONA_COMPANIA "
			+ "   AND t.pk.fhasta = :FHASTA ";
	
	/**
	 * Matches on the message id alone, without account or company, and the single result is cast
	 * to one Taccountcheckbook.
	 */
	public static final String HQL_CHECKBOOKREVERSE=" FROM Taccountcheckbook t"
			+ " WHERE t.numeromensaje = :NUMEROMENSAJE "
			+ "  AND t.pk.fhasta = :FHASTA ";
	
	public static final String HQL_ACTUALCHECKBOOKREVERSE=" FROM Taccountcheckbook t "
			+ "WHERE t.pk.schequera = :SCHEQUERA "
			+ "AND t.pk.ccuenta = :CCUENTA "
			+ "AND t.pk.fhasta = :FHASTA ";

	/**
	 * Worked example: PRIMERCHEQUE and ULTIMOCHEQUE are absent, the highest live last check is 150
	 * and CCANTIDAD is 50, so the range becomes 151..200. With no prior rows the range becomes
	 * 1..50.
	 */
	public Detail executeNormal(Detail detail) throws Exception {
		Integer company = detail.getCompany();
		String ccuenta=detail.findFieldByName("CCUENTA").getStringValue();
		String cmodelo=detail.findFieldByName("CMODELO").getStringValue();
		String ctipo=detail.findFieldByName("CTIPO").getStringValue();
		Integer nuevaSucursal=detail.findFieldByName("NUEVASUCURSAL").getIntegerValue();
		Integer nuevaOficina=detail.findFieldByName("NUEVAOFICINA").getIntegerValue();
		Integer cantidad=detail.findFieldByName("CCANTIDAD").getIntegerValue();
		String talonario=detail.findFieldByName("TALONARIO").getStringValue();
		// Only these two fields are optional; when absent they stay null and are defaulted below,
		// while the other fields are read without a null check.
		Integer primerCheque=detail.findFieldByName("PRIMERCHEQUE")!=null ? detail.findFieldByName("PRIMERCHEQUE").getIntegerValue() : null;
		Integer ultimoCheque=detail.findFieldByName("ULTIMOCHEQUE")!=null ? detail.findFieldByName("ULTIMOCHEQUE").getIntegerValue() : null;
		Timestamp fhasta=ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
		Integer checkNumber = null;
		Integer lastCheckNumber = null;
		Integer maxCheckNumber = getMaxCheckNumber(ccuenta, company, fhasta);
		Integer sequenceCheckBook = getSequenceCheckBook(ccuenta, company, fhasta);
		// A given PRIMERCHEQUE wins over the computed max + 1 even if it is lower.
		checkNumber = primerCheque == null ? maxCheckNumber + 1 : primerCheque;
		// CCANTIDAD is used only when ULTIMOCHEQUE is missing, e.g. a first check of 300 with a
		// quantity of 25 gives a last check of 324.
		lastCheckNumber = ultimoCheque == null ? checkNumber + cantidad - 1 : ultimoCheque;
		// The overlap check runs on the resolved range, after defaulting. A range clashes when
		// either of its ends falls inside, or it encloses, a non-annulled checkbook of the same
		// account and company.
		Long value = validateChecks(ccuenta, company, fhasta, checkNumber, lastCheckNumber);
		// The value is the count of clashing checkbooks, so any count above zero aborts the call
		// before anything is saved.
		if(value.intValue() > 0) {
			throw new TorravioException("DVI388","RANGO DE CHEQUES YA EXISTE");
		}
		Taccountcheckbook accountcheckbook=new Taccountcheckbook();
		TaccountcheckbookKey accountcheckbookKey=new TaccountcheckbookKey(ccuenta, fhasta, company, sequenceCheckBook);
		accountcheckbook.setPk(accountcheckbookKey);
		accountcheckbook.setCmodelochequera(cmodelo);
		accountcheckbook.setTalon(talonario);
		accountcheckbook.setCtipochequera(ctipo);
		accountcheckbook.setPrimercheque(checkNumber);
		accountcheckbook.setUltimocheque(lastCheckNumber);
		// Every new checkbook starts as ENT, one of the two statuses executeReverse can annul.
		accountcheckbook.setCestatuschequera("ENT");
		accountcheckbook.setCsucursal(detail.getOriginBranch());
		accountcheckbook.setCoficina(detail.getOriginOffice());
		accountcheckbook.setCsucursal_retiro(nuevaSucursal);
		accountcheckbook.setCoficina_retiro(nuevaOficina);
		accountcheckbook.setCcanal(detail.getChannel());
		accountcheckbook.setCusuario(detail.getUser().toString());
		// The message id is stored so that executeReverse can later find this row through
		// HQL_CHECKBOOKREVERSE.
		accountcheckbook.setNumeromensaje(detail.getMessageId());
		Helper.save(accountcheckbook);
		// The checkbook sequence is handed back to the caller in DOCUMENTO, a field created if the
		// Detail lacks it.
		detail.findFieldByNameCreate("DOCUMENTO").setValue(sequenceCheckBook);
		return detail;
	}

	/**
	 * Returns 0 when max() yields null, such as when no live checkbook exists, so the first
	 * defaulted check is 1.
	 */
	public Integer getMaxCheckNumber(String ccuenta, Integer company, Timestamp fhasta) throws Exception {
		Integer maxCheckNumber = 0;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DeliveryNostroCheckBook.HQL_LASTCHECK);
		utilHB.setString("CCUENTA", ccuenta);
		utilHB.setInteger("CPERSONA_COMPANIA", company);
		utilHB.setTimestamp("FHASTA", fhasta);
		Object object = utilHB.getObject();
		if(object != null) {
			maxCheckNumber = (Integer)object;
		}
		return maxCheckNumber;
	}
	
	/**
	 * Example: with an existing range 101..150, a request for 140..160 counts 1 because 140 falls
	 * inside it, and so does 90..200 because 101 lies within the request.
	 */
	public Long validateChecks(String ccuenta, Integer company, Timestamp fhasta, 
			Integer initCheck, Integer lastCheck) throws Exception {
		UtilHB utilHB = new UtilHB(DeliveryNostroCheckBook.HQL_VALIDATE);
		utilHB.setString("CCUENTA", ccuenta);
		utilHB.setInteger("CPERSONA_COMPANIA", company);
		utilHB.setTimestamp("FHASTA", fhasta);
		utilHB.setInteger("initCheck", initCheck);
		utilHB.setInteger("lastCheck", lastCheck);
		return (Long)utilHB.getObject();
	}
	
	/**
	 * Starts at 1 when max() yields null; otherwise it is the highest sequence plus one, e.g. 3
	 * gives 4.
	 */
	public Integer getSequenceCheckBook(String ccuenta, Integer company, Timestamp fhasta) throws Exception {
		Integer sequenceCheckBook = 1;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DeliveryNostroCheckBook.HQL_SEQUENCECHECKBOOK);
		utilHB.setString("CCUENTA", ccuenta);
		utilHB.setInteger("CPERSONA_COMPANIA", company);
		utilHB.setTimestamp("FHASTA", fhasta);
		Object object = utilHB.getObject();
		if(object != null) {
			sequenceCheckBook = 1 + (Integer)object;
		}
		return sequenceCheckBook;
	}

	/**
	 * The checkbook to undo is identified by the reversed message id, not by fields of the
	 * request.
	 */
	public Detail executeReverse(Detail detail) throws Exception {
		String messageidreverse=detail.getMessageidreverse();
		Timestamp fhasta=ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
		Taccountcheckbook accountcheckbook= getCheckBook(messageidreverse, fhasta);
		if(accountcheckbook==null)
			throw new TorravioException("DVI090","CHEQUERA NO ENCONTRADA");
		else{
			// The row is reloaded by account and sequence only, without the company, to read its
			// current status.
			Taccountcheckbook checkbook=getActualCheckBook(accountcheckbook.getPk().getCcuenta(),accountcheckbook.getPk().getSchequera(),fhasta);
			if(checkbook==null)
				throw new TorravioException("DVI094","NO EXISTE LA CHEQUERA VIGENTE.");
			else if(checkbook.getCestatuschequera().compareTo("ENT")==0||checkbook.getCestatuschequera().compareTo("SOL")==0){
				// The checkbook executeNormal delivered (ENT) is annulled. Once annulled, the range no
				// longer counts in the overlap and last-check queries.
				checkbook.setCestatuschequera("ANU");
				Helper.update(checkbook);
			}
			else if(checkbook.getCestatuschequera().compareTo("ANU")==0)
				throw new TorravioException("DVI092","LA CHEQUERA YA FUE ANULADA.");
			else
				throw new TorravioException("DVI093","ESTATUS DE LA CHEQUERA INEXISTENTE.");
		}
		// On success the Detail is returned unchanged.
		return detail;
	}

	public Taccountcheckbook getCheckBook(String messageidreverse, Timestamp fhasta) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DeliveryNostroCheckBook.HQL_CHECKBOOKREVERSE);
		utilHB.setString("NUMEROMENSAJE", messageidreverse);
		utilHB.setTimestamp("FHASTA", fhasta);
		return (Taccountcheckbook)utilHB.getObject();
	}
	

	/**
	 * Returns the single matching row cast to Taccountcheckbook, or null when the lookup finds
	 * none, which executeReverse reports as DVI094.
	 */
	public Taccountcheckbook getActualCheckBook(String ccuenta,Integer schequera, Timestamp fhasta) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DeliveryNostroCheckBook.HQL_ACTUALCHECKBOOKREVERSE);
		utilHB.setInteger("SCHEQUERA", schequera);
		utilHB.setString("CCUENTA", ccuenta);
		utilHB.setTimestamp("FHASTA", fhasta);
		return (Taccountcheckbook)utilHB.getObject();
	}

}
