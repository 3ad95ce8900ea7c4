/*
 * Evaluates a tree of expression nodes against a data tree and queues the result as a value update
 * on the model. Leaves are literals or references that find a value node by name or by path under
 * a context group, or by path from the root. Operator nodes combine typed child results:
 * NumBinary, BoolBinary and BoolNot return null as soon as an input is null, while the comparison
 * nodes pass nulls on to BooleanOp. process picks which context groups to evaluate, and evaluate
 * converts numeric results to the target type. setExpression must be called before process,
 * because expression starts out null.
 */
package no.fenreza.lib.data.model;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.lib.data.BooleanOp;
import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataPath;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.MetaItemNode;
import no.fenreza.lib.data.SetValueTransaction;

/**
 * Expression built from data
 */
public class ParsedExpr extends DataModel.DataProcessor {
	/**
	 * These path kinds serve both ExprDataRef.type and resPathType; for resPathType, only
	 * PATH_ABSOLUTE is told apart and any other value writes relative to the context group.
	 */
	public static final byte PATH_LOCAL_NAME = 0;
	public static final byte PATH_LOCAL_PATH = 1;
	public static final byte PATH_ABSOLUTE   = 2;

	/**
	 * Builder contract: a binary operator gets its first argument in its constructor and the
	 * second through addInput, and BoolNot gets its only argument through addInput; hasFreeInput
	 * reports whether a slot is still empty, and every implementation here overwrites that slot
	 * and returns true.
	 */
	public interface OperatorNode<T> {
		/**
		 * Add an argument for the operator.
		 */
		boolean addInput(ExprNode<T> n);

		boolean hasFreeInput();
	}

	public static interface ExprNode<T> {
		T getValue(DataGroupNode currData, DataGroupNode root);
	}

	public static class ExprLiteral<T> implements ExprNode<T> {
		final T value;

		public ExprLiteral(T value) {
			this.value = value;
		}

		@Override
		public T getValue(DataGroupNode currData, DataGroupNode root) {
			return value;
		}
	}

	public static abstract class ExprDataRef<T> implements ExprNode<T> {
		public final String data;
		public final byte type;

		public ExprDataRef(String data, byte type) {
			this.data = data;
			this.type = type;
		}

		/**
		 * A local name is looked up as a direct value child of currData, a local path is resolved
		 * under currData, and any other type is resolved from root; when a path matches several
		 * nodes only the first is used, and no match gives null.
		 */
		public DataValueNode getNode(DataGroupNode currData, DataGroupNode root) {
			if ( type == PATH_LOCAL_NAME ) {
				return currData.getValueNode(data);
			} else if ( type == PATH_LOCAL_PATH ) {
				List<DataNode> nodes = new ArrayList<>();
				currData.getNodes(nodes, new DataPath(data));
				if ( nodes.size() > 0 ) {
					return nodes.get(0).getValueNode(null);
				}
			} else {
				List<DataNode> nodes = root.getNodes(data);
				if ( nodes.size() > 0 ) {
					return nodes.get(0).getValueNode(null);
				}
			}
			return null;
		}
	}

	public static class ObjectRef extends ExprDataRef<Object> {
		public ObjectRef(String data, byte type) {
			super(data, type);
		}

		@Override
		public Object getValue(DataGroupNode currData, DataGroupNode root) {
			DataValueNode n = getNode(currData, root);
			if ( n == null ) return null;
			return n.getValue();
		}
	}

	public static class NumberRef extends ExprDataRef<Double> {
		public NumberRef(String data, byte type) {
			super(data, type);
		}

		@Override
		public Double getValue(DataGroupNode currData, DataGroupNode root) {
			DataValueNode n = getNode(currData, root);
			if ( n == null ) return null;
			Object val = n.getValue();
			MetaItemNode meta = n.getMetaItem();
			// A null value gives null, and a value is read as a double only when its metadata
			// declares a numeric type or it is already a Number; a String such as "3" gives null
			// rather than being parsed.
			if ( val == null ) {
				return null;
			} else if ( meta != null && meta.getDataType() != null &&
					meta.getDataType().isNumber() ) {
				return ((Number) n.getValue()).doubleValue();
			} else if ( val instanceof Number ) {
				return ((Number) n.getValue()).doubleValue();
			} else {
				return null;
			}
		}
	}

