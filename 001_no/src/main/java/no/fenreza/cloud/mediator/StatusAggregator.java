package no.fenreza.cloud.mediator;

import no.fenreza.cloud.mediator.api.ServiceStates;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.model.DataModel;
import no.fenreza.lib.util.ServiceStatus;

public class StatusAggregator extends DataModel.DataProcessor {

    @Override
    public String getId() {
        return "StatusAggr";
    }

    @Override
    public boolean process(DataHandle data) {
        int status;
        // A missing stateId reads as 0. The path is absolute, since the handle is the stateId node
        // itself on a live update.
        int state = data.getInt( "/serviceInfo/stateId",0); 
        // stateId 6 is active, 1 is off
        if (state == ServiceStates.STATE_ACTIVE) { 
            status = ServiceStatus.STATUS_CAT_FULLY_FUNCTIONAL; 
        } else if (state == ServiceStates.STATE_STOPPED) { 
            status = ServiceStatus.STATUS_CAT_OFF;
        } else {
            status = ServiceStatus.STATUS_CAT_PARTIALLY_FUNCTIONAL;
        }
        data.setValue("/status", status);
        return true;
    }
};
