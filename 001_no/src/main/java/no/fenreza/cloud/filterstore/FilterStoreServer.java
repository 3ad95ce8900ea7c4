/*
 * Process entry point that prepares the service environment, then builds, configures and starts
 * one FilterStoreService. The service is kept in a public static field that ObservationHandler
 * reads directly.
 */
package no.fenreza.cloud.filterstore;

import no.fenreza.cloud.mediator.ServiceComponent;

public class FilterStoreServer {
    public static FilterStoreService service;
    
    public static FilterStoreService getService() {
        return service;
    }
    
    public static void main(String[] args) throws Exception {
        ServiceComponent.initEnvironment();
        
        service = new FilterStoreService();
        service.initFromConfig();
        service.start();
    }
    
}