	public static class BooleanRef extends ExprDataRef<Boolean> {
		public BooleanRef(String data, byte type) {
			super(data, type);
		}

		@Override
		public Boolean getValue(DataGroupNode currData, DataGroupNode root) {
			DataValueNode n = getNode(currData, root);
			if ( n == null ) return null;
			Object val = n.getValue();
			MetaItemNode meta = n.getMetaItem();
			// Same order as NumberRef: a declared BOOLEAN type or a Boolean instance is returned,
			// and any other value gives null.
			if ( val == null ) {
				return null;
			} else if ( meta != null && meta.getDataType() != null &&
					meta.getDataType() == MetaItemNode.DataType.BOOLEAN ) {
				return (Boolean) n.getValue();
			} else if ( val instanceof Boolean ) {
				return (Boolean) n.getValue();
			} else {
				return null;
			}
		}
	}

	public static class NumBinary implements ExprNode<Double>, OperatorNode<Double> {
		final char op;
		ExprNode<Double> arg1;
		ExprNode<Double> arg2 = null;

		public NumBinary(char op, ExprNode<Double> arg1) {
			this.op = op;
			this.arg1 = arg1;
		}

		@Override
		public boolean addInput(ExprNode<Double> n) {
			arg2 = n;
			return true;
		}

		@Override
		public boolean hasFreeInput() {
			return arg1 == null || arg2 == null;
		}

		/**
		 * arg2 is evaluated only when arg1 gave a value; plain double arithmetic applies, so 1.0 /
		 * 0.0 gives Infinity rather than an error, and an unknown op gives null.
		 */
		@Override
		public Double getValue(DataGroupNode currData, DataGroupNode root) {
			Double v1 = arg1.getValue(currData, root);
			if ( v1 == null ) return null;
			Double v2 = arg2.getValue(currData, root);
			if ( v2 == null ) return null;
			if ( op == '+' ) {
				return v1+v2;
			} else if ( op == '-' ) {
				return v1-v2;
			} else if ( op == '*' ) {
				return v1*v2;
			} else if ( op == '/' ){
				return v1/v2;
			} else {
				return null;
			}
		}
	}

	public static class NumBoolean implements ExprNode<Boolean>, OperatorNode<Double> {
		final BooleanOp op;
		ExprNode<Double> arg1;
		ExprNode<Double> arg2 = null;

		public NumBoolean(BooleanOp op, ExprNode<Double> arg1) {
			this.arg1 = arg1;
			this.op = op;
		}

		@Override
		public boolean addInput(ExprNode<Double> n) {
			arg2 = n;
			return true;
		}

		@Override
		public boolean hasFreeInput() {
			return arg1 == null || arg2 == null;
		}

		/**
		 * Both sides are always evaluated and may be null; deciding what a null comparison means
		 * is left to BooleanOp.evalNum.
		 */
		@Override
		public Boolean getValue(DataGroupNode currData, DataGroupNode root) {
			Number v1 = arg1.getValue(currData, root);
			Number v2 = arg2.getValue(currData, root);
			return op.evalNum(v1, v2);
		}
	}

	public static class ObjBoolean implements ExprNode<Boolean>, OperatorNode<Object> {
		final BooleanOp op;
		ExprNode<? extends Object> arg1;
		ExprNode<? extends Object> arg2 = null;

		public ObjBoolean(BooleanOp op, ExprNode<? extends Object> arg1) {
			this.op = op;
			this.arg1 = arg1;
		}

		@Override
		public boolean addInput(ExprNode<Object> n) {
			arg2 = n;
			return true;
		}

		@Override
		public boolean hasFreeInput() {
			return arg1 == null || arg2 == null;
		}

		/**
		 * Arguments may be of any type, so BooleanOp.eval receives raw objects, including null,
		 * and compares them itself.
		 */
		@Override
		public Boolean getValue(DataGroupNode currData, DataGroupNode root) {
			Object v1 = arg1.getValue(currData, root);
			Object v2 = arg2.getValue(currData, root);
			return op.eval(v1, v2);
		}
	}

	public static class BoolBinary implements ExprNode<Boolean>, OperatorNode<Boolean> {
		final char op;
		ExprNode<Boolean> arg1;
		ExprNode<Boolean> arg2 = null;

		public BoolBinary(char op, ExprNode<Boolean> arg1) {
			this.op = op;
			this.arg1 = arg1;
		}

