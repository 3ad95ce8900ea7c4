/*
 * Compiles short text expressions over data-model paths into ParsedExpr trees and registers each
 * one with the model as a processor, together with the paths it depends on. parseAssignment and
 * parseCondition first resolve a context group and then pass a StreamTokenizer to parseExpression.
 * parseExpression reads the tokens left to right and keeps a stack of partial results. Each
 * operator helper pops its left operand and pushes an item that waits for a right operand, and
 * addOperand feeds the next value into that waiting operator. Operators have no precedence, and
 * parentheses are the only grouping. The context, scratch buffer, stack and subscription list are
 * instance fields reused by every call, so one instance handles one parse at a time.
 */
package no.fenreza.lib.data.model;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import no.fenreza.lib.data.BooleanOp;
import no.fenreza.lib.data.MetaGroupNode;
import no.fenreza.lib.data.MetaItemNode;
import no.fenreza.lib.data.MetaItemNode.DataType;
import no.fenreza.lib.data.MetaNode;
import no.fenreza.lib.data.model.ParsedExpr.BoolBinary;
import no.fenreza.lib.data.model.ParsedExpr.BoolNot;
import no.fenreza.lib.data.model.ParsedExpr.BooleanRef;
import no.fenreza.lib.data.model.ParsedExpr.ExprLiteral;
import no.fenreza.lib.data.model.ParsedExpr.ExprNode;
import no.fenreza.lib.data.model.ParsedExpr.NumBinary;
import no.fenreza.lib.data.model.ParsedExpr.NumBoolean;
import no.fenreza.lib.data.model.ParsedExpr.NumberRef;
import no.fenreza.lib.data.model.ParsedExpr.ObjBoolean;
import no.fenreza.lib.data.model.ParsedExpr.ObjectRef;
import no.fenreza.lib.data.model.ParsedExpr.OperatorNode;

public class ExprParser {
	final DataModel model;
	/**
	 * Group that local names and local paths are resolved against; reset by each parse call and
	 * left null when the context path is not found in metadata.
	 */
	MetaGroupNode contextMeta;
	/**
	 * Scratch buffer shared by path and operator parsing; each use clears it first, so a path must
	 * be turned into a String before the next step parses.
	 */
	StringBuilder sb = new StringBuilder();
	/**
	 * Paths the finished expression depends on, passed to model.addProcessor: the context path
	 * plus every absolute path met while parsing.
	 */
	List<String> subscrPaths = new ArrayList<String>();
	
	/**
	 * One parse-stack entry. A typed result sets one node field. An op field points at the operator
	 * that still waits for a right operand, usually the same object. It records the type that input accepts, not
	 * the result type. An entry with only path set is a reference whose type was not resolved, and
	 * the consuming operator picks its reference kind.
	 */
	class StackItem {
		public ExprNode<Boolean> boolNode = null;
		public ExprNode<Double> numNode = null;
		public ExprNode<? extends Object> objNode = null;
		public OperatorNode<Boolean> boolOp = null;
		public OperatorNode<Double> numOp = null;
		public OperatorNode<Object> objOp = null;
		public String path = null;
		public byte pathType;
		
		/**
		 * Checks boolean, then number, then object; returns null for a path-only or empty item,
		 * which parseAssignment rejects as an invalid expression.
		 */
		public ExprNode<?> getExprNode() {
			if(boolNode != null) return boolNode;
			if(numNode != null) return numNode;
			else return objNode;
		}
	}
	/**
	 * Cleared at the start of parseExpression; a complete expression leaves exactly one item.
	 */
	Stack<StackItem> parserStack = new Stack<StackItem>();
	
