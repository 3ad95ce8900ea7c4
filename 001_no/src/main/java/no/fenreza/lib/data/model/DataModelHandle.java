/*
 * Provides a DataHandle over nodes owned by a DataModel. Reads resolve paths against either the
 * model root or the current context node, and writes never touch nodes directly: they queue
 * transactions through model.addDataUpdate. Global paths start with ":"; a leading "/" gets ":"
 * added, and relative paths are appended to contextPath. contextPath ends in "/" whenever it comes
 * from handleFromPath or getDataHandle. Subscriber, provider, processor and transaction calls
 * forward to the model, with their paths made global first.
 */
package no.fenreza.lib.data.model;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataPath;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.MergeTransaction;
import no.fenreza.lib.data.RemoveTransaction;
import no.fenreza.lib.data.SetValueTransaction;
import no.fenreza.lib.data.TransactionException;

public class DataModelHandle extends DataHandleImpl {

	final DataModel model;	
	/**
	 * Global path of this handle's context, used as the prefix for relative paths and as the base
	 * of provider paths.
	 */
	final String contextPath;
	
	/**
	 * Only paths starting with "/" are made global, so "/a/b" becomes ":/a/b" while "a/b" stays
	 * relative. Null or empty input yields the root ":/".
	 */
	public static String normalizePath(String path) {
		if (path == null || path.length() == 0)
			return ":/";
		else if (path.charAt(0) == ':')
			return path;
		else if (path.charAt(0) == '/')
			return ":" + path;
		else
			return path;
	}

	/**
	 * Unlike normalizePath, bare names are made global under the root, so "a/b" becomes ":/a/b".
	 */
	public static String normalizeGlobalPath(String path) {
		if (path == null || path.length() == 0)
			return ":/";
		else if (path.charAt(0) == ':')
			return path;
		else if (path.charAt(0) == '/')
			return ":" + path;
		else
			return ":/" + path;
	}

	
	
	/**
	 * Builds a global path ending in "/" and looks up its nodes in the model data; for example
	 * "/a" gives ":/a/" and "x" gives ":/x/". For an "instance(" prefix, the text from index 10 up
	 * to the first ")" is placed after ":", followed by the rest of the path.
	 */
	public static DataModelHandle handleFromPath(DataModel model, String path) {		
		String normPath;
		if (path == null || path.length() == 0)
			normPath = ":/";
		else {
			StringBuilder sb = new StringBuilder();
			if (path.charAt(0) == ':')
				sb.append(path);
			else if (path.charAt(0) == '/')
				sb.append(':').append(path);
			else if (path.startsWith("instance(")) {
				int endIndex = path.indexOf(')');
				sb.append(':').append(path.substring(10, endIndex));
				sb.append(path.substring(endIndex + 1));
			} else
				sb.append(":/").append(path);

			// The check looks at the original path, so "a/" becomes ":/a/" without a doubled
			// slash.
			if (!path.endsWith("/"))
				sb.append('/');
			
			normPath = sb.toString();
		}
		
		List<DataNode> nodes = model.data.getNodes(normPath);		
		return new DataModelHandle(model, nodes, normPath);
	}

	

	DataModelHandle(DataModel model, DataNode node, String normPath) {
		super(node);

		this.model = model;
		this.contextPath = normPath;
	}

	
	
	DataModelHandle(DataModel model, List<DataNode> nodes, String normPath) {
		super(nodes);

		this.model = model;
		this.contextPath = normPath;
	}

	
	
	/**
	 * Relative paths are appended directly to contextPath, so with context ":/a/" the path "b"
	 * gives ":/a/b". An empty path gives the context itself.
	 */
	protected String getGlobalDataPath(String path) {
		if (path == null || path.length() == 0)
			return contextPath;
		else if (path.charAt(0) == ':')
			return path;
		else if (path.charAt(0) == '/')
			return ":" + path;
		else
			return contextPath + path;
	}

	
	
	@Override
	public DataNode getNode() {
		// Outside callers cannot get the node; package code such as DataProvider.init uses
		// getNodeInter instead.
		throw new TransactionException("No direct access to DataNodes managed by model");
	}
	
	

