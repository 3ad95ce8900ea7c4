/*
 * Base for the template substituters: each one rewrites the nodes at a fixed path in a template
 * copy.
 */
package no.fenreza.lib.data.template;

import no.fenreza.lib.data.DataGroupNode;

public abstract class Substituter {

  String path;
  
  public Substituter(String path) {
    this.path = path;
  }

  public abstract void substitute(DataGroupNode template);

  public void reset() {
    // Do nothing.
  }
}
