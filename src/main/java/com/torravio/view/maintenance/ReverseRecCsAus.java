package com.torravio.view.maintenance;

/**
 * The reversal of ChangeChecksCSAus: the same as ReverseRecCs.
 */
public class ReverseRecCsAus extends ReverseRecCs
{
}
