package com.tallanix.sieweb.adapter_model;

/**
 * Side-menu entry. icono and iconoSelected are image resource ids passed to setImageResource. Only
 * checked can change, set by AdapterMenuLateral.cambiaEstadoChecked.
 */
public class ModelMenuLateral {

	private final int idMenu;			// id del menu
	private final boolean isSubItem;		// si es subitem o no
	private final int idMenuPadre;		// id del menu padre cuando es subitem. Cuando es un menu no es relevante.
	private final String titulo;
	private final int icono;
	private final int iconoSelected;
	private boolean checked;	// cuando se presiona sobre el cambia booleano
	
	
	public ModelMenuLateral(int idMenu, boolean isSubItem, int idMenuPadre, String titulo, int icono, int iconoSelected, boolean checked){
		this.idMenu = idMenu;
		this.isSubItem = isSubItem;
		this.idMenuPadre = idMenuPadre;
		this.titulo = titulo;
		this.icono = icono;
		this.iconoSelected = iconoSelected;
		this.checked = checked;
	}

	
	public int getIdMenu() {
		return idMenu;
	}


	public boolean isSubItem() {
		return isSubItem;
	}

	public int getIdMenuPadre() {
		return idMenuPadre;
	}

	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	public String getTitulo() {
		return titulo;
	}


	public int getIcono() {
		return icono;
	}


	public int getIconoSelected() {
		return iconoSelected;
	}
	
	
}
