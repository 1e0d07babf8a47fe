// Stand-in entity of the platform: a reason of a check status by language (read only).
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Table(name = "TMOTIVOSESTATUSCHEQUE")
public class Tcheckstatusmotive implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcheckstatusmotiveKey pk;
    private String descripcion;
}
