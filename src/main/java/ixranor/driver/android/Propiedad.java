/*
 * Name/value pair of strings with no setters. The empty-string defaults are always overwritten by
 * the constructor, with whatever is passed, null included.
 */
package ixranor.driver.android;

/**
 * Clase Propiedad.
 *
 */
public class Propiedad {

//--------------------------------------------------
// Declaracion de variables
//--------------------------------------------------

	private String nombre = "";
	private String valor = "";
	
//--------------------------------------------------
// Metodos Constructores
//--------------------------------------------------

	public Propiedad(String pNombre, String pValor) {
		nombre = pNombre;
		valor = pValor;
	}

//--------------------------------------------------
// Metodos PUBLICOS
//--------------------------------------------------

	public String getNombre() {
		return nombre;
	}

	public String getValor() {
		return valor;
	}

}
