/*
 * Puts one freshly generated random UUID string into every node at its path, so matches in one
 * instance share a value and each instance gets a new one.
 */
package no.fenreza.lib.data.template;

import java.util.List;
import java.util.UUID;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataNode;

public class UUIDSubstituter extends Substituter {

  public UUIDSubstituter(String path) {
    super(path);
  }

  @Override
  public void substitute(DataGroupNode template) {
    String value = UUID.randomUUID().toString();
    List<DataNode> nodes = template.getNodes(path);
    for (DataNode n : nodes) {
      n.getValueNode(null).setValue(value);
    }
  }

}