	/**
	 * Returns the current context node, or null when index is negative.
	 */
	DataNode getNodeInter() {
		if (index < 0)
			return null;
		return contextNodes[index];
	}



	@Override
	public DataHandle getDataHandle(String path) {
		// Nodes come from getDataNodes, while the new context path comes from getGlobalDataPath
		// with a "/" added if missing, so later relative paths append cleanly.
		List<DataNode> nodes = getDataNodes(path);
		String p = getGlobalDataPath(path);
		if (p.endsWith("/"))
			return new DataModelHandle(model, nodes, p);
		else
			return new DataModelHandle(model, nodes, p + "/");
	}



	@Override
	protected DataValueNode getValueNode(String path) {
		// A path holding "/", "[" or ":" is resolved as a path: from the model root when it
		// normalizes to a leading ":", otherwise from the current node. The first match's value
		// node is returned, or null. A plain name is looked up as a child of the current node.
		if (index < 0)
			return null;
		else if (path == null || path.length() == 0)
			return contextNodes[index].getValueNode(null);
		else if (path.contains("/") || path.contains("[") || path.contains(":")) {
			String p = normalizePath(path);
			List<DataNode> list = new ArrayList<DataNode>();
			
			if (p.charAt(0) == ':')
				model.data.getNodes(list, new DataPath(p));
			else
				contextNodes[index].getNodes(list, new DataPath(p));
			
			return list.size() > 0 ? list.get(0).getValueNode(null) : null;
		} else 
			return contextNodes[index].getValueNode(path);
	}
	
	
	
	@Override
	protected List<DataNode> getDataNodes(String path) {
		// Uses the same routing as getValueNode but returns every match. The list is empty when
		// index is negative, and an empty path yields the context node itself.
		List<DataNode> nodes = new ArrayList<DataNode>();
		if (index >= 0) {
			if (path == null || path.length() == 0)
				nodes.add(contextNodes[index]);
			else if (path.contains("/") || path.contains("[") || path.contains(":")) {
				String p = normalizePath(path);
				if (p.charAt(0) == ':')
					model.data.getNodes(nodes, new DataPath(p));
				else
					contextNodes[index].getNodes(nodes, new DataPath(p));
			} else 
				nodes = contextNodes[index].getChildNodes(path, null);
		}
		return nodes;
	}
	


	@Override
	public void addDataSubscriber(String path, DataUpdateSubscriber sub) {
		// Paths are anchored to contextPath at registration time, so the model only ever sees
		// global paths.
		model.addDataSubscriber(getGlobalDataPath(path), null, null, sub);
	}



	@Override
	public void addDataSubscriber(String path, String subPath, String predicate, DataUpdateSubscriber sub) {
		model.addDataSubscriber(getGlobalDataPath(path), subPath, predicate, sub);
	}



	@Override
	public void removeDataSubscriber(String path, DataUpdateSubscriber sub) {
		model.removeDataSubscriber(getGlobalDataPath(path), sub);
	}



	@Override
	public void removeDataSubscriber(DataUpdateSubscriber sub) {
		model.removeDataSubscriber(null, sub);
	}
	
	
	
	public boolean activateProvider(DataUpdateSubscriber sub, String name, DataNode config) {
		return model.activateProvider(sub, name, config);
	}
	
	
	
	public void deactivateProvider(DataUpdateSubscriber sub, String name) {
		model.deactivateProvider(sub, name);
	}
	
	
	
	/**
	 * Each path is made global before registration, so "x" under ":/a/" becomes ":/a/x".
	 */
	public void addProcessor(DataModel.DataProcessor proc, List<String> subscrPaths) {
		List<String> globalPaths = new ArrayList<String>(subscrPaths.size());
		for (String s: subscrPaths)
			globalPaths.add(getGlobalDataPath(s));
		model.addProcessor(proc, globalPaths);
	}
	

	
	public void addProcessor(DataModel.DataProcessor proc, String path, String subPath, String pred) {
		model.addProcessor(proc, getGlobalDataPath(path), subPath, pred);
	}
	

	
	@Override
	public boolean hasOpenTransaction() {
		// Transaction state lives in the model, so it is shared by every handle on that model.
		return model.openTransaction != null;
	}

	
	
