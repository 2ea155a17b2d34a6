/*
 * Plain data holder for one trip as kept on the device. Public getters and setters expose its
 * fields without any checks. The one-letter state code in ViaEstLoc drives the two derived
 * accessors, getViaIdVigente and getTextoViaEstLoc.
 */
package ixranor.driver.android;

public class ViajeLocal {

  long ViaId;
  String ViaCli;
  String ViaSol;
  String ViaDirVDsc;
  double ViaDirVLat;
  double ViaDirVLon;
  String ViaDirVObs;
  String ViaObs;
  char ViaViaUOfePermRech;
  char ViaEstLoc; //O: Ofrecido | A: Enviando | R: Rechazado | C: Cancelado | N: Caduco | I: Iniciado | M: Confirmado | F: Finalizado | G: Ignorado

  public String getViaCli() {
    return ViaCli;
  }

  public void setViaCli(String viaCli) {
    this.ViaCli = viaCli;
  }

  public String getViaSol() {
    return ViaSol;
  }

  public void setViaSol(String viaSol) {
    this.ViaSol = viaSol;
  }

  public String getViaDirVDsc() {
    return ViaDirVDsc;
  }

  public void setViaDirVDsc(String viaDirVDsc) {
    this.ViaDirVDsc = viaDirVDsc;
  }

  public double getViaDirVLat() {
    return ViaDirVLat;
  }

  public void setViaDirVLat(double viaDirVLat) {
    this.ViaDirVLat = viaDirVLat;
  }

  public double getViaDirVLon() {
    return ViaDirVLon;
  }

  public void setViaDirVLon(double viaDirVLon) {
    this.ViaDirVLon = viaDirVLon;
  }

  public String getViaDirVObs() {
    return ViaDirVObs;
  }

  public void setViaDirVObs(String viaDirVObs) {
    this.ViaDirVObs = viaDirVObs;
  }

  public long getViaIdVigente(){

    if ( ViaEstLoc=='O' || ViaEstLoc=='A' || ViaEstLoc=='I' || ViaEstLoc=='M' )
      return ViaId;
    else
      return 0;

  }

  public long getViaId() {
    return ViaId;
  }

  public void setViaId(long viaId) {
    this.ViaId = viaId;
  }

  public String getViaObs() {
    return ViaObs;
  }

  public void setViaObs(String viaObs) {
    this.ViaObs = viaObs;
  }

  public char getViaViaUOfePermRech() {
    return ViaViaUOfePermRech;
  }

  public void setViaViaUOfePermRech(char viaViaUOfePermRech) {
    this.ViaViaUOfePermRech = viaViaUOfePermRech;
  }

  public char getViaEstLoc() {
    return ViaEstLoc;
  }

  public void setViaEstLoc(char viaEstLoc) {
    this.ViaEstLoc = viaEstLoc;
  }

  /**
   * Nested ternaries map each state code listed on ViaEstLoc to its label. 'A' yields
   * "Enviando..." with an ellipsis, and any unlisted code, including the unset default, yields an
   * empty string.
   */
  public String getTextoViaEstLoc() {
    return (
        ViaEstLoc=='O' ?
            "Ofrecido" : (ViaEstLoc=='A' ?
                              "Enviando..." : (ViaEstLoc=='R' ?
            "Rechazado" : (ViaEstLoc=='C' ? "Cancelado" : (ViaEstLoc=='N' ? "Caduco" : (ViaEstLoc=='I' ?
                              "Iniciado" : (ViaEstLoc=='F' ? "Finalizado" :  (ViaEstLoc=='G' ? "Ignorado" : (ViaEstLoc=='M' ? "Confirmado" : "" ))))))))
    );
  }
}
