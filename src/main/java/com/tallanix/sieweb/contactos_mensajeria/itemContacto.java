/*
 * Contact row in the picker list, with a fixed id, name and cargo plus a mutable checked flag. The
 * same instance sits in both the full and the filtered lists, so a selection survives searching.
 */
package com.tallanix.sieweb.contactos_mensajeria;

/**
 * clase que indixara que el modeloContacto es de tipo contacto
 */
class itemContacto implements ModelContactosMensajeria{
	public final String idcontacto;
	public final String nombrecontacto;
	public final String cargo;

	public boolean checked;

	public itemContacto(String idcontacto,String nombrecontacto,String cargo,boolean checked) {
		this.idcontacto=idcontacto;
		this.nombrecontacto=nombrecontacto;
		this.cargo=cargo;
		this.checked=checked;
	}

	@Override
	public boolean esCabecera() {
		return false;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
