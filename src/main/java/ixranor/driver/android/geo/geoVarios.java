/*
 * Converts degrees to and from rounded positions centred on 2^28. One axis is linear in the angle,
 * the other follows the Mercator log formula, and the reverse methods undo them after rounding.
 */
package ixranor.driver.android.geo;

import com.cronos.net.dclausen.microfloat.MicroDouble;

// Conversión entre coordenadas geográficas y píxeles de la proyección Mercator.
public final class geoVarios {

  /**
   * Rounds half up, also for negatives: -2.5 floors to -3, and the 0.5 gap sends it to ceil,
   * giving -2.
   */
  static double round(double x){
      double line;

      line = Math.floor(x);

      if ( x-line >= .5 )
          line = Math.ceil(x);

      return line;
  }

  public static double Latitud_a_X(double Latitud){
      // Factor is 2^28/π, so an input of 90 maps to 2^28 + 2^27 = 402653184.
      int blanco = (1<<28);
      double Pi = 3.1415926535897932384626433832795,
             Grados_a_Pi = Pi/ 180.0,
             Factor = blanco/Pi;

      return round(blanco+Latitud*Grados_a_Pi*Factor);

  }


  public static double Longitud_a_Y(double Longitud){
      int blanco = (1<<28);
      double Pi = 3.1415926535897932384626433832795,
             Grados_a_Pi = Pi/ 180.0,
             Factor = blanco/Pi;

      // MicroDouble works on raw IEEE bit patterns, hence the doubleToLongBits and
      // longBitsToDouble wrappers. The result falls as the argument grows, and 0 maps to 2^28.
      return round(blanco-Double.longBitsToDouble(MicroDouble.log(Double.doubleToLongBits(
          (1+Math.sin(Longitud*Grados_a_Pi))/(1-Math.sin(Longitud*Grados_a_Pi))
          )))*Factor/2);

  }


  public static double X_a_Latitud(double X){
      int blanco = (1<<28);
      double Pi = 3.1415926535897932384626433832795,
             Grados_a_Pi = Pi/ 180.0,
             Factor = blanco/Pi;

      return (round(X)-blanco)/Factor/Grados_a_Pi;

  }


  public static double Y_a_Longitud(double Y){
      int blanco = (1<<28);
      double Pi = 3.1415926535897932384626433832795,
             Factor = blanco/Pi;

      return (Pi/2-2*Double.longBitsToDouble(MicroDouble.atan(MicroDouble.exp(Double.doubleToLongBits((round(Y)-blanco)/Factor)))))/Pi*180.0;

  }
}
