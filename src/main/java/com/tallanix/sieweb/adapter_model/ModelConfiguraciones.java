/*
 * Holds one configuration entry: an id, a title, a subtitle, a type value, an icon resource value
 * and a checked flag. The constructor sets all of them, and getters read them back.
 */
package com.tallanix.sieweb.adapter_model;

/**
 * Configuration row. Only subTitulo and checked can change after construction; id, titulo, tipo and
 * icono stay fixed.
 */
public class ModelConfiguraciones {

	private int id;
	private String titulo;
	private String subTitulo;
	private int tipo;
	private int icono;
	private boolean checked;
	
	// Constructor
	public ModelConfiguraciones(int id, String titulo, String subTitulo, int tipo, int icono, boolean checked) {	
		this.id = id;		
		this.titulo = titulo;
		this.subTitulo = subTitulo;
		this.tipo = tipo;
		this.icono = icono;
		this.checked = checked;				
	}	
	public void setSubTitulo(String subTitulo) {
		this.subTitulo = subTitulo;
	}
	public int getId() {
		return id;
	}
	public String getTitulo() {
		return titulo;
	}
	public String getSubTitulo() {
		return subTitulo;
	}
	public int getTipo() {
		return tipo;
	}
	public int getIcono() {
		return icono;
	}
	public boolean isChecked() {
		return checked;
	}
	/**
	 * Changes the object in place, so any adapter list that holds it sees the new state on its
	 * next redraw.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	
	
	
}
