// Stand-in for the platform's provision command driven by rules; it shares the provision command's base.
package com.torravio.fin.helper;

public abstract class CommandProvisionTemplate extends CommandProvision {
}
