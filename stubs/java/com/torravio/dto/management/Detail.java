// Stand-in for the platform's request and response message: a header, loose fields and tables.
package com.torravio.dto.management;

import com.torravio.common.BeanManager;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Detail extends GeneralRequest {

    private static final long serialVersionUID = 1L;

    /** The loose fields, kept as one record. */
    private final Record fields = new Record();
    private final List<Table> tables = new ArrayList<Table>();
    private String responseCode;
    private String responseMessage;
    private BatchRequest batchrequest;

    public Detail() {
        setReverse("0");
    }

    /** Reads a detail back from the XML that toXml writes. */
    public Detail(XMLParser pXml) throws Exception {
        this();
        Element root = pXml.getDocument().getDocumentElement();
        for (String name : HEADER) {
            if (root.hasAttribute(name)) {
                setHeader(name, root.getAttribute(name));
            }
        }
        for (Element child : children(root)) {
            if ("FIELD".equals(child.getTagName())) {
                fields.addField(readField(child));
            } else if ("TABLE".equals(child.getTagName())) {
                tables.add(readTable(child));
            } else if ("RESPONSE".equals(child.getTagName())) {
                setResponse(child.getAttribute("code"), child.getAttribute("message"));
            }
        }
    }

    /** Reads a detail from the XML that toXml writes. */
    public static Detail valueOf(String pXml) throws Exception {
        return new Detail(new XMLParser(pXml));
    }

    /** A deep copy of the detail: header, fields, tables, records and response. */
    public Detail cloneMe() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(this);
        }
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
            return (Detail) in.readObject();
        }
    }

    /** The same deep copy as cloneMe, as the platform's detail is cloneable. */
    @Override
    public Object clone() {
        try {
            return cloneMe();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Element> children(Element pParent) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = pParent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static Object readValue(Element pElement) throws Exception {
        if ("true".equals(pElement.getAttribute("null"))) {
            return null;
        }
        String type = pElement.getAttribute("type");
        String text = pElement.getTextContent();
        return type.isEmpty() ? text : BeanManager.convertObject(text, Class.forName(type));
    }

    /** A field; its previous value is the attribute old when the request changes it, else the value itself. */
    private static Field readField(Element pElement) throws Exception {
        Field field = new Field(pElement.getAttribute("name"), readValue(pElement));
        Class<?> type = field.getValue() == null ? String.class : field.getValue().getClass();
        field.setOldValue(pElement.hasAttribute("old") ? BeanManager.convertObject(pElement.getAttribute("old"), type) : field.getValue());
        return field;
    }

    private static Table readTable(Element pElement) throws Exception {
        Table table = new Table(pElement.getAttribute("name"), pElement.getAttribute("alias"));
        if (pElement.hasAttribute("page")) {
            table.setPageNumber(Integer.valueOf(pElement.getAttribute("page")));
        }
        if (pElement.hasAttribute("records")) {
            table.setRequestedRecords(Integer.valueOf(pElement.getAttribute("records")));
        }
        table.setReadonly("1".equals(pElement.getAttribute("readonly")));
        for (Element child : children(pElement)) {
            if ("CRITERION".equals(child.getTagName())) {
                Criterion criterion = new Criterion(child.getAttribute("name"), readValue(child));
                if (child.hasAttribute("condition")) {
                    criterion.setCondition(child.getAttribute("condition"));
                }
                table.addCriterion(criterion);
            } else if ("RECORD".equals(child.getTagName())) {
                Record record = new Record();
                if (child.hasAttribute("number")) {
                    record.setNumber(Integer.valueOf(child.getAttribute("number")));
                }
                for (Element field : children(child)) {
                    record.addField(readField(field));
                }
                table.addRecord(record);
            }
        }
        return table;
    }

    // ---------------------------------------------------------------- fields and tables

    public List<Field> getFields() {
        return fields.getFields();
    }

    /** Adds the field, replacing one of the same name. */
    public void addField(Field pField) {
        fields.addField(pField);
    }

    public void removeField(String pName) {
        fields.getFields().remove(fields.findFieldByName(pName));
    }

    public Field findFieldByName(String pName) {
        return fields.findFieldByName(pName);
    }

    public Field findFieldByNameCreate(String pName) {
        return fields.findFieldByNameCreate(pName);
    }

    public List<Table> getTables() {
        return tables;
    }

    /** Adds the table, replacing one of the same alias. */
    public void addTable(Table pTable) {
        Table old = findTableByAlias(pTable.getAlias());
        if (old != null) {
            tables.set(tables.indexOf(old), pTable);
        } else {
            tables.add(pTable);
        }
    }

    /** Adds the table at that place among the detail's tables (at the end when there are fewer). */
    public void addTable(Table pTable, int pIndex) {
        tables.add(Math.min(pIndex, tables.size()), pTable);
    }

    public Table findTableByName(String pName) {
        for (Table table : tables) {
            if (table.getName().equalsIgnoreCase(pName)) {
                return table;
            }
        }
        return null;
    }

    public Table findTableByAlias(String pAlias) {
        for (Table table : tables) {
            if (table.getAlias().equalsIgnoreCase(pAlias)) {
                return table;
            }
        }
        return null;
    }

    /** Drops every table of the request. */
    public void removeTables() {
        tables.clear();
    }

    /** Removes the tables of that name or alias. */
    public void removeTable(String pName) {
        tables.removeIf(t -> t.getName().equalsIgnoreCase(pName) || t.getAlias().equalsIgnoreCase(pName));
    }

    /** Copies the whole request into the given detail: its header, loose fields and a copy of each table. */
    public void copy(Detail pDetail) throws Exception {
        copyToDetail(pDetail);
        for (Table table : cloneMe().getTables()) {
            pDetail.addTable(table);
        }
    }

    /** Copies the header and the loose fields into the given detail. */
    public void copyToDetail(Detail pDetail) {
        copyHeaderTo(pDetail);
        for (Field field : fields.getFields()) {
            Field copy = new Field(field.getName(), field.getValue());
            copy.setOldValue(field.getOldValue());
            copy.setDatatype(field.getDatatype());
            pDetail.addField(copy);
        }
    }

    /** The batch request of an end-of-day step that runs on this detail, else null. */
    public BatchRequest getBatchrequest() {
        return batchrequest;
    }

    public void setBatchrequest(BatchRequest pBatchrequest) {
        this.batchrequest = pBatchrequest;
    }

    /**
     * The posting of this request: one item for each record of its table FINANCIERO, with the
     * fields CODIGO (item code), CUENTA, SUBCUENTA, VALOR, MONEDA, COMPANIA (the request's
     * company by default) and _CONC (concept); its document is the field DOCUMENTO.
     */
    public FinancialRequest toFinancialRequest() {
        FinancialRequest request = new FinancialRequest(this);
        request.setBatch(batchrequest != null);
        if (findFieldByName("DOCUMENTO") != null) {
            request.setDocument(BeanManager.convertObject(findFieldByName("DOCUMENTO").getValue(), String.class));
        }
        Table table = findTableByName("FINANCIERO");
        if (table != null) {
            for (Record record : table.getRecords()) {
                ItemRequest item = new ItemRequest((Integer) value(record, "CODIGO", Integer.class),
                        record.findFieldByName("COMPANIA") == null ? getCompany() : (Integer) value(record, "COMPANIA", Integer.class),
                        (String) value(record, "CUENTA", String.class),
                        record.findFieldByName("SUBCUENTA") == null ? 0 : (Integer) value(record, "SUBCUENTA", Integer.class),
                        (java.math.BigDecimal) value(record, "VALOR", java.math.BigDecimal.class),
                        (String) value(record, "MONEDA", String.class));
                item.setConcept((String) value(record, "_CONC", String.class));
                request.addItem(item);
            }
        }
        return request;
    }

    private static Object value(Record pRecord, String pField, Class<?> pClass) {
        Field field = pRecord.findFieldByName(pField);
        return field == null ? null : BeanManager.convertObject(field.getValue(), pClass);
    }

    // ---------------------------------------------------------------- response and XML

    /** Sets the response, or clears it with null. */
    public void setResponse(GeneralResponse pResponse) {
        setResponse(pResponse == null ? null : pResponse.getCode(), pResponse == null ? null : pResponse.getUserMessage());
    }

    public void setResponse(String pCode, String pMessage) {
        this.responseCode = pCode;
        this.responseMessage = pMessage;
    }

    public String toXml() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("DETAIL");
        doc.appendChild(root);
        for (Map.Entry<String, String> entry : getHeader().entrySet()) {
            root.setAttribute(entry.getKey(), entry.getValue());
        }
        for (Field field : fields.getFields()) {
            root.appendChild(writeValue(doc, "FIELD", field.getName(), field.getValue()));
        }
        for (Table table : tables) {
            Element t = doc.createElement("TABLE");
            t.setAttribute("name", table.getName());
            t.setAttribute("alias", table.getAlias());
            t.setAttribute("page", String.valueOf(table.getPageNumber()));
            t.setAttribute("records", String.valueOf(table.getRequestedRecords()));
            t.setAttribute("more", String.valueOf(table.getHasMorePages()));
            if (table.isReadonly()) {
                t.setAttribute("readonly", "1");
            }
            for (Criterion criterion : table.getCriteria()) {
                Element c = writeValue(doc, "CRITERION", criterion.getName(), criterion.getValue());
                c.setAttribute("condition", criterion.getCondition());
                t.appendChild(c);
            }
            for (Record record : table.getRecords()) {
                Element r = doc.createElement("RECORD");
                if (record.getNumber() != null) {
                    r.setAttribute("number", record.getNumber().toString());
                }
                for (Field field : record.getFields()) {
                    r.appendChild(writeValue(doc, "FIELD", field.getName(), field.getValue()));
                }
                t.appendChild(r);
            }
            root.appendChild(t);
        }
        if (responseCode != null) {
            Element r = doc.createElement("RESPONSE");
            r.setAttribute("code", responseCode);
            r.setAttribute("message", responseMessage == null ? "" : responseMessage);
            root.appendChild(r);
        }
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /** The XML with the response code and message, as written when a request fails. */
    public String toErrorXml() throws Exception {
        return toXml();
    }

    private static Element writeValue(Document pDoc, String pTag, String pName, Object pValue) {
        Element e = pDoc.createElement(pTag);
        e.setAttribute("name", pName);
        if (pValue == null) {
            e.setAttribute("null", "true");
        } else {
            if (!(pValue instanceof String)) {
                e.setAttribute("type", pValue.getClass().getName());
            }
            e.setTextContent(BeanManager.convertObject(pValue, String.class).toString());
        }
        return e;
    }
}
