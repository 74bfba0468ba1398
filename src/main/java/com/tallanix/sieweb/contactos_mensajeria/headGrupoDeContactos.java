package com.tallanix.sieweb.contactos_mensajeria;

/*
 * se clase indixara que el modeloContacto es un head
 * (cabese o separador de modeloContacto de tipo contacto}
 *
 */
class headGrupoDeContactos implements ModelContactosMensajeria{
	/**
	 * Group title, used both in the sticky list header and as the descriptive text sent with a
	 * selected contact.
	 */
	private final String tituloGrupoDeContactos;
	public headGrupoDeContactos(String tituloGrupoDeContactos) {
		this.tituloGrupoDeContactos=tituloGrupoDeContactos;
	}

	public String getTituloGrupoDeContactos() {
		return this.tituloGrupoDeContactos;
	}

	@Override
	public boolean esCabecera() {
		return true;
	}
}
