package com.torravio.view.batch.process.acco.cut;

/**
 * Capitalizes the provisioned interest of a savings account of the Jep products, as the other
 * savings accounts do.
 */
public class CapitalizeAccountSavingsJep extends CapitalizeAccountSavings {
}
