package no.fenreza.lib.data.model;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataNotFoundException;
import no.fenreza.lib.data.DataPath;
import no.fenreza.lib.data.MetaItemNode;

/**
 * A rule keeps its enabled flag at rules/<id> under each context node. The flag is the AND of its
 * conditions. Actions run when the rule is enabled, or, if it has triggers, when it is triggered
 * while enabled.
 */
public class Rule implements DataHandle.DataUpdateSubscriber, TriggerTarget {

	public static final String CONDITION_GROUP = "conds";
	public static final String RULE_GROUP = "rules";

	final String id;

	final String contextNodePath;
	String contextNodeName;
	final String contextIdNode;
	final String predicate;

	List<ParsedExpr> conditions;
	List<Trigger> triggers;
	List<Action> actions;
	DataModelHandle model;

	/**
	 * The loop leaves contextNodeName as the last name in the path.
	 */
	public Rule(String id, String contextPath, String contextIdNode, String predicate) {
		this.id = id;
		this.contextNodePath = contextPath;
		if ( contextNodePath != null ) {
			DataPath path = new DataPath(contextPath);
			while ( path.moreLeft() ) {
				contextNodeName = path.getFrontName();
			}
		}
		this.contextIdNode = contextIdNode;
		this.predicate = predicate;
	}

	public void addCondition(ParsedExpr condition) {
		if ( conditions == null ) {
			conditions = new ArrayList<ParsedExpr>();
		}
		conditions.add(condition);
	}

	public void addTrigger(Trigger trigger) {
		if ( triggers == null ) {
			triggers = new ArrayList<Trigger>();
		}
		triggers.add(trigger);
	}

	public void addAction(Action action) {
		if ( actions == null ) {
			actions = new ArrayList<Action>();
		}
		actions.add(action);
	}

	/**
	 * Sets up the rule within the context of the contextNodePath. The enabled
	 * state of the rule is kept in a subnode of the context node, calculated
	 * from the results of all conditions combined with AND.
	 * @param dh
	 */
	void initiate(DataModelHandle dh) {
		this.model = dh;

		String resultPath = RULE_GROUP+"/"+id;

		// Create conditions
		if ( conditions != null ) {
			// Subscribes to its own flag so onDataValueUpdate sees every change.
			this.model.addDataSubscriber(contextNodePath, resultPath, null, this);

			ParsedExpr ruleExpr = new ParsedExpr(
					contextNodePath, resultPath,
					ParsedExpr.PATH_LOCAL_PATH,
					MetaItemNode.DataType.BOOLEAN);
			int i = 0;
			ParsedExpr cond = conditions.get(0);
			ParsedExpr.BooleanRef ref =
					new ParsedExpr.BooleanRef(cond.resultPath,
							ParsedExpr.PATH_LOCAL_PATH);
			ParsedExpr.ExprNode<Boolean> exprRoot = ref;
			// The AND is left-nested, so three conditions give ((c0 & c1) & c2). A missing
			// condition result makes the flag null rather than false.
			for ( i = 1; i<conditions.size(); i++ ) {
				cond = conditions.get(i);
				ParsedExpr.BoolBinary bb =
						new ParsedExpr.BoolBinary('&', exprRoot);
				ref = new ParsedExpr.BooleanRef(cond.resultPath,
						ParsedExpr.PATH_LOCAL_PATH);
				bb.addInput(ref);
				exprRoot = bb;
			}
			ruleExpr.setExpression(exprRoot);
			List<String> subscrPaths = new ArrayList<String>(1);
			// contextNodePath is joined here with no separator, and trigger() drops its last
			// character, so the path carries its trailing separator.
			subscrPaths.add(contextNodePath+CONDITION_GROUP);
			model.addProcessor(ruleExpr, subscrPaths);
		} else {
			// No conditions, rule is always enabled
			this.model.addDataSubscriber(contextNodePath, resultPath, null, this);
			this.model.startTransaction();
			// The flag is set only once, in its own transaction.
			this.model.setValue(contextNodePath+resultPath, true);
			this.model.commitTransaction();
		}

		if ( triggers != null ) {
			// Triggers are enabled dynamically, based on the rule's enabled
			// state
			for ( Trigger t : triggers ) {
				// Triggers start after the flag logic is in place, and each one gets this rule as
				// its target.
				t.initiate(this.model, this);
			}
		}
	}

	@Override
	public void onDataValueUpdate(DataHandle data) {
		// See if our subscribed rule has changed state
		boolean enabled = data.getBoolean(RULE_GROUP+"/"+id, false);
		if ( enabled ) {
			// Without triggers, the actions run on every update that finds the rule enabled.
			if ( this.triggers == null ) {
				// This rule is fired immediately
				this.fire(data);
			} else {
				// The predicate has the form "idNode=value". It stays null when no id node is set
				// or the value is not found.
				String pred = null;
				if ( this.contextIdNode != null ) {
					try {
						pred = contextIdNode + "=" +
								data.getValue(contextIdNode).toString();
					} catch (DataNotFoundException e) { }
				}
				for ( Trigger t : triggers ) {
					t.activate(pred);
				}
			}
		} else {
			if ( this.triggers != null ) {
				String pred = null;
				if ( this.contextIdNode != null ) {
					try {
						pred = contextIdNode + "=" +
								data.getValue(contextIdNode).toString();
					} catch (DataNotFoundException e) { }
				}
				for ( Trigger t : triggers ) {
					t.deactivate(pred);
				}
			}
		}
	}

	/**
	 * Called with trigger predicate  configured for this Rule by a trigger.
	 * The trigger predicate is prefixed by the context node path specified by
	 * the rule.
	 */
	@Override
	public void trigger(String nodePredicate) {
		// Search for nodes matching the rule
		String path = contextNodePath.substring(0, contextNodePath.length()-1);
		// For example, context "a/b/" with predicate "id=7" queries "a/b[id=7]". Only matching
		// nodes whose flag is true fire.
		DataHandle context = model.getDataHandle(path+"["+nodePredicate+"]");
		while ( context.hasNode() ) {
			boolean active = context.getBoolean(RULE_GROUP+"/"+id, false);
			if ( active ) {
				this.fire(context.getDataHandle(null));
			}
			context.nextNode();
		}
	}

	void fire(DataHandle context) {
		if ( this.actions == null ) return;
		// Actions run in the order they were added.
		for ( Action a : this.actions ) {
			a.execute(context);
		}
	}
}
