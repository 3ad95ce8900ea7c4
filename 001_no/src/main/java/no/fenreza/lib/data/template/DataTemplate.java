/*
 * Builds successive copies of a template group, filling placeholder values whose text starts with
 * "$" by means of substituters. The constructor walks the template once and turns each such value
 * into a Substituter keyed by its path. createInstance then clones the template, runs every
 * substituter on the clone and stores it as the current node. With a data source, each instance
 * uses up one position of that source, and iteration ends when the source has no node left;
 * without one, nextNode keeps building instances with no end.
 */
package no.fenreza.lib.data.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.MultiLevelHandle;

public class DataTemplate extends DataHandleImpl {

  private DataGroupNode template;
  private List<Substituter> subs;
  private DataHandle dataSource;

  public DataTemplate(DataGroupNode template, DataGroupNode dataSource, String sourceIterPath) {
    super(new DataValueNode("placeholder"));
    this.template = template;
    // The source must be set before the traversal below, because substituterFactory hands it to
    // each DataSubstituter it creates.
    if (dataSource != null) {
      this.dataSource = new MultiLevelHandle(dataSource, sourceIterPath);
    } else {
      this.dataSource = null;
    }
    this.subs = new ArrayList<>();
    
    // Substituters must be collected before the first createInstance, or the first instance would
    // keep its raw "$" strings.
    template.process(this.subTraverser);
    
    createInstance();
  }

  private void createInstance() {
    if (dataSource != null && !dataSource.hasNode()) {
      // An index of -1 marks the end, and nextNode then stops building instances.
      index = -1;
    } else {
      DataGroupNode result = (DataGroupNode) template.cloneNode(null, false, true);
      for (Substituter sub : subs) {
        sub.substitute(result);
      }
      contextNodes[0] = result;
      index = 0;
      // The source is advanced only after substitution, so DataSubstituters read the position that
      // belongs to this instance.
      if (dataSource != null) {
        dataSource.nextNode();
      }
    }
  }

  @Override
  public int totalNodes() {
    // Without a source there is no count of instances, so -1 is returned.
    if (dataSource != null) {
      return dataSource.totalNodes();
    } else {
      return -1;
    }
  }

  @Override
  public boolean nextNode() {
    if (index > -1) {
      createInstance();
    }
    return index > -1;
  }

  @Override
  public void resetNode() {
    if (dataSource != null) {
      dataSource.resetNode();
      createInstance();
    }
  }
  
  /**
   * Unlike resetNode, this also restarts stateful substituters such as IncrSubstituter and builds
   * a fresh instance even without a source.
   */
  public void resetSubstituters() {
    if (dataSource != null) {
      dataSource.resetNode();
    }
    for (Substituter sub : subs) {
      sub.reset();
    }
    createInstance();
  }

  /**
   * Each prefix is followed by one separator before its argument, so "$DATETIME" (9 chars) is cut
   * at 10, and "$DATA" and "$INCR" (5 chars) at 6; an unknown "$" string yields null and its value
   * is left unchanged.
   */
  protected Substituter substituterFactory(String subStr, String dataPath) {
    if (subStr.startsWith("$UUID")) {
      return new UUIDSubstituter(dataPath);
    } else if (subStr.startsWith("$DATETIME")) {
      return new DateTimeSubstituter(dataPath, subStr.substring(10));
    } else if (subStr.startsWith("$DATA")) {
      return new DataSubstituter(dataPath, dataSource, subStr.substring(6));
    } else if (subStr.startsWith("$INCR")) {
      return new IncrSubstituter(dataPath, subStr.substring(6));
    } else {
      return null;
    }
  }

  DataNode.Traverser subTraverser = new DataNode.Traverser() {
    Stack<DataNode> stack = new Stack<>();

    
    @Override
    public boolean enterGroup(DataGroupNode group) {
      stack.push(group);
      return true;
    }

    @Override
    public boolean exitGroup(DataGroupNode group) {
      stack.pop();
      return true;
    }

    @Override
    public boolean processItem(DataValueNode node) {
      Object val = node.getValue();
      if (val != null) {
        String str = val.toString();
        if (str != null && str.startsWith("$")) {
          StringBuilder sb = getCurrentPath();
          sb.append(node.getName());
          Substituter sub = substituterFactory(str, sb.toString());
  
          if (sub != null) {
            subs.add(sub);
          }
        }
      }

      return true;
    }

    // Skips the bottom stack entry, the template root, so value "id" in group "order" under the
    // root gets the path "/order/id".
    private StringBuilder getCurrentPath() {
      StringBuilder sb = new StringBuilder();
      sb.append('/');
      for (int i = 1; i < stack.size(); i++) {
        sb.append(stack.get(i).getName());
        sb.append('/');
      }
      return sb;
    }
  };
}
