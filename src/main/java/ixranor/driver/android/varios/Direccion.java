/*
 * Holds one address as mutable fields: a street, two cross streets, a number, a point of interest,
 * a one-character type, a note and integer coordinates, each with a plain getter and setter that
 * store values without checks.
 */
package ixranor.driver.android.varios;

public class Direccion {

private String Calle;	
private String Esquina1;
private String Esquina2;
/**
 * Coordinates are stored as int with no scaling here, and read as 0 until set.
 */
private int Latitud;
private int Longitud;
private String Nro;
private String PuntoInteres;
private char Tipo;
private String Observacion;

public String getCalle() {
	return Calle;
}
public void setCalle(String calle) {
	Calle = calle;
}
public String getEsquina1() {
	return Esquina1;
}
public void setEsquina1(String esquina1) {
	Esquina1 = esquina1;
}
public String getEsquina2() {
	return Esquina2;
}
public void setEsquina2(String esquina2) {
	Esquina2 = esquina2;
}
public int getLatitud() {
	return Latitud;
}
public void setLatitud(int latitud) {
	Latitud = latitud;
}
public int getLongitud() {
	return Longitud;
}
public void setLongitud(int longitud) {
	Longitud = longitud;
}
public String getNro() {
	return Nro;
}
public void setNro(String nro) {
	Nro = nro;
}
public String getPuntoInteres() {
	return PuntoInteres;
}
public void setPuntoInteres(String puntoInteres) {
	PuntoInteres = puntoInteres;
}
public char getTipo() {
	return Tipo;
}
public void setTipo(char tipo) {
	Tipo = tipo;
}
public String getObservacion() {
	return Observacion;
}
public void setObservacion(String observacion) {
	Observacion = observacion;
}


}
