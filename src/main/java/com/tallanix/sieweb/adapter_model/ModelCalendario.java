/*
 * Holds one calendar day as day, month index and year numbers, plus a color string; the
 * constructor sets these values and the class has only getters, so an instance never changes.
 */
package com.tallanix.sieweb.adapter_model;

public class ModelCalendario {

	private int dia;
	private int indicemes;
	private int ano;
	private String color;
	
	// Constructor
	public ModelCalendario(int dia, int indicemes, int ano, String color){
		this.dia = dia;
		this.indicemes = indicemes;
		this.ano = ano;
		this.color = color;
	}

	// Getters
	public int getDia() {
		return dia;
	}
	public int getIndicemes() {
		return indicemes;
	}
	public int getAno() {
		return ano;
	}
	public String getColor() {
		return color;
	}
	
	
}
