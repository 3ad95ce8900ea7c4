/*
 * Fingerprints an observation with MD5 and stores the digest on the observation. The hash covers
 * its observed key/value pairs and, when present, the affected provider's id. Its configuration is
 * marked hidden.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.util.List;

import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.domain.PositionProvider;
import no.fenreza.findit.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObservationHashFilter extends DeviceFilter {

	protected static final Logger LOG = LoggerFactory.getLogger(ObservationHashFilter.class);

	public ObservationHashFilter() {
		super("hash");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration() {
		FilterConfiguration fc = new FilterConfiguration();
		fc.setHidden(true);
		return fc;
	}

	@Override
	public List<PotentialObservation> apply(PotentialObservation po)
			throws Exception {

		if (!isEnabled())
			return returnPotentialObservations(po);

		MessageDigest md = MessageDigest.getInstance("MD5");

		// Transient pairs come first, then permanent ones, each in list order, so reordering pairs
		// changes the hash. Pairs with a null value add nothing.
		for (Pair<String, String> kv : po.getObservedValues()) {
			if (kv.getSecond() != null) {
				md.update(kv.getFirst().getBytes("UTF-8"));
				md.update(kv.getSecond().getBytes("UTF-8"));
			}
		}
		PositionProvider affectedProvider = po.getAffectedProvider();
		if (affectedProvider != null) {
			Long id = affectedProvider.getId();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			DataOutputStream dos = new DataOutputStream(bos);  
			// writeLong adds 8 big-endian bytes; for example, id 5 adds seven zero bytes followed
			// by 0x05.
			dos.writeLong(id);
			md.update(bos.toByteArray());
		}

		// digest() finishes the hash, and a new MessageDigest is created on each call, so nothing
		// carries over between observations.
		po.getObservation().setMd5(md.digest());

		return returnPotentialObservations(po);

	}

}
