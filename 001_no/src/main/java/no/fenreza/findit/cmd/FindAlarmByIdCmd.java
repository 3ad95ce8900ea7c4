/*
 * Loads one alarm by id through the alarm DAO and exposes it through getAlarm after execute. The
 * id is checked for null at construction time.
 */
package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.AlarmDAO;
import no.fenreza.findit.domain.Alarm;

/**
 * Locates a specific Alarm ({@link Alarm}) by id, any status
 *
 */
public class FindAlarmByIdCmd extends DataAccessCommand {

    private Long alarmId = null;
    private Alarm alarm = null;

    /**
     *
     * @param alarmId mandatory
     */
    public FindAlarmByIdCmd(Long alarmId) {
        super();
        if (alarmId == null) {
            throw new IllegalArgumentException("id cannot be null");
        }
        this.alarmId = alarmId;
    }

    public Alarm getAlarm(){
      return this.alarm;
    }
 
    @Override
    public void execute() throws CommandException {
      try{
        AlarmDAO alarmDAO = this.daoFactory.getAlarmDAO();
      // This method adds no not-found check, so an id with no alarm raises no exception here.
      this.alarm = alarmDAO.findById(alarmId);
      }catch (Exception e){
        throw new CommandException("failed to find alarm with id= " + alarmId);
      }

    }

}
