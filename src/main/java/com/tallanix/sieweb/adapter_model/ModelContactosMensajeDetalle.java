/*
 * Holds the contact details shown for a message: the user name, the user type description, a date
 * string, the recipients string and an icon resource value. None of them changes after
 * construction.
 */
package com.tallanix.sieweb.adapter_model;

public class ModelContactosMensajeDetalle {

	private String usunom;
	private String destipousuario;
	private int icono;
	private String fecha;
	private String paraConCopia;
	
	/**
	 * The parameter order differs from the field order: fecha comes before paraConCopia, and icono
	 * comes last.
	 */
	public ModelContactosMensajeDetalle(String usunom, String destipousuario, String fecha, String paraConCopia, int icono){
		this.usunom = usunom;
		this.destipousuario = destipousuario;
		this.icono = icono;
		this.fecha = fecha;
		this.paraConCopia = paraConCopia;
	}

	public String getUsunom() {
		return usunom;
	}

	public String getDestipousuario() {
		return destipousuario;
	}

	public int getIcono() {
		return icono;
	}

	public String getFecha() {
		return fecha;
	}

	public String getParaConCopia() {
		return paraConCopia;
	}
	
	
	
}
