/*
 * Fills every template node at its path with the value read from a data source at substitution
 * time, so each instance gets the value under the source's current position.
 */
package no.fenreza.lib.data.template;

import java.util.List;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataNotFoundException;

public class DataSubstituter extends Substituter {

  DataHandle dataSource;
  String sourcePath;
  
  public DataSubstituter(String path, DataHandle dataSource, String sourcePath) {
    super(path);
    this.dataSource = dataSource;
    this.sourcePath = sourcePath;
  }
  
  @Override
  public void substitute(DataGroupNode template) {
    // A DataNotFoundException leaves val null, so the matching nodes are set to null rather than
    // the call failing.
    Object val = null;
    try {
      val = dataSource.getValue(sourcePath);
    } catch (DataNotFoundException e) {
    }
    List<DataNode> nodes = template.getNodes(path);
    for (DataNode n : nodes) {
      n.getValueNode(null).setValue(val);
    }
  }

}