	/**
	 * Reads one path into sb and returns its kind. A word is appended only while the buffer is
	 * empty, ends in '/' or ':', or a predicate is open, so a second word ends the path. A leading
	 * '/' or ':' makes the path absolute, and a leading '/' is stored as ":/" (so "/a/b" becomes
	 * ":/a/b"). A later separator turns a local name such as "a" into a local path such as "a/b".
	 */
	public static byte parsePath(StreamTokenizer st, StringBuilder sb) throws IOException {
		boolean cont = true;
		boolean pred = false;
		boolean first = true;
		byte type = ParsedExpr.PATH_LOCAL_NAME;
		
		while(cont) {
			st.nextToken();
			
			if(st.ttype==StreamTokenizer.TT_WORD) {
				if(!pred && sb.length()>0 && sb.charAt(sb.length()-1)!='/' && sb.charAt(sb.length()-1)!=':') {
					cont = false;
				} else {
					sb.append(st.sval);
				}
			} else {
				if(st.ttype=='/' || st.ttype==':') {
					if(first) {
						type=ParsedExpr.PATH_ABSOLUTE;
						if(st.ttype=='/') sb.append(':');
					}
					else if(type==ParsedExpr.PATH_LOCAL_NAME) {
						type=ParsedExpr.PATH_LOCAL_PATH;
					}
					sb.append((char)st.ttype);
				} else if(st.ttype=='[') {
					sb.append('[');
					pred = true;
				} else if(st.ttype==']') {
					sb.append(']');
					pred = false;
				} else if(pred) {
					if(st.ttype==StreamTokenizer.TT_NUMBER) {
						// nval is a double, so a predicate index written 2 is stored as 2.0.
						sb.append(st.nval);
					} else if(st.ttype==StreamTokenizer.TT_EOF || st.ttype==StreamTokenizer.TT_EOL) {
						cont = false;
					} else if(st.ttype=='\'' || st.ttype=='"') {
						// Predicates compare raw text, so the quotes are dropped.
						sb.append(st.sval);
					} else {
						sb.append((char)st.ttype);
					}
				} else {
					// Outside a predicate, any other token (an operator, '=', end of input) ends
					// the path.
					cont = false;
				}
			}
			first = false;
		}
		// Every exit has read one token past the path, so that token is returned for the caller.
		st.pushBack();
		return type;
	}
	
	
	public ExprParser(DataModel model) {
		super();
		this.model = model;
	}

	public void parseAssignment(String contextPath, String text) throws IOException, ExprParserException {
		StreamTokenizer st = new StreamTokenizer(new StringReader(text));
		// StreamTokenizer treats '/' as a comment character by default; making it ordinary lets it
		// start and separate paths.
		st.ordinaryChar('/');
		
		sb.setLength(0);
		// parsePath leaves the token after the target unread, which must be '='.
		byte pathType = parsePath(st, sb);
		if(sb.length()==0) throw new ExprParserException("Assignment must start with a data path", st.lineno());
		String resultPath = sb.toString();
		
		this.contextMeta = null;
		MetaNode metaNode = null;
		if(contextPath!=null) {
			// The same slash-terminated string is later stored in the ParsedExpr and added to the
			// subscriptions.
			if(! contextPath.endsWith("/")) contextPath += "/";
			metaNode = model.metaData.findNode(contextPath);
		}
		if(metaNode!=null) {
			if(! (metaNode instanceof MetaGroupNode)) throw new ExprParserException("Context must be a group node", -1);
			this.contextMeta = (MetaGroupNode)metaNode;
		}
		
		// Resolved only after contextMeta is set, because local targets are looked up under it;
		// null when the target is unknown or is a group.
		DataType resultType = getDataType(resultPath, pathType);

		if(st.nextToken() != (int)'=') throw new ExprParserException("Equals ('=') expected for assignment", st.lineno());
		
		subscrPaths.clear();
		// Absolute references found by parseExpression are added after the context path.
		if(contextPath!=null) subscrPaths.add(contextPath);
		ExprNode<?> exprNode = parseExpression(st).getExprNode(); 
		if(exprNode==null) throw new ExprParserException("Invalid expression", st.lineno());
		ParsedExpr pe = new ParsedExpr(contextPath, resultPath, pathType, resultType);
		pe.setExpression(exprNode);
		model.addProcessor(pe, subscrPaths);
	}
	
