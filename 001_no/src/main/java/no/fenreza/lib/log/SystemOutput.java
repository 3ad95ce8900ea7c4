package no.fenreza.lib.log;

/**
 * LogOutput implementation for system.out. Intended for 
 * applications; like JUnit tests than logs lengthy cycles 
 * of events. Note that no formatting of event message
 * {@link LogEvent#getEvent()} is done and that LogSystem will
 * print out the module name (the name of the corresponding
 * Logger) along the event String and nothing else.
 * 
 *
 */
public class SystemOutput extends LogOutput {

  /** {@inheritDoc} */
  @Override
  public void log(String module, int level, boolean error, int category, String event, String content, int code, Exception ex) {
    // Outputs filter again, because the logger's level is the lowest across all its outputs and
    // may sit below this one's.
    if (this.level > level) {
      return;
    }
    
    // An unset (negative) category counts as 0, so a filter set to 0 also accepts uncategorized
    // events.
    if (category < 0) {
      category = 0;
    }
    if (this.category > (-1) && this.category != category) {
      return;
    }
    
    // Only module and event are printed; content, code and exception are dropped.
    System.out.print(module);
    System.out.print('\t');
    System.out.println(event);
  }

}
