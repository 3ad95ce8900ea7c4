/*
 * Carries one observation through the device filters. It holds the position being built, transient
 * and permanent lists of observed key/value pairs, and the provider affected. It also holds a map
 * that filters use to pass data to later filters, plus a flag telling the filter set not to
 * forward the observation to the rule engine. The constructor and duplicate copy the pair lists
 * pair by pair, so adding or removing pairs on one copy never touches another. The setters and
 * list getters, by contrast, hand over and return the live references.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.PositionProvider;
import no.fenreza.findit.util.Pair;

public class PotentialObservation {

	private PositionImpl observation;
	private List<Pair<String, String>> transientObservedValues;
	private List<Pair<String, String>> permanentObservedValues;
	/**
	 * Settable only from this package or subclasses, and not carried over by duplicate.
	 */
	private PositionProvider affectedProvider;

	// Global data across filters
	private Map<String, Object> intraFilterData;

	// Hint to filterset that this event has been handled and should not
	// be passed on to RuleEngine
	private boolean doNotPassOnToRuleEngine = false;

	/**
	 * Null lists become empty lists, while the observation is kept by reference, not copied.
	 */
	public PotentialObservation(PositionImpl observation,
			List<Pair<String, String>> transientObservedValues,
			List<Pair<String, String>> permanentObservedValues) {
		intraFilterData = new HashMap<String, Object>();

		this.observation = observation;

		this.transientObservedValues = new ArrayList<Pair<String, String>>();
		if (transientObservedValues != null) {
			for (Pair<String, String> kv : transientObservedValues) {
				this.transientObservedValues.add(new Pair<String, String>(kv
						.getFirst(), kv.getSecond()));
			}
		}

		this.permanentObservedValues = new ArrayList<Pair<String, String>>();
		if (permanentObservedValues != null) {
			for (Pair<String, String> kv : permanentObservedValues) {
				this.permanentObservedValues.add(new Pair<String, String>(kv
						.getFirst(), kv.getSecond()));
			}
		}
	}

	public PotentialObservation duplicate() {
		// The copy gets its own observation from duplicate(), fresh pair lists and the same
		// rule-engine flag. It starts with an empty intra-filter map and a null affected provider.
		PositionImpl ob = (PositionImpl) getObservation().duplicate();

		List<Pair<String, String>> tv = new ArrayList<Pair<String, String>>();
		for (Pair<String, String> kv : getTransientObservedValues()) {
			tv.add(new Pair<String, String>(kv.getFirst(), kv.getSecond()));
		}

		List<Pair<String, String>> pv = new ArrayList<Pair<String, String>>();
		for (Pair<String, String> kv : getPermanentObservedValues()) {
			pv.add(new Pair<String, String>(kv.getFirst(), kv.getSecond()));
		}

		// The constructor copies tv and pv once more, so the copy's lists are new even though
		// these were built here.
		PotentialObservation po = new PotentialObservation(ob, tv, pv);
		po.setDoNotPassOnToRuleEngine(this.isDoNotPassOnToRuleEngine());
		return po;
	}

	public Map<String, Object> getIntraFilterData() {
		return intraFilterData;
	}

	/**
	 * Replaces the whole shared map, so later filters read the new map instead of the old one.
	 */
	public void setIntraFilterData(Map<String, Object> intraFilterData) {
		this.intraFilterData = intraFilterData;
	}

	public boolean isDoNotPassOnToRuleEngine() {
		return doNotPassOnToRuleEngine;
	}

	public void setDoNotPassOnToRuleEngine(boolean doNotPassOnToRuleEngine) {
		this.doNotPassOnToRuleEngine = doNotPassOnToRuleEngine;
	}

	public PositionImpl getObservation() {
		return observation;
	}

	public void setObservation(PositionImpl observation) {
		this.observation = observation;
	}

	/**
	 * Builds a new list on each call, transient pairs first. For example, transient [a=1] and
	 * permanent [b=2] give [a=1, b=2]. Adding to the result changes neither stored list, though
	 * the Pair objects are shared.
	 */
	public List<Pair<String, String>> getObservedValues() {
		List<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
		values.addAll(transientObservedValues);
		values.addAll(permanentObservedValues);
		return values;
	}

	/**
	 * Returns the live list, so edits change this observation directly.
	 */
	public List<Pair<String, String>> getTransientObservedValues() {
		return transientObservedValues;
	}

	public void setTransientObservedValues(
			List<Pair<String, String>> transientObservedValues) {
		this.transientObservedValues = transientObservedValues;
	}

	public List<Pair<String, String>> getPermanentObservedValues() {
		return permanentObservedValues;
	}

	public void setPermanentObservedValues(
			List<Pair<String, String>> permanentObservedValues) {
		this.permanentObservedValues = permanentObservedValues;
	}

	protected void setAffectedProvider(PositionProvider affectedProvider) {
		this.affectedProvider = affectedProvider;
	}

	public PositionProvider getAffectedProvider() {
		return affectedProvider;
	}

}
