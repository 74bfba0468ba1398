/*
 * Holds one row of the message list, built by CargaDataMensajesWebService from each element of the
 * service's "data" array. Only leido, adjunto and checked have setters; every other field stays as
 * the constructor set it.
 */
package com.tallanix.sieweb.adapter_model;

public class ModelListaIndexMensajes {

	private String id;
	private String asunto;
	private String mensajede;
	private String mensajepara;
	private String codenv;
	private String fecha;
	private boolean leido;
	private boolean adjunto;
	private String tipo;
	/**
	 * For inbox rows ("b") this is the sender's name; for sent rows ("e") it is the recipient's,
	 * with the contacts label appended when the recipient is numeric.
	 */
	private String subTituloListView;
	/**
	 * Built as id, idetiq and tipo joined by '-' and ended by '$'; id "15", idetiq "3", tipo "b"
	 * give "15-3-b$".
	 */
	private String idEliminarMsj;
	/**
	 * Drawable resource id picked from tipo: the inbox icon for "b" and the sent icon for "e".
	 */
	private int iconoMensaje;
	private boolean checked;
	
	/**
	 * The parameter order differs from the field order: subTituloListView comes third and codenv
	 * comes before mensajede. CargaDataMensajesWebService passes its values in this order.
	 */
	public ModelListaIndexMensajes(String id, String asunto, String subTituloListView, String codenv, String mensajede, String mensajepara, String fecha, boolean leido, boolean adjunto, String tipo, boolean checked, String idEliminarMsj, int iconoMensaje){
		this.id = id;
		this.asunto = asunto;
		this.subTituloListView = subTituloListView;
		this.codenv = codenv;
		this.mensajede = mensajede;
		this.mensajepara = mensajepara;
		this.fecha = fecha;
		this.leido = leido;
		this.adjunto = adjunto;
		this.tipo = tipo;
		this.checked = checked;
		this.idEliminarMsj = idEliminarMsj;
		this.iconoMensaje = iconoMensaje;
	}

	
	public String getId() {
		return id;
	}
	public String getAsunto() {
		return asunto;
	}
	public String getMensajede() {
		return mensajede;
	}
	public String getMensajepara() {
		return mensajepara;
	}
	public String getCodenv() {
		return codenv;
	}
	public String getFecha() {
		return fecha;
	}
	public String getTipo() {
		return tipo;
	}

	public String getSubTituloListView() {
		return subTituloListView;
	}

	public String getIdEliminarMsj() {
		return idEliminarMsj;
	}

	public int getIconoMensaje() {
		return iconoMensaje;
	}

	public boolean isLeido() {
		return leido;
	}
	public void setLeido(boolean leido) {
		this.leido = leido;
	}
	public boolean isAdjunto() {
		return adjunto;
	}
	public void setAdjunto(boolean adjunto) {
		this.adjunto = adjunto;
	}	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	

	
	
	
	
}
