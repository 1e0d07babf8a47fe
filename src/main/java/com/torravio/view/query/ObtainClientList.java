/*
 * Lists clients from the person table with the description of their identification type,
 * restricted to persons that appear in the movement accumulation table, and pages the result into
 * the TPERSONA table of the request. The query text is an instance field that consultaInf extends
 * in a fixed order: verificaCriterios reads five form fields into a list, modificaQuery appends a
 * LIKE clause for each non-empty entry, and modificarQueryOrden may append a sort. Only then is
 * the SQL created and each matching parameter bound. Clause appending and parameter binding test
 * the same list entries, so every placeholder in the text receives a value.
 */
package com.torravio.view.query;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ObtainClientList extends QueryCommand {

    private static final long serialVersionUID = 1L;

    private Table tabla;

    /**
     * Base query that ends inside an open WHERE; modificaQuery appends AND clauses to this field
     * and modificarQueryOrden may append an ORDER BY.
     */
    private String sqlObtainClients =
          " SELECT P.CPERSONA AS Tuc, T.DESCRIPCION AS TipoDoc, "
        + " P.IDENTIFICACION AS NumDoc "
        + " , P.NOMBRELEGAL AS Cliente, P.CUSUARIO_OFICIALPERSONA AS Funcionario "
        + " FROM  TPERSONA P,"
        + "   TTIPOSIDENTIFICACION T "
        + " WHERE P.CTIPOIDENTIFICACION=T.CTIPOIDENTIFICACION "
        + " AND P.FHASTA=timestamp('2999-12-31 00:00:00')"
        + " AND P.CPERSONA IN ( SELECT DISTINCT(CPERSONA) FROM TPERSONAACUMULADOMOVIMIENTOS ) "
        ;

    private void consultaInf(Detail pDetail) throws Exception {
 // añadimos a una lista los criterios necesarios
        String criterioTUC = "";
        String criterioTipoDocumento = "";
        String criterioNumDoc = "";
        String criterioNomCliente = "";
        String criterioFuncionario = "";
        
        
        List<String> listaCriterios = new ArrayList<String>();
        
        // 1.- Verificar cuales Criterios Se Mandaron y guardar en un lista
        this.verificaCriterios(pDetail, listaCriterios);
        // 2.- Modificar Query de acuerdo a criterios elegidos.
        this.modificaQuery(listaCriterios);
        // Runs after modificaQuery so that ORDER BY lands after every appended AND clause; the
        // reverse order would produce invalid SQL.
        this.modificarQueryOrden(pDetail);
        
        // se ligan los parametros con la posicion en la que se encuentran en la lista
        SQLQuery sql = Helper.createSQLQuery(this.sqlObtainClients);
        ScrollableResults rs = null;

        // Enviar Parámetros
        criterioTUC = listaCriterios.get(0);
        // Binds only when modificaQuery added the matching placeholder, because both tests read
        // the same list entry; an empty TUC adds no clause and binds nothing.
        if (criterioTUC.compareToIgnoreCase("") != 0) {
            sql.setString("PCODPERSONA", criterioTUC);
        }
        
        criterioTipoDocumento = listaCriterios.get(1);
        if (criterioTipoDocumento.compareToIgnoreCase("") != 0) {
            sql.setString("PTIPOIDENTIFICACION", criterioTipoDocumento);
        }

        criterioNumDoc = listaCriterios.get(2);
        if (criterioNumDoc.compareToIgnoreCase("") != 0) {
            sql.setString("PNUMIDENTIFICACION", criterioNumDoc);
        }
        
        criterioNomCliente = listaCriterios.get(3);
        if (criterioNomCliente.compareToIgnoreCase("") != 0) {
            // Appends "%" for a prefix match on the upper-cased name: a form value " ana " arrives
            // here as "ANA" and is bound as "ANA%".
            sql.setString("PNOMBRE", criterioNomCliente + "%");
        }
        criterioFuncionario = listaCriterios.get(4);
        if (criterioFuncionario.compareToIgnoreCase("") != 0) {
            // Same prefix match for the officer user code.
            sql.setString("POFICIAL", criterioFuncionario + "%");
        }
        if (this.tabla != null) {
            if (this.tabla.getPageNumber() > 1) {
                sql.setFirstResult(((this.tabla.getPageNumber() - 1) *
                        this.tabla.getRequestedRecords()));
            }
            // One row beyond the page size is requested, for example 11 for 10 records; page 2 of
            // 10 starts at row 10.
            sql.setMaxResults(this.tabla.getRequestedRecords() + 1);
            rs = sql.scroll();
            this.tabla.clearRecords();
            // Five names, one per SELECT column, in the same order as the select list.
            new ScrollToPage(rs, this.tabla,  new String[] {"CPERSONA", "CTIPOIDENTIFICACION",
                    "IDENTIFICACION", "NOMBRELEGAL",
                    "CUSUARIO_OFICIALPERSONA"});
            
        }
    }

    /**
     * Appends a LIKE clause for each non-empty criterion at positions 0 to 4; TUC, document type
     * and document number are bound exactly as entered, so they match partially only if the value
     * itself contains wildcards.
     */
    private void modificaQuery(List<String> listaCriterios) {
        
        String criterioTUC = "";
        String criterioTipoDocumento = "";
        String criterioNumDoc = "";
        String criterioNomCliente = "";
        String criterioFuncionario = "";
        
        criterioTUC = listaCriterios.get(0);
        if (criterioTUC.compareToIgnoreCase("") != 0) {
            this.sqlObtainClients += " AND P.CPERSONA like :PCODPERSONA ";
        }
        criterioTipoDocumento = listaCriterios.get(1);
        if (criterioTipoDocumento.compareToIgnoreCase("") != 0) {
            this.sqlObtainClients += " AND T.CTIPOIDENTIFICACION like :PTIPOIDENTIFICACION ";
        }
        criterioNumDoc= listaCriterios.get(2);
        if (criterioNumDoc.compareToIgnoreCase("") != 0) {
            this.sqlObtainClients += " AND P.IDENTIFICACION like :PNUMIDENTIFICACION ";
        }
        criterioNomCliente= listaCriterios.get(3);
        if (criterioNomCliente.compareToIgnoreCase("") != 0) {
            this.sqlObtainClients += " AND P.NOMBRELEGAL like :PNOMBRE ";
        }
        criterioFuncionario= listaCriterios.get(4);
        if (criterioFuncionario.compareToIgnoreCase("") != 0) {
            this.sqlObtainClients += " AND P.CUSUARIO_OFICIALPERSONA like :POFICIAL ";
        }
    }
    /**
     * Only the value "1" in ordenCliente adds an ascending sort by legal name; null or any other
     * value leaves the rows in the order the database returns them.
     */
    private void modificarQueryOrden(Detail pDetail){
        String ordenCliente="";
        if(pDetail.findFieldByName("ordenCliente").getValue()!=null){
            ordenCliente=pDetail.findFieldByName("ordenCliente").getValue().toString();
        }
        if(ordenCliente.compareTo("1")==0){
            this.sqlObtainClients+=" order by P.NOMBRELEGAL  asc";
        }
    }
    /**
     * Writes each non-null year and month range field, both the from and the to value, back into
     * the same field through setValue.
     */
    private void setearValorFechas(Detail pDetail){
        
        if(pDetail.findFieldByName("F1AhnoDesde").getValue()!=null){
            pDetail.findFieldByName("F1AhnoDesde").setValue(pDetail.findFieldByName("F1AhnoDesde").getValue());
        }
        if(pDetail.findFieldByName("F1AhnoHasta").getValue()!=null){
            pDetail.findFieldByName("F1AhnoHasta").setValue(pDetail.findFieldByName("F1AhnoHasta").getValue());
        }
        if(pDetail.findFieldByName("F1MesDesde").getValue()!=null){
            pDetail.findFieldByName("F1MesDesde").setValue(pDetail.findFieldByName("F1MesDesde").getValue());
        }
        if(pDetail.findFieldByName("F1MesHasta").getValue()!=null){
            pDetail.findFieldByName("F1MesHasta").setValue(pDetail.findFieldByName("F1MesHasta").getValue());
        }
    }
    /**
     * Verifica criterios enviados y los agrega a la lista.
     * @param pDetail
     * @param plistaCriterios
     */
    private void verificaCriterios(Detail pDetail, List<String> plistaCriterios){
        String criterioTUC = "";
        String criterioTipoDocumento = "";
        String criterioNumDoc = "";
        String criterioNomCliente = "";
        String criterioFuncionario = "";
        // Each form field yields one list entry, trimmed, with null mapped to empty; entries are
        // added in the order TUC, document type, document number, client name, officer, which is
        // the indexing consultaInf and modificaQuery rely on.
        if(pDetail.findFieldByName("F2Tuc").getValue()==null){
            criterioTUC="";
        }else{
        criterioTUC=pDetail.findFieldByName("F2Tuc").getValue().toString().trim();
        }
        plistaCriterios.add(criterioTUC);
        
        if(pDetail.findFieldByName("F2tipoDocumento").getValue()==null){
            criterioTipoDocumento="";
        }else{
        criterioTipoDocumento = pDetail.findFieldByName("F2tipoDocumento").getValue().toString().trim();
        }
        plistaCriterios.add(criterioTipoDocumento);
        if(pDetail.findFieldByName("F2NumeroDocumento").getValue()==null){
            criterioNumDoc="";
        }else{
        criterioNumDoc=pDetail.findFieldByName("F2NumeroDocumento").getValue().toString().trim();
        }
        plistaCriterios.add(criterioNumDoc);
        if(pDetail.findFieldByName("F2Cliente").getValue()==null){
            criterioNomCliente="";
        }else{
        // Client name and officer are upper-cased; the other three criteria keep their case.
        criterioNomCliente=pDetail.findFieldByName("F2Cliente").getValue().toString().trim().toUpperCase();
        }
        plistaCriterios.add(criterioNomCliente);
        if(pDetail.findFieldByName("F2Funcionario").getValue()==null){
            criterioFuncionario="";
        }else{
        criterioFuncionario =pDetail.findFieldByName("F2Funcionario").getValue().toString().trim().toUpperCase();
        }
        plistaCriterios.add(criterioFuncionario);
        this.setearValorFechas(pDetail);
    }
    
    /**
     * Selects TPERSONA as the table that consultaInf pages into, then returns the same Detail.
     */
    public Detail execute(Detail detail) throws Exception {
        this.tabla = detail.findTableByName("TPERSONA");
        this.consultaInf(detail);
        return detail;
    }
}
