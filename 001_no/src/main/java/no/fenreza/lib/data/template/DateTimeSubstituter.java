/*
 * Writes the current time into every template node at its path, either as epoch milliseconds or as
 * text in a given date pattern.
 */
package no.fenreza.lib.data.template;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataNode;

public class DateTimeSubstituter extends Substituter {

  SimpleDateFormat df;

  public DateTimeSubstituter(String path, String pattern) {
    super(path);
    // "long" in any case selects a Long millisecond value; any other string is a SimpleDateFormat
    // pattern, which throws IllegalArgumentException here if it is invalid.
    if (pattern.equalsIgnoreCase("long")) {
      this.df = null;
    } else {
      this.df = new SimpleDateFormat(pattern);
    }
  }

  @Override
  public void substitute(DataGroupNode template) {
    Object value;
    if (df == null) {
      value = System.currentTimeMillis();
    } else {
      value = df.format(new Date());
    }
    List<DataNode> nodes = template.getNodes(path);
    for (DataNode n : nodes) {
      n.getValueNode(null).setValue(value);
    }
  }
}
