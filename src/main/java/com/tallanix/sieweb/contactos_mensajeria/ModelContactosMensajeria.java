/*
 * Row type for the contacts list; esCabecera separates group headers from contacts.
 */
package com.tallanix.sieweb.contactos_mensajeria;

public interface ModelContactosMensajeria {
  public boolean esCabecera();
}
