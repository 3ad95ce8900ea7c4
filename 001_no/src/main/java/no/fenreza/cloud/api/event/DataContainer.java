/*
 * Pairs a type key with a Data payload; the key picks the class used for info.
 */
package no.fenreza.cloud.api.event;

public class DataContainer<T extends Data> {

  public String type;
  public T info;

}