	@Override
	public void startTransaction(DataUpdateSubscriber owner, TransactionCommitCallback callback) {
		// Handles always pass false as the third argument, while DataProvider.startTransaction
		// passes true.
		model.startTransaction(owner, callback, false);
	}
	

	
	@Override
	public void startTransaction() {
		model.startTransaction(null, null, false);
	}



	@Override
	public void commitTransaction() {
		model.commitTransaction();
	}


	
	@Override
	public void cancelTransaction() {
		model.cancelTransaction();
	}


	
	@Override
	public void setValue(String path, Object value) {
		// With a null path the current node must be a value node, and a ValueNodeTransaction is
		// queued for it. Otherwise a SetValueTransaction is queued on the model root for global
		// paths, or on the current group for relative ones. Nothing is applied here.
		if (index < 0)
			throw new TransactionException("DataHandle node is null");

		if (path == null) {
			DataValueNode n = contextNodes[index].getValueNode(null);
			if (n == null)
				throw new TransactionException("DataHandle node is DataGroupNode");

			model.addDataUpdate(model.new ValueNodeTransaction(n, value));
		} else {
			String p = normalizePath(path);
			if (p.charAt(0) == ':')
				model.addDataUpdate(new SetValueTransaction(model.data, p, value));
			else {
				DataGroupNode group = contextNodes[index].getGroupNode(null);
				if (group == null)
					throw new TransactionException("DataHandle node is DataValueNode");

				model.addDataUpdate(new SetValueTransaction(group, p, value));
			}
		}
	}
	
	
	

	@Override
	public void removeValue(String path) {
		// An empty path is refused here; normalizePath would otherwise turn it into the root ":/".
		if (index < 0)
			throw new TransactionException("DataHandle node is null");
		else if (path == null || path.length() == 0)
			throw new TransactionException("removeValue path can't null/empty");
		else {			
			String p = normalizePath(path);
			if (p.charAt(0) == ':')
				model.addDataUpdate(new RemoveTransaction(model.data, p));
			else {
				DataGroupNode group = contextNodes[index].getGroupNode(null);
				if (group == null)
					throw new TransactionException("DataHandle node is DataValueNode");

				model.addDataUpdate(new RemoveTransaction(group, p));
			}
		}
	}


	
	@Override
	public void addNode(DataNode newNode) {
		// Queues an AddNodeTransaction on the current node, which must be a group.
		if (index < 0)
			throw new TransactionException("DataHandle node is null");
		else if (newNode == null)
			throw new TransactionException("addNode newNode can't be null");
		else {			
			DataGroupNode group = contextNodes[index].getGroupNode(null);
			if (group == null)
				throw new TransactionException("DataHandle node is DataValueNode");

			model.addDataUpdate(model.new AddNodeTransaction(group, newNode));
		}
		
	}
	
	
	
	@Override
	public void mergeNode(DataNode newNode) {
		// Queues a MergeTransaction on the current node, which must be a group.
		if (index < 0)
			throw new TransactionException("DataHandle node is null");
		else if (newNode == null)
			throw new TransactionException("mergeNode newNode can't be null");
		else {			
			DataGroupNode group = contextNodes[index].getGroupNode(null);
			if (group == null)
				throw new TransactionException("DataHandle node is DataValueNode");

			model.addDataUpdate(new MergeTransaction(group, newNode));
		}
	}
	
	
	
	@Override
	public void changeName(String nodeName, String predicate, String newName) {
		// Queues a NodeNameTransaction on the current group, where nodeName and predicate select
		// the children to rename.
		if (index < 0)
			throw new TransactionException("DataHandle node is null");
		else {			
			DataGroupNode group = contextNodes[index].getGroupNode(null);
			if (group == null)
				throw new TransactionException("DataHandle node is DataValueNode");

			model.addDataUpdate(model.new NodeNameTransaction(group, nodeName, predicate, newName));
		}
	}


	
}
