package com.tallanix.sieweb.adapter_model;

/**
 * Configuration row. Only subTitulo and cheked can change after construction; id, titulo, tipo and
 * icono stay fixed.
 */
public class ModelConfiguraciones {

	private int id;
	private String titulo;
	private String subTitulo;
	private int tipo;
	private int icono;
	private boolean cheked;
	
	// Constructor
	public ModelConfiguraciones(int id, String titulo, String subTitulo, int tipo, int icono, boolean cheked) {	
		this.id = id;		
		this.titulo = titulo;
		this.subTitulo = subTitulo;
		this.tipo = tipo;
		this.icono = icono;
		this.cheked = cheked;				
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
	public boolean isCheked() {
		return cheked;
	}
	public void setCheked(boolean cheked) {
		this.cheked = cheked;
	}

	
	
	
}
