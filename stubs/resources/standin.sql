-- The stand-in platform's own table: which commands a maintenance request of a subsystem,
-- transaction and version runs, in order, and the parameter each gets. A seed file fills it.
CREATE TABLE STANDIN_COMMANDS (
    CSUBSISTEMA VARCHAR(2) NOT NULL,
    CTRANSACCION VARCHAR(4) NOT NULL,
    VERSIONTRANSACCION VARCHAR(2) NOT NULL,
    ORDEN INTEGER NOT NULL,
    COMANDO VARCHAR(200) NOT NULL,
    PARAMETRO VARCHAR(200),
    PRIMARY KEY (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN)
);

-- The stand-in rules engine: for a rule, rows of conditions ("NAME=value;...") and the results
-- ("NAME=value;...") of the first row in order whose conditions all hold.
CREATE TABLE STANDIN_RULES (
    REGLA INTEGER NOT NULL,
    ORDEN INTEGER NOT NULL,
    CONDICIONES VARCHAR(1000),
    RESULTADOS VARCHAR(1000),
    PRIMARY KEY (REGLA, ORDEN)
);

-- The stand-in exchange rates: the quotes of a currency in the local currency of the books
-- (financial.properties), buying and selling, for a company and an exchange type. A seed fills it.
CREATE TABLE STANDIN_EXCHANGE_RATES (
    CPERSONA_COMPANIA INTEGER NOT NULL,
    CMONEDA VARCHAR(3) NOT NULL,
    CTIPOCAMBIO VARCHAR(1) NOT NULL,
    COMPRA NUMERIC(19, 7) NOT NULL,
    VENTA NUMERIC(19, 7) NOT NULL,
    PRIMARY KEY (CPERSONA_COMPANIA, CMONEDA, CTIPOCAMBIO)
);

-- The stand-in's serial of account numbers (general.secuence.AccountCode).
CREATE SEQUENCE STANDIN_ACCOUNT_NUMBER;
