/*
 * Writes a counter into each template node at its path and advances it once per substitute call,
 * so each instance gets the next value and all matches within one instance share it.
 */
package no.fenreza.lib.data.template;

import java.util.List;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataValueNode;

public class IncrSubstituter extends Substituter {
  
  long startValue;
  long currentValue;
  long incr;
  
  double startValueD;
  double currentValueD;
  double incrD;
  
  public IncrSubstituter(String path, String params) {
    super(path);
    int i = params.indexOf(':');
    // Any "." selects double mode. "start:incr" sets both values and a bare "start" steps by 1, so
    // "10:5" yields 10, 15, 20 and "1.5" yields 1.5, 2.5. Unparsable text throws
    // NumberFormatException from this constructor.
    if (params.contains(".")) {
      if (i > 0) {
        startValueD = Double.parseDouble(params.substring(0, i));
        incrD = Double.parseDouble(params.substring(i + 1));
      } else {
        startValueD = Double.parseDouble(params);
        incrD = 1;
      }
      currentValueD = startValueD;
      incr = 0;
    } else {
      if (i > 0) {
        startValue = Long.parseLong(params.substring(0, i));
        incr = Long.parseLong(params.substring(i + 1));
      } else {
        startValue = Long.parseLong(params);
        incr = 1;
      }
      currentValue = startValue;
      incrD = 0;
    }
  }
  
  @Override
  public void substitute(DataGroupNode template) {
    List<DataNode> nodes = template.getNodes(path);
    for (DataNode n : nodes) {
      DataValueNode valNode = (DataValueNode) n;
      // incrD is left at 0 in long mode, which is how the two modes are told apart here.
      if (incrD == 0) {
        valNode.setValue(currentValue);
      } else {
        valNode.setValue(currentValueD);
      }
    }
    if (incrD == 0) {
      currentValue += incr;
    } else {
      currentValueD += incrD;
    }
  }

  @Override
  public void reset() {
    currentValue = startValue;
    currentValueD = startValueD;
  }

}