	public ParsedExpr parseCondition(String contextPath, final String resultPath, String text) throws IOException, ExprParserException {
		StreamTokenizer st = new StreamTokenizer(new StringReader(text));
		st.ordinaryChar('/');

		this.contextMeta = null;
		MetaNode metaNode = null;
		// The lookup uses contextPath as given; the trailing '/' is added afterwards. contextPath
		// must not be null, since endsWith is called on it.
		metaNode = model.metaData.findNode(contextPath);
		if(metaNode!=null) {
			if(! (metaNode instanceof MetaGroupNode)) throw new ExprParserException("Context must be a group node", -1);
			this.contextMeta = (MetaGroupNode)metaNode;
		}
		
		if(! contextPath.endsWith("/")) contextPath += "/";

		subscrPaths.clear();
		subscrPaths.add(contextPath);
		
		StackItem si = parseExpression(st);
		// A lone unresolved path also fails here, because a path-only item has no boolNode.
		if(si.boolNode==null) throw new ExprParserException("Condition must be a boolean expression", st.lineno());
		
		// The result path is stored as a local path of boolean type, whatever its written form.
		ParsedExpr pe = new ParsedExpr(contextPath, resultPath, ParsedExpr.PATH_LOCAL_PATH, DataType.BOOLEAN);
		pe.setExpression(si.boolNode);
		
		model.addProcessor(pe, subscrPaths);
		
		return pe;
	}

