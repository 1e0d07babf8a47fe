// Stand-in entity of the platform: the accounting date of a company's branch.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TSUCURSALFECHACONTABLE")
public class Taccountingdatebranch implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer cpersona_compania;
    @Id
    private Integer csucursal;
    @Id
    private Timestamp fhasta;
    private Date fcontable;

    public Date getFcontable() {
        return fcontable;
    }
}