		@Override
		public boolean addInput(ExprNode<Boolean> n) {
			arg2 = n;
			return true;
		}

		@Override
		public boolean hasFreeInput() {
			return arg1 == null || arg2 == null;
		}

		/**
		 * Example: with '^', true and true give false; '&' and '|' give the same results as the
		 * short-circuit forms because both operands have already been evaluated.
		 */
		@Override
		public Boolean getValue(DataGroupNode currData, DataGroupNode root) {
			Boolean v1 = arg1.getValue(currData, root);
			if ( v1 == null ) return null;
			Boolean v2 = arg2.getValue(currData, root);
			if ( v2 == null ) return null;
			if ( op == '&' ) {
				return v1&v2;
			} else if ( op == '|' ) {
				return v1||v2;
			} else if ( op == '^' ){
				return v1^v2;
			} else {
				return null;
			}
		}
	}

	/**
	 * Starts with no argument, so hasFreeInput is true until addInput is called.
	 */
	public static class BoolNot implements ExprNode<Boolean>, OperatorNode<Boolean> {
		ExprNode<Boolean> arg = null;

		@Override
		public boolean addInput(ExprNode<Boolean> n) {
			arg = n;
			return true;
		}

		@Override
		public boolean hasFreeInput() {
			return arg == null;
		}

		@Override
		public Boolean getValue(DataGroupNode currData, DataGroupNode root) {
			Boolean v = arg.getValue(currData, root);
			if ( v == null ) return null;
			return !v;
		}
	}

	/**
	 * getId returns this value, and nothing in this class assigns it.
	 */
	String id = "";
	String resultPath;
	int resPathType;
	MetaItemNode.DataType resultType;
	String contextNodePath;
	ExprNode<?> expression;

	public ParsedExpr(String contextPath, String resPath,
			int pathType, MetaItemNode.DataType dataType) {
		this.contextNodePath = contextPath;
		this.resultPath = resPath;
		this.resPathType = pathType;
		this.resultType = dataType;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setExpression(ExprNode<?> exprRoot) {
		this.expression = exprRoot;
	}

	@Override
	public boolean process(DataHandle data) {
		// The handle must be a DataModelHandle, since both the model and the handle's own context
		// path are read from it.
		DataModelHandle mh = (DataModelHandle) data;
		DataModel model = mh.model;
		// When the handle already sits on a node of the configured context path, only that group
		// is evaluated; otherwise every node matching the path from the model root is
		// re-evaluated, and each one must be a DataGroupNode.
		if ( contextNodePath != null && mh.contextPath.equals(contextNodePath) ) {
			evaluate(mh.getNodeInter().getGroupNode(null), model);
		} else if ( contextNodePath != null ) {
			// We need to update multiple targets
			List<DataNode> nodes = model.data.getNodes(contextNodePath);
			for ( DataNode n : nodes ) {
				evaluate((DataGroupNode) n, model);
			}
		} else {
			// Running through a contextless expression, only for special case:
			// updating a datamodel-level node
			evaluate(null, model);
		}
		return true;
	}

	private void evaluate(DataGroupNode data, DataModel model) {
		// References resolve their absolute paths against model.data, while their local paths use
		// the given group.
		Object result = this.expression.getValue(data, model.data);
		// For a numeric target a non-null result must be a Number. For example, 2.7 stored as INTEGER
		// becomes 2, because intValue truncates.
		if ( result != null && resultType != null && resultType.isNumber() ) {
			// Convert result to number to match type expected for target
			if ( resultType == MetaItemNode.DataType.INTEGER ) {
				result = new Integer(((Number) result).intValue());
			} else if ( resultType == MetaItemNode.DataType.LONG ) {
				result = new Long(((Number) result).longValue());
			} else if ( resultType == MetaItemNode.DataType.FLOAT ) {
				result = new Float(((Number) result).floatValue());
			} else {
				// DOUBLE, and any other numeric type not listed above, ends up as a Double.
				result = new Double(((Number) result).doubleValue());
			}
		}
		// The update is only queued through addDataUpdate, not applied here; an absolute result
		// path is resolved from the model root, and any other path from the context group.
		if ( this.resPathType == PATH_ABSOLUTE ) {
			model.addDataUpdate( new SetValueTransaction(
					model.data, resultPath, result) );
		} else {
			model.addDataUpdate( new SetValueTransaction(data, resultPath, result) );
		}
	}
}
