/*
 * A plain mutable holder for one list row with no validation and no derived values. Every field
 * starts at Java's default (null, 0 or false) and changes only through its own setter. Whoever
 * fills a row sets only the fields its source has, so a reader sees null, 0 or false for the rest
 * rather than an error. Getters return exactly what was last set, and nothing is trimmed or
 * converted.
 */
package com.tallanix.sieweb.adapter_model;

/**
 * One row of the index feed (CargarDataIndexWebService) and of the agenda's task list
 * (TareasPorMes). Agenda rows leave id, tiporecurso, codenv, icono, leido, adjunto and
 * idEliminarMsj unset.
 */
public class ModelListaIndex {

	/**
	 * Kept apart from idEliminarMsj; the class never copies one into the other.
	 */
	private String id;
	private String tiporecurso;
	private String asunto;
	private String mensajede;
	/**
	 * fecha and fechaf stay the raw strings that were set; nothing here parses them or checks
	 * their format or order.
	 */
	private String fecha;
	/**
	 * Stays 0 when never set, as on agenda rows, so a reader can't tell an explicit 0 from a
	 * missing value.
	 */
	private int icono;
	/**
	 * leido and adjunto default to false, so a row that never sets them reads as unread and
	 * without attachment.
	 */
	private boolean leido;
	private boolean adjunto;
	private String nemodes;
	private String cursonom;
	private String grupodes;
	private String detalle;
	/**
	 * Held as given; nothing checks that it points anywhere or agrees with adjunto.
	 */
	private String rutaadjunto;
	private String fechaf;
	private String profesor;
	private String codenv;
	private String tipotarea;
	/**
	 * Like the other String fields, this stays null on rows that don't set it, so callers that
	 * print it need their own null check.
	 */
	private String alumno;
	private String idEliminarMsj;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTiporecurso() {
		return tiporecurso;
	}
	public void setTiporecurso(String tiporecurso) {
		this.tiporecurso = tiporecurso;
	}
	public String getAsunto() {
		return asunto;
	}
	public void setAsunto(String asunto) {
		this.asunto = asunto;
	}
	public String getMensajede() {
		return mensajede;
	}
	public void setMensajede(String mensajede) {
		this.mensajede = mensajede;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public int getIcono() {
		return icono;
	}
	public void setIcono(int icono) {
		this.icono = icono;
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
	public String getNemodes() {
		return nemodes;
	}
	public void setNemodes(String nemodes) {
		this.nemodes = nemodes;
	}
	public String getCursonom() {
		return cursonom;
	}
	public void setCursonom(String cursonom) {
		this.cursonom = cursonom;
	}
	public String getGrupodes() {
		return grupodes;
	}
	public void setGrupodes(String grupodes) {
		this.grupodes = grupodes;
	}
	public String getDetalle() {
		return detalle;
	}
	public void setDetalle(String detalle) {
		this.detalle = detalle;
	}
	public String getRutaadjunto() {
		return rutaadjunto;
	}
	public void setRutaadjunto(String rutaadjunto) {
		this.rutaadjunto = rutaadjunto;
	}
	public String getFechaf() {
		return fechaf;
	}
	public void setFechaf(String fechaf) {
		this.fechaf = fechaf;
	}
	public String getProfesor() {
		return profesor;
	}
	public void setProfesor(String profesor) {
		this.profesor = profesor;
	}
	public String getCodenv() {
		return codenv;
	}
	public void setCodenv(String codenv) {
		this.codenv = codenv;
	}
	public String getTipotarea() {
		return tipotarea;
	}
	public void setTipotarea(String tipotarea) {
		this.tipotarea = tipotarea;
	}
	public String getAlumno() {
		return alumno;
	}
	public void setAlumno(String alumno) {
		this.alumno = alumno;
	}
	public String getIdEliminarMsj() {
		return idEliminarMsj;
	}
	public void setIdEliminarMsj(String idEliminarMsj) {
		this.idEliminarMsj = idEliminarMsj;
	}
}
