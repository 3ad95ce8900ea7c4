/*
 * Watches for devices going silent. Each observation pushes the next timeout secondsBeforeTimeout
 * ahead. A timeout fires "onTimeout" once and marks the state, and the next observation clears the
 * mark and fires "onReturn".
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;

import no.fenreza.findit.domain.FilterConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliveFilter extends DeviceFilter {
     private static final Logger LOG = LoggerFactory.getLogger(AliveFilter.class);

    public AliveFilter(){
        super("alive");
    }
 
    @Override
    public FilterConfiguration getDefaultConfiguration()
    {
        FilterConfiguration fc = new FilterConfiguration();
        // The default limit is 900 seconds, and the filter starts disabled.
        fc.addParameter("secondsBeforeTimeout","integer","900",false,true);
        fc.setEnabled(false);
        fc.getActionHooks().add("onTimeout");
        fc.getActionHooks().add("onReturn");
        return fc;
    }

    @Override
    public void timeout() throws Exception
    {
        if(!isEnabled()) return;
        // Missing state counts as not timed out; the flag keeps repeated timeouts from firing
        // "onTimeout" again before an observation arrives.
        boolean isTimeout = "true".equalsIgnoreCase(get("timeout")) ? true : false ;
        LOG.trace("ALIVE FILTER: Now isTimeout {}", isTimeout);
        if(!isTimeout){
            set("timeout",  "true");
            perform("onTimeout");
        }
    }

    @Override
    public List<PotentialObservation> apply(PotentialObservation po) throws Exception{
        if(!isEnabled()) return returnPotentialObservations(po);
        boolean isTimeout = "true".equalsIgnoreCase(get("timeout")) ? true : false ;

        if(isTimeout){

            set("timeout", "false");
            perform("onReturn");
        }

        // Converts seconds to milliseconds, e.g. 900 gives 900000; zero or a negative value clears
        // the pending timeout.
        long limit = 1000 * Long.parseLong(getConfiguration("secondsBeforeTimeout"));

        if(limit > 0){
            setNextTimeout(System.currentTimeMillis() + limit);
        }
        else {
            setNextTimeout(null);
        }

        return returnPotentialObservations(po);
    }
}