	/**
	 * Values are pushed when the stack is empty or a '(' came just before; otherwise they become
	 * the right operand of the operator on top. With no precedence, 1 + 2 * 3 is read as (1 + 2) *
	 * 3, because '*' takes the finished sum as its left operand. In 2 * (3 + 4), '(' makes 3 start
	 * a new item, and ')' hands the finished sum to the waiting '*'.
	 */
	protected StackItem parseExpression(StreamTokenizer st) throws IOException, ExprParserException {
		StackItem si;
		int parCount = 0;
		boolean stackNext = true;	// Whether to add next token to stack (true) or combine with element on the stack
		
		parserStack.clear();
		
		while(st.nextToken()!=StreamTokenizer.TT_EOF) {
			if(st.ttype==StreamTokenizer.TT_NUMBER) {
				// When the top item is a finished value, the negative literal is split: for 5 -3
				// the stack holds 5, so a '-' operator is built from it and the literal becomes 3.
				// For 5 * -3 the '*' still waits, so -3 is kept. copySign also catches -0, which
				// compares equal to 0.
				if(!stackNext && !parserStack.isEmpty() && Math.copySign(1.0, st.nval) < 0 && !hasFreeInput(parserStack.peek())) {
					// A sign with no space after it is read as part of the number; here it subtracts.
					parseNumBinary(st, '-');
					st.nval = -st.nval;
				}
				si = new StackItem();
				si.numNode = new ExprLiteral<Double>(st.nval);
				
				if(stackNext || parserStack.isEmpty()) {
					parserStack.push(si);
					stackNext = false;
				} else {
					// Add as operand to operator
					StackItem stacked = parserStack.pop(); 
					addOperand(stacked, si, st);
					parserStack.push(stacked);
				}
				
			} else if(st.ttype==(int)'\'' || st.ttype==(int)'\"') {
				// A string literal is typed as an object, so among the operators only == and !=
				// accept it as a left operand.
				si = new StackItem();
				si.objNode = new ExprLiteral<String>(st.sval);
				
				if(stackNext || parserStack.isEmpty()) {
					parserStack.push(si);
					stackNext = false;
				} else {
					// Add as operand to operator
					StackItem stacked = parserStack.pop(); 
					addOperand(stacked, si, st);
					parserStack.push(stacked);
				}
				
			} else if((char)st.ttype == '+' || (char)st.ttype == '-' || (char)st.ttype == '*') {
				parseNumBinary(st, (char)st.ttype);

			} else if((char)st.ttype == '>' || (char)st.ttype == '<' || (char)st.ttype == '=' || (char)st.ttype == '!') {
				// Operators are one or two characters: a following '>' or '=' is joined and
				// anything else is pushed back. '=' and '<>' compare numbers, while '==' and '!='
				// compare objects. Other pairs such as '<=' or '>=' are rejected.
				sb.setLength(0);
				sb.append((char)st.ttype);
				
				st.nextToken();
				if(st.ttype==(int)'>' || st.ttype==(int)'=') {
					sb.append((char)st.ttype);
				} else {
					st.pushBack();
				}
				
				String op = sb.toString();
				if(op.equals(">")) parseNumBoolean(st, BooleanOp.Greater);
				else if(op.equals("<")) parseNumBoolean(st, BooleanOp.Less);
				else if(op.equals("=")) parseNumBoolean(st, BooleanOp.Equals); 
				else if(op.equals("<>")) parseNumBoolean(st, BooleanOp.NotEquals);
				else if(op.equals("==")) parseObjBoolean(st, BooleanOp.Equals);
				else if(op.equals("!=")) parseObjBoolean(st, BooleanOp.NotEquals);
				else if(op.equals("!")) {
					// '!' has no left operand, so a BoolNot is pushed on its own. If an operator
					// is already waiting, the not becomes its right operand, and the combined
					// item's boolOp is pointed at the not, so in a & !b the value b goes into the
					// not inside the &.
					parseBoolNot();
					if(!stackNext && parserStack.size()>1) {
						si = parserStack.pop();
						StackItem stacked = parserStack.pop();
						addOperand(stacked, si, st);
						stacked.boolOp = si.boolOp;
						parserStack.push(stacked);
					}
					// Ensures the next value is fed to the not instead of being pushed as a
					// separate item.
					stackNext = false;
				}
				else throw new ExprParserException("Invalid operator " + op, st.lineno());
			} else if((char)st.ttype == '&' || (char)st.ttype == '|' || (char)st.ttype == '^') {
				parseBoolBinary(st, (char)st.ttype);
				
			} else if(st.ttype == (int)'(') {
				// No stack item marks the open parenthesis; only the next value is kept from
				// combining.
				parCount++;
				stackNext = true;
			} else if(st.ttype == (int)')') {
				if(parCount==0) throw new ExprParserException("End parenthesis without matching start", st.lineno());
				parCount--;
				// Folds the group's item into the operator below it; with a single item there is
				// nothing to join.
				if(parserStack.size()>1) {
					si = parserStack.pop();
					StackItem stacked = parserStack.pop();
					addOperand(stacked, si, st);
					parserStack.push(stacked);
				}
			} else if(st.ttype == (int)'/' || st.ttype == ':') {
				st.pushBack();
				si = parseDataRef(st);
				if(stackNext || parserStack.isEmpty()) {
					parserStack.push(si);
					stackNext = false;
				} else {
					StackItem stacked = parserStack.pop();
					addOperand(stacked, si, st);
					parserStack.push(stacked);
				}
				
			} else if(st.ttype==StreamTokenizer.TT_WORD) {
				if(st.sval.equals("true") || st.sval.equals("false")) {
					si = new StackItem();
					boolean b = st.sval.equals("true");
					si.boolNode = new ExprLiteral<Boolean>(b);
					if(stackNext || parserStack.isEmpty()) {
						parserStack.push(si);
						stackNext = false;
					} else {
						// Add as operand to operator
						StackItem stacked = parserStack.pop(); 
						addOperand(stacked, si, st);
						parserStack.push(stacked);
					}
				} else if(st.sval.equals("div")) {
					parseNumBinary(st, '/');
					
				} else {
					// Any other word starts a path and is pushed back so parsePath reads it whole.
					st.pushBack();
					si = parseDataRef(st);
					if(stackNext || parserStack.isEmpty()) {
						parserStack.push(si);
						stackNext = false;
					} else {
						StackItem stacked = parserStack.pop();
						addOperand(stacked, si, st);
						parserStack.push(stacked);
					}
				}
			} else {
				throw new ExprParserException("Invalid character "+(char)st.ttype, st.lineno());
			}
		}
		// Empty input gives an item with no node, which both callers reject.
		if(parserStack.isEmpty()) {
			return new StackItem();
		}
		StackItem stacked = parserStack.pop();
		// Leftover items mean a value was never combined, e.g. 2 * (3 + 4 with no closing ')'
		// leaves the '*' and the sum.
		if(!parserStack.isEmpty()) {
			throw new ExprParserException("Invalid expression", st.lineno());
		}
		return stacked;
	}

