/*
 * Holds one filter option for the message list: a key, a display text, and resource values for the
 * normal and selected icons. All fields are final.
 */
package com.tallanix.sieweb.adapter_model;

public class ModelFiltrosListaIndex {

	private final String keyfiltro;
	private final int icono;
	private final int iconoSelected;
	private final String textfiltro;
	
	public ModelFiltrosListaIndex(String keyfiltro, int icono, int iconoSelected, String textfiltro){
		this.keyfiltro = keyfiltro;
		this.icono = icono;
		this.iconoSelected = iconoSelected;
		this.textfiltro = textfiltro;
	}

	public String getKeyfiltro() {
		return keyfiltro;
	}

	public int getIcono() {
		return icono;
	}

	public int getIconoSelected() {
		return iconoSelected;
	}

	public String getTextfiltro() {
		return textfiltro;
	}
	
	
}
