/*
 * Serves read-only GET views of the service data tree and a health check. A request without a path
 * returns the whole tree as JSON, and /health reports state as plain text. Any other path selects
 * a node, which is returned as JSON, as a bare value, or as 404 when absent.
 */
package no.fenreza.cloud.mediator;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import no.fenreza.cloud.mediator.api.ServiceStates;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataNotFoundException;
import no.fenreza.lib.data.serialize.JsonSerializer;

public class ServiceServlet extends HttpServlet {
	
	private static final long	serialVersionUID	= -766051450947836747L;
	/**
	 * Grace period in milliseconds (30 seconds) before a non-active state makes /health answer
	 * 503.
	 */
	private static final long activeStateTimeout = 30000;
	protected DataHandle serviceData;
	protected JsonSerializer serializer;
	
	public ServiceServlet(DataHandle data) {
	   serviceData = data;
	   serializer = new JsonSerializer();
	}
	
	@Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    	String path = req.getPathInfo();
    	if (path==null || path.equals("")) {
    		resp.setContentType("application/json");
    		OutputStream os = resp.getOutputStream();
    		serviceData.serialize(serializer,os,false);
    		os.flush();
            resp.setStatus(HttpServletResponse.SC_OK);
    	} else  if (path.equalsIgnoreCase("/health")) {
    		DataHandle serviceInfo = serviceData.getDataHandle("/serviceInfo");
			long t = System.currentTimeMillis();
			// A missing stateId reads as -1, which is never active. A missing stateActiveTime
			// reads as now, giving an elapsed time of 0 and thus 200.
			int stateId = serviceInfo.getInt("stateId",-1);
			String state = serviceInfo.getString("state",null);
			long activeTime = serviceInfo.getLong("stateActiveTime",t);
			long elapsedActiveTime = t - activeTime;
			// Not active for longer than the timeout
			if (stateId != ServiceStates.STATE_ACTIVE  && elapsedActiveTime > activeStateTimeout) {
				resp.setContentType("text/plain");
				resp.getWriter().println(String.format("State %s - inactive for %d ms", state, elapsedActiveTime));
				resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			} else {
				resp.setContentType("text/plain");
				if (stateId == ServiceStates.STATE_ACTIVE) {
					resp.getWriter().println(String.format("State %s - active for %d ms", state, elapsedActiveTime));
				} else {
					resp.getWriter().println(String.format("State %s - inactive for %d ms", state, elapsedActiveTime));
				}
	            resp.setStatus(HttpServletResponse.SC_OK);
			}
			return;
    	} else {
    		// The path is relative to the tree root, so /service/serviceInfo/state reads the node
    		// /serviceInfo/state.
    		DataHandle handle = serviceData.getDataHandle(path);
    		if (!handle.hasNode()) {
    			resp.setContentType("text/plain");
    			resp.getWriter().print("Invalid path");
    			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		} else if (handle.totalNodes()>1) {
    			resp.setContentType("application/json");
    			OutputStream os = resp.getOutputStream();
        		handle.serialize(serializer,os,true);
        		os.flush();
                resp.setStatus(HttpServletResponse.SC_OK);
    		} else if (handle.isValueNode()) {
    			resp.setContentType("text/plain");
    			// When the value cannot be read, the body stays empty and the status is still 200.
    			try {
    			resp.getWriter().print(handle.getValue(null).toString());
    			} catch (DataNotFoundException e) {}
                resp.setStatus(HttpServletResponse.SC_OK);
    		} else {
    			resp.setContentType("application/json");
    			OutputStream os = resp.getOutputStream();
        		handle.serialize(serializer,os,false);
        		os.flush();
                resp.setStatus(HttpServletResponse.SC_OK);
    		}
    	}
	}
}
