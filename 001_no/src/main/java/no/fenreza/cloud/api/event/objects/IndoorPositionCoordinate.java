/*
 * Indoor x, y, z coordinate held in boxed Doubles, so any axis may be null.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.Data;

public class IndoorPositionCoordinate implements Data {

  public Double x;
  public Double y;
  public Double z;

  public IndoorPositionCoordinate() {
  }
}
