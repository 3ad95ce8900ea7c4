/*
 * Ties an asset and a device, both PositionProviders, to one customer.
 */
package no.fenreza.findit.domain;

public interface AssetDeviceLink {

	PositionProvider getAsset();
	
	PositionProvider getDevice();

	
	Customer getCustomer();
}
