/*
 * Contract for a position source: conectar starts it, getPosition returns the latest position or
 * null, getEstado reports one of the three states, and dUltComunic holds when data last arrived.
 */
package ixranor.driver.android.position.source;

import java.util.Date;

import ixranor.driver.android.position.PositionExt;

/**
 * Una fuente de posiciones GPS. Estados: "SIN CONEXION", "INICIALIZANDO" y "CONECTADO".
 */
public interface IPositionExtSource {

	PositionExt getPosition(int timeout);

	PositionExt getPosition();

	String getEstado();

	Date getdUltComunic();

	void setdUltComunic(Date dUltComunic);

	void conectar();

	void desconectar();
}