	/**
	 * A local name is looked up as a direct child of the context, a local path relative to it, and
	 * an absolute path from the model root. Local kinds resolve only when a context group is set.
	 * Groups and unknown paths give null.
	 */
	private DataType getDataType(String path, byte pathType) {
		MetaNode m = null;
		if(pathType==ParsedExpr.PATH_LOCAL_NAME && contextMeta!=null) {
			m = contextMeta.getNode(path);
		} else if(pathType==ParsedExpr.PATH_LOCAL_PATH && contextMeta!=null) {
			m = contextMeta.findNode(path);
		} else if(pathType==ParsedExpr.PATH_ABSOLUTE) {
			m = model.metaData.findNode(path);
		}
		if(m!=null && m instanceof MetaItemNode) return ((MetaItemNode)m).getDataType();
		else return null;
	}
	
	protected StackItem parseDataRef(StreamTokenizer st) throws IOException, ExprParserException {
		sb.setLength(0);
		StackItem si;
		byte pathType = parsePath(st, sb);
		String path = sb.toString();
		
		// Only absolute references are added here; the context path was put in the list by the
		// caller.
		if(pathType==ParsedExpr.PATH_ABSOLUTE) subscrPaths.add(path);
		DataType dataType = getDataType(path, pathType);
		si = new StackItem();
		if(dataType==null) {
			si.path = path;
			si.pathType = pathType;
		} else if(dataType == DataType.BOOLEAN) {
			si.boolNode = new BooleanRef(path, pathType);
		} else if(dataType != null && dataType.isNumber) {
			si.numNode = new NumberRef(path, pathType);
		} else {
			si.objNode = new ObjectRef(path, pathType);
		}
		
		return si;
	}
	
	/**
	 * Pops the left operand and pushes a NumBinary waiting for its right operand. numNode and
	 * numOp hold the same object, so the item is both the value for a later operator and the
	 * target of the next value. An unresolved path is read as a number, and a boolean or string
	 * left operand throws.
	 */
	protected void parseNumBinary(StreamTokenizer st, char op) throws ExprParserException {
		if(parserStack.isEmpty()) throw new ExprParserException("Operator " + op + " without left operand", st.lineno()); 
		StackItem stacked = parserStack.pop();
		StackItem si = new StackItem();
		if(stacked.numNode!=null) {
			NumBinary pe = new NumBinary(op, stacked.numNode);
			si.numNode = pe;
			si.numOp = pe;
		} else if(stacked.path!=null) {
			NumberRef numRef = new NumberRef(stacked.path, stacked.pathType);
			NumBinary pe = new NumBinary(op, numRef);
			si.numNode = pe;
			si.numOp = pe;
		} else {
			throw new ExprParserException("Operator " + op + " type mismatch", st.lineno());
		}
		parserStack.push(si);
	}

	/**
	 * Follows the same pattern, but the result is boolean while the waiting input stays numeric,
	 * so boolNode and numOp hold the same comparison.
	 */
	protected void parseNumBoolean(StreamTokenizer st, BooleanOp op) throws ExprParserException {
		if(parserStack.isEmpty()) throw new ExprParserException("Operator " + op.symbol + " without left operand", st.lineno()); 
		StackItem stacked = parserStack.pop();
		StackItem si = new StackItem();
		if(stacked.numNode!=null) {
			NumBoolean pe = new NumBoolean(op, stacked.numNode);
			si.boolNode = pe;
			si.numOp = pe;
		} else if(stacked.path!=null) {
			NumberRef numRef = new NumberRef(stacked.path, stacked.pathType);
			NumBoolean pe = new NumBoolean(op, numRef);
			si.boolNode = pe;
			si.numOp = pe;
		} else {
			throw new ExprParserException("Operator " + op.symbol + " type mismatch", st.lineno());
		}
		parserStack.push(si);
	}
	
	/**
	 * Object comparison accepts a left operand of any type; an unresolved path becomes an
	 * ObjectRef.
	 */
	protected void parseObjBoolean(StreamTokenizer st, BooleanOp op) throws ExprParserException {
		if(parserStack.isEmpty()) throw new ExprParserException("Operator " + op.symbol + " without left operand", st.lineno()); 
		StackItem stacked = parserStack.pop();
		StackItem si = new StackItem();
		if(stacked.objNode!=null) {
			ObjBoolean pe = new ObjBoolean(op, stacked.objNode);
			si.boolNode = pe;
			si.objOp = pe;
		} else if(stacked.boolNode!=null) {
			ObjBoolean pe = new ObjBoolean(op, stacked.boolNode);
			si.boolNode = pe;
			si.objOp = pe;
		} else if(stacked.numNode!=null) {
			ObjBoolean pe = new ObjBoolean(op, stacked.numNode);
			si.boolNode = pe;
			si.objOp = pe;
		} else if(stacked.path!=null) {
			ObjectRef objRef = new ObjectRef(stacked.path, stacked.pathType);
			ObjBoolean pe = new ObjBoolean(op, objRef);
			si.boolNode = pe;
			si.objOp = pe;
		} else {
			throw new ExprParserException("Operator " + op.symbol + " type mismatch", st.lineno());
		}
		parserStack.push(si);
	}

	/**
	 * The left operand must be boolean or an unresolved path, which is read as a BooleanRef.
	 */
	protected void parseBoolBinary(StreamTokenizer st, char op) throws ExprParserException {
		if(parserStack.isEmpty()) throw new ExprParserException("Operator " + op + " without left operand", st.lineno()); 
		StackItem stacked = parserStack.pop();
		StackItem si = new StackItem();
		if(stacked.boolNode!=null) {
			BoolBinary pe = new BoolBinary(op, stacked.boolNode);
			si.boolNode = pe;
			si.boolOp = pe;
		} else if(stacked.path!=null) {
			BooleanRef boolRef = new BooleanRef(stacked.path, stacked.pathType);
			BoolBinary pe = new BoolBinary(op, boolRef);
			si.boolNode = pe;
			si.boolOp = pe;
		} else {
			throw new ExprParserException("Operator " + op + " type mismatch", st.lineno());
		}
		parserStack.push(si);
	}
	
	protected void parseBoolNot() {
		StackItem si = new StackItem();
		BoolNot pe = new BoolNot();
		si.boolNode = pe;
		si.boolOp = pe;
		parserStack.push(si);
	}

	/**
	 * True while the item's pending operator still lacks an operand, meaning the top of the stack
	 * is waiting rather than finished.
	 */
	private boolean hasFreeInput(StackItem si) {
		return (si.boolOp!=null && si.boolOp.hasFreeInput())
				|| (si.numOp!=null && si.numOp.hasFreeInput())
				|| (si.objOp!=null && si.objOp.hasFreeInput());
	}

	/**
	 * Feeds the operand into the first waiting input, checked as boolean, then number, then
	 * object. An unresolved path is turned into the reference kind that input needs. Throws when
	 * nothing waits, as for two values in a row like 1 2.
	 */
	protected void addOperand(StackItem operator, StackItem operand, StreamTokenizer st) throws ExprParserException {
		// Add as operand to operator
		if(operator.boolOp!=null && operator.boolOp.hasFreeInput()) {
			if(operand.boolNode!=null) {
				operator.boolOp.addInput(operand.boolNode);
			} else if(operand.path!=null) {
				operator.boolOp.addInput(new BooleanRef(operand.path, operand.pathType));
			} else {
				throw new ExprParserException("Operator expected boolean operand", st.lineno());
			}
		} else if(operator.numOp!=null && operator.numOp.hasFreeInput()) {
			if(operand.numNode!=null) {
				operator.numOp.addInput(operand.numNode);
			} else if(operand.path!=null) {
				operator.numOp.addInput(new NumberRef(operand.path, operand.pathType));
			} else {
				throw new ExprParserException("Operator expected numerical operand", st.lineno());
			}
		} else if(operator.objOp!=null && operator.objOp.hasFreeInput()) {
			// An object input also takes numbers and booleans; the operand's objNode is
			// overwritten so that the same node is reused.
			if(operand.numNode!=null) {
				operand.objNode = (ExprNode<?>)operand.numNode;
			} else if(operand.boolNode!=null) {
				operand.objNode = (ExprNode<?>)operand.boolNode;
			}
			if(operand.objNode!=null) {
				@SuppressWarnings("unchecked")
				ExprNode<Object> objNode = (ExprNode<Object>)operand.objNode; 
				operator.objOp.addInput(objNode);
			} else if(operand.path!=null) {
				operator.objOp.addInput(new ObjectRef(operand.path, operand.pathType));
			} else {
				throw new ExprParserException("Invalid expression", st.lineno());
			}
		} else {
			throw new ExprParserException("Invalid expression", st.lineno());
		}

	}
}
