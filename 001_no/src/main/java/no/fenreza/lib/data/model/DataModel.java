/*
 * Holds a data tree, the meta tree that describes it, a tree of update subscribers, and the files,
 * serializers, providers, processors and rules attached to them. An init method fills the data
 * root once and builds the root handle; whether the root handle is set decides whether a later
 * call runs directly or goes through the queue. Changes are collected in an open DataTransaction,
 * or wrapped in a model transaction, and put on a bounded queue. The queue runs one transaction at
 * a time: it executes the head, walks the subscriber tree down modified branches to notify
 * subscribers, and writes every instance that has a file once no more transactions are waiting.
 * Subscribers may start and commit new transactions while being notified; these wait in the queue
 * behind the running head, and loop counters limit how long such chains can run.
 */
package no.fenreza.lib.data.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataNotFoundException;
import no.fenreza.lib.data.DataPath;
import no.fenreza.lib.data.DataPredicate;
import no.fenreza.lib.data.DataRestrictionException;
import no.fenreza.lib.data.DataSerializer;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.MergeTransaction;
import no.fenreza.lib.data.MetaGroupNode;
import no.fenreza.lib.data.MetaNode;
import no.fenreza.lib.data.SetDefaultTrav;
import no.fenreza.lib.data.TransactionException;
import no.fenreza.lib.log.Flog;
import no.fenreza.lib.log.LogEvent;
import no.fenreza.lib.log.Logger;

/**
 * A DataModel is the top level container for data nodes, and the primary entry
 * point for data-centered operations.
 * 
 * <p>
 * The primary data structure is an internal tree of DataNodes, with
 * MetaGroupNodes and MetaNodes describing their types.
 * 
 * <p>
 * Data can be persisted to file using DataSerializers, and DataProviders can
 * be registered to supply data to the model.
 * 
 * <p>
 * Client classes can either work directly with the internal data structure, or
 * through instances of the DataHandle interface.
 * 
 * <p>
 * Data updates are collected in transactions, which are queued and executed
 * one at a time. Subscribers are notified of modified data after each
 * executed transaction.
 */
public class DataModel {

  /**
   * A DataProcessor performs operations on a data subtree if notified by a
   * DataHandle (when registered with the addProcessor call) that the data has
   * been changed.
   * 
   * The process method receives a DataHandle to the DataNode where the
   * interesting contents is, and has triggered notification.
   * 
   * There is no default implementation of DataProcessor. Classes that inherit
   * from DataProcessor must define the getId and process methods.
   */
  public static abstract class DataProcessor implements DataHandle.DataUpdateSubscriber {

    /**
     * This method defines the identifying name of the DataProcessor.
     * 
     * @return
     */
    public abstract String getId();

    /**
     * This method performs an operation on the data model.
     * 
     * @param data
     * @return true to commit the transaction, false to cancel it
     */
    public abstract boolean process(DataHandle data);

    /**
     * This method satisfies the DataUpdateSubscriber interface. The
     * onDataValueUpdate implementation calls process within a transaction, then
     * uses method return value to either commit or cancel the transaction.
     */
    @Override
    public final void onDataValueUpdate(DataHandle data) {
      // The cast requires the handle to be a DataModelHandle. The transaction is opened on the
      // handle's own model with this processor as owner, so the notification pass that follows the
      // commit skips this processor for the change it made itself. The value returned by process
      // then decides whether the collected updates are queued or dropped.
      DataModelHandle impl = (DataModelHandle) data;
      impl.model.startTransaction(this, null, true);
      if (process(data))
        data.commitTransaction();
      else
        data.cancelTransaction();
    }
  };

  // Internal members
  protected static final int STACK_SIZE_LIMIT = 16;
  /**
   * Counts consecutive executions that found other transactions still waiting: at exactly 100 a
   * single warning is logged, and once the count passes 200 the whole queue is dropped.
   */
  protected static final int TRANS_LOOP_WARNING = 100;
  protected static final int TRANS_LOOP_ERROR = 200;
  protected static final String TRANS_EX = "Attempt to change data outside transaction";

  /**
   * Create a DataModel with the default logger and a transaction queue size
   * of 32.
   */
  public DataModel() {
    this(Flog.getDefaultLogger(), 32);
  }

  /**
   * Create a DataModel using a specific Logger and with a default transaction
   * queue size of 32.
   * 
   * @param logger
   *          The custom log
   */
  public DataModel(Logger logger) {
    this(logger, 32);
  }

  /**
   * Create a DataModel with the given transaction queue size.
   * 
   * @param logger
   * @param queueSize
   */
  public DataModel(Logger logger, int queueSize) {
    // The empty-named group put here describes the main instance, which the other methods find by
    // the name "". The queue is an ArrayBlockingQueue with fixed capacity; with the default of 32,
    // adding a 33rd pending transaction throws IllegalStateException.
    log = logger;
    metaData.putNode(new MetaGroupNode(""));
    transactions = new ArrayBlockingQueue<>(queueSize);
  }

  /**
   * Builds a model by reading the main data file with the main serializer.
   * Meta data is also read from the file.
   * 
   * @throws IOException
   *           if no serializer or file is specified, or the data could not be
   *           read
   */
  public void initFromFile() throws IOException {
    // A non-null root handle marks the model as initialized for every init method, so a second
    // init call of any kind does nothing.
    if (rootHandle != null)
      return; // Already initialized
    log.info("Initializing DataModel from file");

    if (serializer == null) {
      log.error("No DataSerializer specified");
      throw new IOException("No DataSerializer specified");
    }
    // A null instance name resolves to the main file; null back means no main file was set.
    InputStream is = getInputStream(null);
    if (is == null) {
      log.error("No data file specified");
      throw new IOException("No data file specified");
    }

    // Meta data is read along with the values, and the result is parsed against the main
    // instance's meta group.
    serializer.setIncludeMeta(true);
    DataSerializer.ParseResult pr;
    try {
      // The finally closes the stream even when deserialization throws. Parse problems come back
      // in the result and are logged before the data is checked, so they are recorded even when
      // the load then fails.
      pr = serializer.deSerialize(is, (MetaGroupNode) metaData.getNode(""));
    } finally {
      is.close();
    }
    for (LogEvent le : pr.errors)
      log.log(le);

    if (pr.data == null) {
      log.error("Error reading data from file - could not initialize model");
      throw new IOException("Error reading data from file - could not initialize model");
    }

    data.addNodeRaw(pr.data);
    log.info("DataModel initialized from file");
    // The root handle is bound to the first child of the data root, under the global path ":/".
    rootHandle = new DataModelHandle(this, (DataGroupNode) data.getChildNode(0), ":/");
  }

  /**
   * Builds a model containing data nodes created from all MetaNodes.
   */
  public void initFromMeta() {
    if (rootHandle != null)
      return; // Already initialized

    // Every top-level meta node creates its own data under the data root, including the main group
    // put in by the constructor.
    for (MetaNode meta : metaData)
      meta.createData(data, false);

    log.info("DataModel initialized from meta data");
    rootHandle = new DataModelHandle(this, (DataGroupNode) data.getChildNode(0), ":/");
  }

  /**
   * Builds a model containing the root data node and an empty main instance.
   */
  public void initEmpty() {
    if (rootHandle != null)
      return; // Already initialized

    // Only a single group bound to the main meta group is added, so the root handle below points
    // at it.
    data.addNodeRaw(new DataGroupNode((MetaGroupNode) metaData.getNode("")));

    log.info("DataModel initialized to empty data");
    rootHandle = new DataModelHandle(this, (DataGroupNode) data.getChildNode(0), ":/");
  }

  /**
   * Initialize this model from an existing model.
   * 
   * Call copyMetaData(someModel, name) first to load the meta data for the new
   * model.
   * 
   * @param origin
   *          specifies the data to clone
   * @param instance
   *          specifies "" for the main instance, null to copy all nodes
   *          or a string for the data instance to copy.
   */
  public void initFromModel(DataModel origin, String instance) {
    // A null instance copies every top-level instance; otherwise only instances whose name equals
    // it, so "" selects the main instance. Clones are added, not the origin's own nodes.
    DataGroupNode originNode = origin.data;
    for (int i = 0; i < originNode.childNodes(); ++i) {
      DataNode n = originNode.getChildNode(i);
      if ((instance == null) || instance.equals(n.name))
        data.addNode(n.cloneNode());
    }

    // Unlike the other init methods, this one does not check the root handle first.
    rootHandle = new DataModelHandle(this, (DataGroupNode) data.getChildNode(0), ":/");
  }

  /**
   * Initialize this model from an existing model.
   * 
   * Call copyMetaData(someModel, name) first to load the meta data for the new
   * model.
   * 
   * @param origin
   *          specifies the data to clone
   * @param instance
   *          specifies "" for the main instance, null to copy all nodes
   *          or a string for the data instance to copy.
   */
  public void initFromModel(DataModelHandle origin, String instance) {
    initFromModel(origin.model, instance);
  }

  /**
   * Set main DataSerializer
   * 
   * @param serializer
   */
  public void setMainSerializer(DataSerializer serializer) {
    this.serializer = serializer;
  }

  /**
   * Set main file for the DataModel.
   * 
   * @param file
   */
  public void setMainFile(File file) {
    this.mainFile = file;
  }

  /**
   * Set DataSerializer for a specific data instance within DataModel.
   * 
   * @param instanceName
   * @param serializer
   */
  public void setInstanceSerializer(String instanceName, DataSerializer serializer) {
    // Both instance maps are created lazily on first registration, so their readers check for
    // null.
    if (instanceSer == null)
      instanceSer = new HashMap<String, DataSerializer>();
    instanceSer.put(instanceName, serializer);
  }

  /**
   * Set file for a specific data instance within DataModel.
   * 
   * @param instanceName
   * @param file
   */
  public void setInstanceFile(String instanceName, File file) {
    if (instanceFiles == null)
      instanceFiles = new HashMap<String, File>();
    instanceFiles.put(instanceName, file);
  }

  /**
   * Write a DataModel data instance to a file.
   * 
   * @param instanceName
   *          names the instance to write to file, null for the main instance.
   * @param file
   *          is the destination file
   */
  public void writeToFile(String instanceName, File file) throws IOException {
    // A null name selects the main instance "". If several instances share a name, only the first
    // is written.
    List<DataNode> instNode;
    if (instanceName == null)
      instNode = data.getChildNodes("", null);
    else
      instNode = data.getChildNodes(instanceName, null);

    // When nothing matches, the method returns before the FileOutputStream is built, so the target
    // file is left untouched.
    if (instNode.size() == 0) {
      log.warn("No data instance found with name $", instanceName, 0);
      return;
    }

    // The stream is closed in the finally even when serialization fails.
    OutputStream os = new FileOutputStream(file);
    try {
      writeToStream((DataGroupNode) instNode.get(0), os);
    } finally {
      os.close();
    }
  }

  /**
   * Currently does nothing.
   * 
   * @param instanceName
   * @param file
   */
  public void mergeFromFile(String instanceName, File file) {

  }

  /**
   * Get input stream for data model, given an instance name.
   * 
   * Either an instance file, the main file or null (in which case
   * data can't be loaded from file).
   * 
   * @param instanceName
   * @return
   * @throws FileNotFoundException
   */
  protected InputStream getInputStream(String instanceName) throws FileNotFoundException {
    // Null and "" both select the main file. Any other name is looked up in the instance file map;
    // if the map was never created or has no entry, null comes back so callers can skip that
    // instance.
    File f = null;
    if ((instanceName == null) || instanceName.equals(""))
      f = mainFile;
    else if (instanceFiles != null)
      f = instanceFiles.get(instanceName);
    if (f == null)
      return null;
    // FileInputStream throws FileNotFoundException when the file cannot be opened.
    return new FileInputStream(f);
  }

  /**
   * Get output stream for data model, given an instance name.
   * 
   * @param instanceName
   * @return
   * @throws FileNotFoundException
   */
  protected OutputStream getOutputStream(String instanceName) throws FileNotFoundException {
    // Same lookup as getInputStream. Here FileOutputStream creates the file, or truncates an
    // existing one, as soon as it is opened.
    File f = null;
    if ((instanceName == null) || instanceName.equals(""))
      f = mainFile;
    else if (instanceFiles != null)
      f = instanceFiles.get(instanceName);
    if (f == null)
      return null;

    return new FileOutputStream(f);
  }

  /**
   * Serialize data instance to a stream.
   * <p>
   * The serializer used is either an instance serializer (from
   * setInstanceSerializer) or the main serializer
   * </p>
   * 
   * @param instance
   * @param os
   * @throws IOException
   */
  protected void writeToStream(DataGroupNode instance, OutputStream os) throws IOException {
    // The main instance always uses the main serializer, even if an instance serializer was
    // registered under "". Other instances use their own serializer when one is registered and
    // otherwise fall back to the main one.
    DataSerializer ser = serializer;
    if (!instance.name.equals("")) {
      if ((instanceSer != null) && instanceSer.containsKey(instance.name))
        ser = instanceSer.get(instance.name);
    }
    if (ser == null) {
      log.error("No DataSerializer specified");
      throw new IOException("No DataSerializer specified");
    }
    ser.serialize(instance, os);
    // Flushes but does not close; closing is left to the caller that opened the stream.
    os.flush();
  }

  /**
   * Save all data instances which have a file to file.
   */
  protected void persistAll() {
    // Each top-level instance is cast to DataGroupNode and handled on its own.
    for (int i = 0; i < data.childNodes(); ++i) {
      DataGroupNode n = (DataGroupNode) data.getChildNode(i);
      try {
        // Instances with no file get a null stream and are skipped. An IOException for one
        // instance is logged and the loop goes on with the next, so one bad file does not stop the
        // others from being written.
        OutputStream os = getOutputStream(n.name);
        if (os != null) {
          if (n.name.equals(""))
            log.info("Writing main data instance to file");
          else
            log.info("Writing data instance $ to file", n.name, 0);
          try {
            writeToStream(n, os);
          } finally {
            os.close();
          }
        }
      } catch (IOException e) {
        log.error("Error writing data to file", e);
      }
    }
  }

  /**
   * Get a handle to the root data node. <p> This provides absolute access to the
   * whole data model, and you should think carefully about handing it over to
   * external parties.
   * 
   * @return
   */
  public DataModelHandle getRootHandle() {
    return rootHandle;
  }

  /**
   * Get a DataModelHandle pointing to a specific data node.
   * 
   * @param path
   * @return
   */
  public DataModelHandle getDataHandle(String path) {
    // Path resolution is left to DataModelHandle.handleFromPath.
    return DataModelHandle.handleFromPath(this, path);
  }

  // Internal transaction types

  protected abstract class ModelTransaction implements DataHandle.Transaction {
    /**
     * Set by executeNextTransaction when this transaction starts running at the head of the queue.
     * addTransaction and commitTransaction test it on the head to decide whether to run now or
     * only queue.
     */
    protected boolean inCommit = false;
    /**
     * A subscriber equal to the owner is skipped during the notification pass for this
     * transaction.
     */
    protected final DataHandle.DataUpdateSubscriber owner;
    protected final DataHandle.TransactionCommitCallback callback;

    protected ModelTransaction(DataHandle.DataUpdateSubscriber owner, DataHandle.TransactionCommitCallback callback) {
      this.owner = owner;
      this.callback = callback;
    }

    /**
     * Execute the operation defined
     * 
     * @return true if the modification has changed the Data model
     */
    @Override
    public abstract boolean execute();
  }

  /**
   * Collects single updates added through addDataUpdate between startTransaction and
   * commitTransaction, and runs them as one queued unit.
   */
  protected class DataTransaction extends ModelTransaction {
    List<DataHandle.Transaction> updates;
    boolean internal;

    protected DataTransaction(DataHandle.DataUpdateSubscriber owner, DataHandle.TransactionCommitCallback callback,
        boolean internal) {
      super(owner, callback);
      this.internal = internal;
      updates = new ArrayList<>();
    }

    @Override
    public boolean execute() {
      boolean changed = false;

      // Updates run in the order they were added. An exception from one is logged and the rest
      // still run, so a partly applied transaction is possible. The result is true if any update
      // reported a change.
      for (DataHandle.Transaction trans : updates) {
        try {
          if (trans.execute())
            changed = true;
        } catch (Exception e) {
          log.warn("A DataTransaction operation failed", e);
        }
      }
      return changed;
    }

    @Override
    public String toString() {
      return "DataTransaction";
    }
  }

  /**
   * Default transaction type to change a value in model nodes.
   */
  protected class ValueNodeTransaction implements DataHandle.Transaction {
    final DataValueNode target;
    final Object value;
    boolean internal = false;

    public ValueNodeTransaction(DataValueNode target, Object value) {
      this.target = target;
      this.value = value;
    }

    /*
     * Execute a value node transaction, returns true if the model was actually
     * modified
     */
    @Override
    public boolean execute() {
      target.setValue(value);
      // The change result is the node's modified flag read right after the value is set.
      return target.isModified();
    }
  }

  /**
   * Default transaction type to add a node.
   */
  protected class AddNodeTransaction implements DataHandle.Transaction {
    final DataGroupNode target;
    final DataNode newNode;
    boolean internal = false;

    public AddNodeTransaction(DataGroupNode target, DataNode newNode) {
      this.target = target;
      this.newNode = newNode;
    }

    @Override
    public boolean execute() {
      // Always reports a change; the internal flag is passed through to addNode.
      target.addNode(newNode, internal);
      return true;
    }
  }

  /**
   * Default transaction type to set node name.
   */
  protected class NodeNameTransaction implements DataHandle.Transaction {
    final DataGroupNode target;
    final String nodeName;
    final String predicate;
    final String newName;
    boolean internal = false;

    public NodeNameTransaction(DataGroupNode target, String nodeName, String predicate, String newName) {
      this.target = target;
      this.nodeName = nodeName;
      this.predicate = predicate;
      this.newName = newName;
    }

    @Override
    public boolean execute() {
      // The predicate string is parsed again for the removal below, so finding and removing each
      // use their own predicate object.
      List<DataNode> nodes = target.getChildNodes(nodeName, new DataPredicate(predicate));
      if (nodes.size() > 0) {
        // Only the first match's meta node is checked; if it is set, the exception leaves every
        // matching node in place.
        if (nodes.get(0).getMetaNode() != null)
          throw new DataRestrictionException("Can't change name of node which has MetaNode");

        // Renaming is done by replacing the nodes with renamed clones
        target.removeNodes(nodeName, new DataPredicate(predicate), internal);
        // Matching nodes are removed first, then clones carrying the new name are added back, so
        // each renamed node is a new object.
        for (DataNode n : nodes)
          target.addNode(n.cloneNode(newName, false, false), internal);
        return true;
      }
      return false;
    }
  }

  // Shared members
  protected MetaGroupNode metaData = new MetaGroupNode("model");
  protected DataGroupNode data = new DataGroupNode(metaData);
  /**
   * Stays null until an init method runs. addMetaNode and removeMetaNode test it to choose the
   * queue over direct meta edits, and copyMetaData refuses to run once it is set.
   */
  protected DataModelHandle rootHandle = null;
  /**
   * Root of a tree that mirrors data paths segment by segment, with subscribers stored at the node
   * where their path ends.
   */
  protected DataSubscriberNode subscribers = new DataSubscriberNode("model");
  /**
   * True from the moment a clear is requested during a commit until the queued clear runs. While
   * it is true, executeNextTransaction skips every notification pass.
   */
  protected boolean clearingSubscr = false;
  protected Logger log;

  // Transaction management
  protected DataTransaction openTransaction = null;
  /**
   * The head is the running transaction, or the next one to run; later entries wait until it has
   * been polled.
   */
  protected Queue<ModelTransaction> transactions;
  /**
   * Reset to 0 only when a modifying transaction finishes with nothing else waiting.
   */
  protected int transCount = 0;
  protected Stack<DataTransaction> stack = new Stack<>();

  // Persistence
  protected DataSerializer serializer;
  protected File mainFile;
  protected Map<String, DataSerializer> instanceSer = null;
  protected Map<String, File> instanceFiles = null;

  /**
   * Providers, processors and rules are keyed by name or id, and each map is created on first use.
   */
  protected Map<String, DataProvider> providers = null;
  protected Map<String, DataProcessor> processors = null;
  protected Map<String, Rule> rules = null;
  protected ExprParser parser = null;

  /**
   * Carries one subscription: the subscriber, plus an optional sub path and predicate that only
   * group subscriber nodes use. The one-argument form is used for removal requests, where only the
   * subscriber matters.
   */
  protected class SubscriberFields {
    public final DataHandle.DataUpdateSubscriber subscr;
    public final String subPath;
    public final String predicate;

    public SubscriberFields(DataHandle.DataUpdateSubscriber subscr) {
      this.subscr = subscr;
      subPath = null;
      predicate = null;
    }

    public SubscriberFields(DataHandle.DataUpdateSubscriber subscr, String subPath, String predicate) {
      this.subscr = subscr;
      this.subPath = subPath;
      this.predicate = predicate;
    }
  };

  /**
   * One node per path segment. Its subscriber list and path are set when the first subscriber
   * lands here, and children are added on demand.
   */
  protected class DataSubscriberNode {
    public final String name;
    public String path;
    public List<DataHandle.DataUpdateSubscriber> subscrList = null;
    public List<DataSubscriberNode> childNodes = null;

    public DataSubscriberNode(String n) {
      name = n;
    }

    /**
     * Linear search by segment name; returns null when there are no children or no child has that
     * name.
     */
    private DataSubscriberNode getChild(String name) {
      if (childNodes != null)
        for (DataSubscriberNode n : childNodes)
          if (n.name.equals(name))
            return n;
      return null;
    }

    private DataSubscriberNode addChild(String childName, MetaNode meta) {
      if (childNodes == null)
        childNodes = new ArrayList<>();
      DataSubscriberNode child = null;
      // A child whose meta node is a multiple group becomes a GroupSubscriberNode, which keeps sub
      // path and predicate filters. Every other child is a plain node, and filters registered
      // there are dropped.
      if ((meta != null) && meta.isMultiple() && (meta instanceof MetaGroupNode))
        child = new GroupSubscriberNode(childName);
      else
        child = new DataSubscriberNode(childName);
      childNodes.add(child);
      return child;
    }

    /**
     * Each getFrontName call consumes one segment, so passing the same path object to the child
     * continues from the next segment; the meta tree is walked alongside it. A null path registers
     * at this node with path "". For "/a/b/" the subscriber ends up on root, then a, then b, with
     * the path's string value once all segments are used.
     */
    public void addSubscriber(DataPath path, SubscriberFields sf, MetaGroupNode meta) {
      if (path == null)
        addSubscrImpl("", sf);
      else if (!path.moreLeft())
        addSubscrImpl(path.toString(), sf);
      else {
        String nam = path.getFrontName();
        DataSubscriberNode child = getChild(nam);
        MetaNode m = (meta == null) ? null : meta.getNode(nam);
        if (child == null)
          child = addChild(nam, m);
        // Once the meta walk leaves group nodes, deeper children get no meta, so they all become
        // plain subscriber nodes.
        if ((m != null) && m instanceof MetaGroupNode)
          child.addSubscriber(path, sf, (MetaGroupNode) m);
        else
          child.addSubscriber(path, sf, null);
      }
    }

    /**
     * Only the first subscriber sets the stored path; later subscribers here share it for the
     * handles built in notify.
     */
    protected void addSubscrImpl(String path, SubscriberFields sf) {
      if (subscrList == null) {
        this.path = path;
        subscrList = new ArrayList<>(3);
      }
      subscrList.add(sf.subscr);
    }

    /**
     * Matches with equals and returns the first index, or -1.
     */
    private int findSubscriber(DataHandle.DataUpdateSubscriber sb) {
      if (subscrList != null)
        for (int i = 0; i < subscrList.size(); ++i)
          if (subscrList.get(i).equals(sb))
            return i;
      return -1;
    }

    /**
     * Removal happens only at the node where the path ends, and removes every copy of the
     * subscriber there. A missing child on the way means nothing is removed.
     */
    public void removeSubscriber(DataPath path, DataHandle.DataUpdateSubscriber sb) {
      if ((path == null) || !path.moreLeft()) {
        int i = findSubscriber(sb);
        while (i > -1) {
          removeSubscrImpl(i);
          i = findSubscriber(sb);
        }
      } else {
        String nam = path.getFrontName();
        DataSubscriberNode child = getChild(nam);
        if (child != null)
          child.removeSubscriber(path, sb);
      }
    }

    /**
     * Removes every copy of the subscriber from this node and then from the whole subtree below
     * it.
     */
    public void removeSubscriber(DataHandle.DataUpdateSubscriber sb) {
      int i = findSubscriber(sb);
      while (i > -1) {
        removeSubscrImpl(i);
        i = findSubscriber(sb);
      }
      if (childNodes != null)
        for (DataSubscriberNode n : childNodes)
          n.removeSubscriber(sb);
    }

    protected void removeSubscrImpl(int index) {
      subscrList.remove(index);
    }

    /**
     * A single handle on the data node, with the stored path, is shared by all subscribers here;
     * the owner of the transaction is skipped. The descent then follows only child data nodes
     * flagged as modified, so unchanged branches are never visited.
     */
    public void notify(DataNode data, DataHandle.DataUpdateSubscriber owner, DataNode parentNode, String parentPath) {
      if ((subscrList != null) && (subscrList.size() > 0)) {
        DataHandle handle = new DataModelHandle(DataModel.this, data, path);
        for (DataHandle.DataUpdateSubscriber sub : subscrList) {
          if (sub == owner)
            continue;
          sub.onDataValueUpdate(handle);
        }
      }
      if (childNodes != null) {
        for (DataSubscriberNode s : childNodes) {
          // Data children are looked up by the subscriber child's segment name; several data nodes
          // with that name are each checked and notified.
          List<DataNode> nodes = data.getGroupNode(null).getChildNodes(s.name, null);
          if (nodes == null)
            continue;
          for (DataNode n : nodes) {
            if (n.isModified())
              s.notify(n, owner, data, path);
          }
        }
      }
    }
  };

  protected class GroupSubscriberNode extends DataSubscriberNode {
    public List<DataPath> subPaths = null;
    public List<DataPredicate> predicates = null;

    public GroupSubscriberNode(String n) {
      super(n);
    }

    /**
     * The subscriber, sub path and predicate lists are kept parallel by index. A null is added for
     * a missing filter, and removeSubscrImpl removes the same index from all three, so entries
     * stay aligned.
     */
    @Override
    protected void addSubscrImpl(String path, SubscriberFields sf) {
      if (subscrList == null) {
        this.path = path;
        subscrList = new ArrayList<>(3);
        subPaths = new ArrayList<>(3);
        predicates = new ArrayList<>(3);
      }
      subscrList.add(sf.subscr);
      if (sf.subPath != null)
        subPaths.add(new DataPath(sf.subPath));
      else
        subPaths.add(null);
      if (sf.predicate != null)
        predicates.add(new DataPredicate(sf.predicate));
      else
        predicates.add(null);
    }

    @Override
    protected void removeSubscrImpl(int index) {
      subscrList.remove(index);
      subPaths.remove(index);
      predicates.remove(index);
    }

    @Override
    public void notify(DataNode data, DataHandle.DataUpdateSubscriber owner, DataNode parentNode, String parentPath) {
      if (subscrList != null) {
        DataHandleImpl handle = new DataModelHandle(DataModel.this, data, path);
        for (int i = 0; i < subscrList.size(); ++i) {

          DataHandle.DataUpdateSubscriber sub = subscrList.get(i);
          if (sub == owner)
            continue;
          boolean call = true;

          // The stored predicate is cloned before each check, so the stored filter is never used
          // up by a match.
          if (predicates.get(i) != null)
            call = data.contains(predicates.get(i).clonePredicate());

          // With a sub path, the subscriber is called once for each modified node the path
          // reaches, always with the same handle. For example, two modified matches give two
          // calls, and no modified match gives none. Without a sub path, a passing predicate gives
          // exactly one call.
          if (call && (subPaths.get(i) != null)) {
            List<DataNode> nodes = new ArrayList<>();
            // The path is cloned because reading it consumes its segments, and the stored one must
            // stay whole for the next notification.
            data.getNodes(nodes, subPaths.get(i).clonePath());
            for (DataNode n : nodes) {
              if (n.isModified())
                sub.onDataValueUpdate(handle);
            }
          } else if (call)
            sub.onDataValueUpdate(handle);
        }
      }
      if (childNodes != null) {
        for (DataSubscriberNode s : childNodes) {
          List<DataNode> nodes = data.getGroupNode(null).getChildNodes(s.name, null);
          if (nodes == null)
            continue;
          for (DataNode n : nodes) {
            if (n.isModified())
              s.notify(n, owner, data, path);
          }
        }
      }
    }
  };

  // Internal utility methods

  protected void addTransaction(ModelTransaction t) {
    // add throws IllegalStateException when the bounded queue is full. If the queue was empty, the
    // head is t itself and runs at once. During a running commit the head is flagged inCommit, so
    // t only waits, and executeNextTransaction reaches it after the head is polled.
    transactions.add(t);
    if (!transactions.peek().inCommit)
      executeNextTransaction();
    else
      log.debug("Queued $ for execution", t.toString(), 0);
  }

  /**
   * Executes the transaction at the head of the queue, notifies subscribers of
   * modified data and persists the data when the queue is empty. Continues
   * with the next queued transaction, if any.
   */
  protected void executeNextTransaction() {
    // Steps: mark the head as running, execute it, confirm the change over the tree, notify, count
    // loops or persist, call back, clear modified flags, poll, then recurse for whatever is still
    // waiting.
    ModelTransaction t = transactions.peek();
    log.debug("Executing $", t.toString(), 0);
    t.inCommit = true;
    boolean mod = t.execute();
    // A transaction that claims a change still only counts as modified if updateModified on the
    // tree confirms it.
    if (mod)
      mod = data.updateModified();
    if (mod) {
      // Subscribers notified here may commit new transactions. Those only join the queue, because
      // the head is still flagged inCommit.
      if (!clearingSubscr)
        subscribers.notify(data, t.owner, null, null);
      // Other transactions still waiting means this change produced follow-up work, for example a
      // processor reacting to its own area. For each such modifying step the counter rises by one,
      // so a chain that keeps queueing new changes logs a warning at step 100 and is cut off at
      // step 201.
      if (transactions.size() > 1) {
        // Count consecutive queued transactions to detect update loops
        ++transCount;
        if (transCount == TRANS_LOOP_WARNING)
          log.warn("WARNING: Transaction looping detected");
        else if (transCount > TRANS_LOOP_ERROR) {
          log.error("Transaction loop limit exceeded - transaction canceled");
          // Clearing also removes the head, so none of the transactions queued in this chain run.
          transactions.clear();
        }
      } else {
        // Files are written only when a modifying transaction finishes with nothing else waiting,
        // so a whole chain of follow-up transactions is persisted once, at its end.
        transCount = 0;
        if (serializer != null)
          persistAll();
      }
    }
    // The callback runs whether or not anything changed, and always receives false.
    if (t.callback != null)
      t.callback.onCommitDone(false);
    // Modified flags are cleared before the next transaction runs, so each notification pass sees
    // only the changes of its own transaction.
    data.clearModified();
    transactions.poll();
    if (log.isDebug())
      log.debug("Completed execution of $, new queue size #", t.toString(), transactions.size());
    if (transactions.size() > 0) {
      log.debug("DataModel getting next queued transaction");
      // Runs the next one by recursion, so a long chain of queued transactions adds one stack
      // frame per transaction.
      executeNextTransaction();
    }
  }

  // Init methods

  public void addMetaNode(String path, MetaNode meta) {
    if (meta == null) {
      log.error("addMetaNode meta can't be null");
      throw new TransactionException("addMetaNode meta can't be null");
    }

    // After initialization, meta changes go through the queue so they are ordered with data
    // changes and can trigger notification; before that they are applied directly. The path is
    // normalized in both cases.
    if (rootHandle != null)
      addTransaction(new MetaTransaction(DataModelHandle.normalizeGlobalPath(path), meta));
    else
      metaDataInsert(DataModelHandle.normalizeGlobalPath(path), meta);
  }

  public void removeMetaNode(String path, String metaName) {
    if (metaName == null) {
      log.error("removeMetaNode metaName can't be null");
      throw new TransactionException("removeMetaNode metaName can't be null");
    }

    if (rootHandle != null)
      addTransaction(new MetaTransaction(DataModelHandle.normalizeGlobalPath(path), metaName));
    else
      metaDataRemove(DataModelHandle.normalizeGlobalPath(path), metaName);
  }

  /**
   * Allowed only before initialization. A null instance copies every top-level meta node;
   * otherwise only the one whose name matches.
   */
  public void copyMetaData(DataModel source, String instance) {
    if (rootHandle != null) {
      log.error("Can't copyMetaData to initialized DataModel");
      throw new TransactionException("Can't copyMetaData to initialized DataModel");
    }

    MetaGroupNode metaSource = source.metaData;
    for (MetaNode m : metaSource) {
      if ((instance == null) || instance.equals(m.name)) {
        metaData.putNode(m);
      }
    }
  }

  public void copyMetaData(DataModelHandle source, String instance) {
    copyMetaData(source.model, instance);
  }

  // Meta Data services

  protected class MetaTransaction extends ModelTransaction {
    final String path;
    final MetaNode meta;
    final String name;

    protected MetaTransaction(String path, MetaNode meta) {
      super(null, null);
      this.path = path;
      this.meta = meta;
      name = null;
    }

    protected MetaTransaction(String path, String name) {
      super(null, null);
      this.path = path;
      meta = null;
      this.name = name;
    }

    @Override
    public boolean execute() {
      // An insert reports whether any existing data node was bound to the new meta. A removal
      // always reports no change, so it triggers no notification or persistence.
      if (meta != null)
        return DataModel.this.metaDataInsert(path, meta);
      DataModel.this.metaDataRemove(path, name);
      return false;
    }

    @Override
    public String toString() {
      return "MetaTransaction";
    }
  }

  /**
   * Finds the data groups at the path and binds their children named like the meta to it. The meta
   * node is then put into the parent meta group; the parent comes from the last bound group or,
   * when no data exists there, from a walk of the meta tree.
   */
  protected boolean metaDataInsert(String path, MetaNode meta) {
    log.info("Add meta data on path $", path, 0);

    boolean dataUpdate = false;
    boolean ok = true;
    MetaGroupNode parent = null;
    List<DataNode> groupNodes = data.getNodes(path);
    if (groupNodes.size() > 0) {
      for (DataNode g : groupNodes) {
        // Once a bind has failed, ok stays false and later groups are skipped; the break leaves
        // only the current group's loop. Nodes bound before the failure keep the new meta node.
        if (ok && (g instanceof DataGroupNode) && (g.getMetaNode() != null)) {
          DataGroupNode dataGroup = (DataGroupNode) g;
          parent = (MetaGroupNode) dataGroup.getMetaNode();
          for (DataNode n : dataGroup.getChildNodes(meta.name, null)) {
            try {
              n.setMetaNode(meta);
              dataUpdate = true;
            } catch (DataRestrictionException e) {
              ok = false;
              break;
            }
          }
        }
      }
    } else {
      // No data on path - look up the parent MetaNode in the meta data tree
      DataPath dp = new DataPath(path);
      // The walk starts at the meta root and follows one segment at a time, for example "/a/b/"
      // from model to a to b. A segment that is missing or not a group ends the walk with null.
      parent = metaData;
      while (dp.moreLeft() && (parent != null)) {
        MetaNode m = parent.getNode(dp.getFrontName());
        if (m instanceof MetaGroupNode)
          parent = (MetaGroupNode) m;
        else
          parent = null;
      }
    }

    // Nothing is put into the meta tree on an incompatibility or when no parent was found; both
    // cases are only logged.
    if (!ok)
      log.error("Couldn't add MetaNode under path $ - incompatible", path, 0);
    else if (parent == null)
      log.error("Couldn't add MetaNode - No parent MetaNode on path $", path, 0);
    else {
      parent.putNode(meta);
    }
    return dataUpdate;
  }

  /**
   * Unbinds every data child with that name under the groups found at the path, then removes the
   * named node from the parent meta group, found the same way as in metaDataInsert.
   */
  protected void metaDataRemove(String path, String name) {
    log.info("Remove meta data from path $", path, 0);
    MetaGroupNode parent = null;
    List<DataNode> groupNodes = data.getNodes(path);
    if (groupNodes.size() > 0) {
      for (DataNode g : groupNodes) {
        if ((g instanceof DataGroupNode) && (g.getMetaNode() != null)) {
          DataGroupNode dataGroup = (DataGroupNode) g;
          parent = (MetaGroupNode) dataGroup.getMetaNode();
          for (DataNode n : dataGroup.getChildNodes(name, null))
            n.setMetaNode(null);
        }
      }
    } else {
      // No data on path - look up the parent MetaNode in the meta data tree
      DataPath dp = new DataPath(path);
      parent = metaData;
      while (dp.moreLeft() && (parent != null)) {
        MetaNode m = parent.getNode(dp.getFrontName());
        if (m instanceof MetaGroupNode)
          parent = (MetaGroupNode) m;
        else
          parent = null;
      }
    }
    if (parent == null)
      log.error("Couldn't remove MetaNode - No parent MetaNode on path $", path, 0);
    else {
      parent.removeNode(name);
    }
  }

  // Data Subscriber services

  protected class SubscriberTransaction extends ModelTransaction {
    protected String path;
    protected SubscriberFields sub;
    protected boolean delete;

    protected SubscriberTransaction(String path, SubscriberFields sub, boolean delete) {
      super(null, null);
      this.path = path;
      this.sub = sub;
      this.delete = delete;
    }

    @Override
    public boolean execute() {
      // A delete has three forms: no path and no subscriber clears the whole tree, no path removes
      // one subscriber everywhere, and a path removes it only at that path.
      if (delete)
        if ((path == null) && (sub == null)) {
          log.info("Removing all data subscriptions");
          subscribers.subscrList = null;
          subscribers.childNodes = null;
          // Resetting the flag lets notifications resume for the transactions queued after the
          // clear.
          clearingSubscr = false;
        } else if (path == null) {
          log.debug("Removing all subscriptions for DataUpdateSubscriber");
          subscribers.removeSubscriber(sub.subscr);
        } else {
          log.debug("Removing subscription for path $", path, 0);
          subscribers.removeSubscriber(new DataPath(path), sub.subscr);
        }
      else {
        log.debug("Adding subscription for path $", path, 0);
        subscribers.addSubscriber(new DataPath(path), sub, metaData);
      }
      // Always reports no change, so subscriber edits never cause notification or persistence.
      return false;
    }

    @Override
    public String toString() {
      return "SubscriberTransaction";
    }
  }

  public void addDataSubscriber(String path, String subPath, String predicate, DataHandle.DataUpdateSubscriber sub) {
    // A null path or subscriber is ignored without any message.
    if ((path != null) && (sub != null)) {
      // A trailing slash is added, so "/a" and "/a/" register at the same node.
      String p = path.endsWith("/") ? path : path + "/";
      // The notification pass walks the subscriber lists with for-each loops, and changing an
      // ArrayList during that walk would throw ConcurrentModificationException; this is why edits
      // made during a commit wait in the queue.
      SubscriberFields sf = new SubscriberFields(sub, subPath, predicate);
      // Changes during a commit are queued until the commit is done
      if (transactions.size() > 0 && transactions.peek().inCommit)
        addTransaction(new SubscriberTransaction(p, sf, false));
      else {
        log.debug("Adding subscription for path $", p, 0);
        subscribers.addSubscriber(new DataPath(p), sf, metaData);
      }
    }
  }

  public void removeDataSubscriber(String path, DataHandle.DataUpdateSubscriber sub) {
    if (sub == null)
      return;

    // Unlike addDataSubscriber, the path is used as given here, without a trailing slash added.
    if (transactions.size() > 0 && transactions.peek().inCommit)
      addTransaction(new SubscriberTransaction(path, new SubscriberFields(sub), true));
    else if (path == null) {
      log.debug("Removing all subscriptions for DataUpdateSubscriber");
      subscribers.removeSubscriber(sub);
    } else {
      log.debug("Removing subscription for path $", path, 0);
      subscribers.removeSubscriber(new DataPath(path), sub);
    }
  }

  public void clearDataSubscribers() {
    if (transactions.size() > 0 && transactions.peek().inCommit) {
      // Setting the flag at once suppresses notifications for everything queued before the clear
      // actually runs.
      clearingSubscr = true;
      addTransaction(new SubscriberTransaction(null, null, true));
    } else {
      log.info("Removing all data subscriptions");
      subscribers.subscrList = null;
      subscribers.childNodes = null;
    }
  }

  // Data Provider services

  public void addDataProvider(DataProvider provider, String contextPath) {
    // The context path must resolve to a handle, and provider names must be unique; both failures
    // throw before anything is stored. init receives null as the previous provider.
    String name = provider.getName();
    DataModelHandle dh = getDataHandle(contextPath);
    if (dh == null)
      throw new IllegalArgumentException("Can't add DataProvider - contextPath not found in model");
    if (providers == null)
      providers = new HashMap<>();
    if (providers.containsKey(name))
      throw new IllegalArgumentException("Already has DataProvider with same name");

    log.info("Adding DataProvider $", name, 0);
    provider.init(dh, null);
    providers.put(name, provider);
  }

  public boolean hasDataProvider(String name) {
    if (providers == null)
      return false;
    return providers.containsKey(name);
  }

  public void replaceDataProvider(DataProvider provider) {
    if (providers == null)
      providers = new HashMap<>();
    String name = provider.getName();
    DataProvider old = providers.get(name);
    if (old == null)
      throw new IllegalArgumentException("No DataProvider found with name " + name);

    log.info("Replacing DataProvider $ with new instance", name, 0);

    // The new provider's context is the parent of the old provider's path, or the root handle when
    // there is no parent. init receives the old provider so the new one can use it.
    DataPath dp = new DataPath(old.path);
    dp = dp.getParentPath();
    DataModelHandle dh = (dp == null) ? getRootHandle() : getDataHandle(dp.toString());

    provider.init(dh, old);
    try {
      // Errors from clearing the old provider or restarting the new one are only logged; the new
      // provider stays registered either way.
      old.clear();
    } catch (DataProviderException e) {
      log.error("DataProvider deactivation error", e);
    }
    providers.put(name, provider);
    try {
      provider.restart(this);
    } catch (DataNotFoundException e) {
      log.error("DataProvider $ missing configuration property for activation", name, 0);
    } catch (DataProviderException e) {
      log.error("DataProvider could not be activated", e);
    }
  }

  public void clearDataProviders() {
    if (providers != null) {
      for (DataProvider p : providers.values()) {
        try {
          p.clear();
        } catch (DataProviderException e) {
          log.error("DataProvider deactivation error", e);
        }
      }
    }
    // The map is dropped even if some clear calls failed.
    providers = null;
  }

  public boolean activateProvider(DataHandle.DataUpdateSubscriber sub, String name, DataNode config) {
    DataProvider p = null;
    if (providers != null)
      p = providers.get(name);
    if (p != null) {
      // Returns false when the name is unknown, or when the provider needs a configuration and
      // none was given. Once addSubscr has been called, the result is true even if activation
      // threw, since those errors are only logged.
      if (p.needsConfig() && (config == null)) {
        log.warn("DataProvider $ needs configuration", name, 0);
        return false;
      }
      try {
        p.addSubscr(this, sub, config);
      } catch (DataNotFoundException e) {
        log.error("DataProvider $ missing configuration property for activation", name, 0);
        return true;
      } catch (DataProviderException e) {
        log.error("DataProvider could not be activated", e);
        return true;
      }
      log.info("DataProvider $ activated, count is #", name, p.activationCount());
      return true;
    } else
      log.warn("Could not find DataProvider $", name, 0);
    return false;
  }

  public void deactivateProvider(DataHandle.DataUpdateSubscriber sub, String name) {
    DataProvider p = null;
    if (providers != null)
      p = providers.get(name);
    if (p != null) {
      try {
        p.removeSubscr(this, sub);
      } catch (DataProviderException e) {
        log.error("DataProvider deactivation error", e);
      }
      // The activation count is logged even after a failed removal.
      log.info("DataProvider $ activation removed, count is #", name, p.activationCount());
    }
  }

  // Data Processor services

  public void addProcessor(DataProcessor proc, List<String> subscrPaths) {
    // A processor with the same id replaces the earlier one in the map. Every path gets a
    // subscription, but the initial delivery on existing data uses only the first path.
    if (processors == null)
      processors = new HashMap<String, DataProcessor>();
    log.info("Adding DataProcessor $ to model", proc.getId(), 0);

    processors.put(proc.getId(), proc);

    for (String s : subscrPaths)
      addDataSubscriber(s, null, null, proc);
    if (subscrPaths.size() > 0) {
      List<DataNode> nodes = data.getNodes(subscrPaths.get(0));
      if (nodes.size() > 0) {
        String path = subscrPaths.get(0);
        // If the first path points at group nodes, the processor is called once per group, with a
        // handle whose path ends in "/".
        if (nodes.get(0) instanceof DataGroupNode) {
          if (!path.endsWith("/"))
            path += "/";
          for (DataNode n : nodes)
            proc.onDataValueUpdate(new DataModelHandle(this, n.getGroupNode(null), path));
        } else {
          // Otherwise the loop leaves the last path segment as the sub path, and the parent path
          // is used as the group path for notifySubscr.
          DataPath dp = new DataPath(path);
          String subPath = dp.getFrontName();
          while (dp.moreLeft())
            subPath = dp.getFrontName();

          dp = dp.getParentPath();
          path = dp.toString();
          if (!path.endsWith("/"))
            path += "/";

          notifySubscr(proc, path, subPath, null);
        }
      }
    }
  }

  /**
   * Delivers an initial notification for data that already exists. Nodes at the path that fail the
   * predicate, or that are not groups, are skipped. For each remaining group, the subscriber is
   * called once per node the sub path reaches, all with one handle on that group.
   */
  private void notifySubscr(DataHandle.DataUpdateSubscriber dus, String path, String subPath, String pred) {
    List<DataNode> nodes = data.getNodes(path);
    DataPredicate p = (pred != null) ? new DataPredicate(pred) : null;
    DataPath sub = new DataPath(subPath);

    List<DataNode> subNodes = new ArrayList<>();
    for (DataNode n : nodes) {
      if ((p != null) && !n.contains(p))
        continue;
      DataGroupNode dgn = n.getGroupNode(null);
      if (dgn == null)
        continue;
      dgn.getNodes(subNodes, sub);
      DataHandleImpl dh = new DataModelHandle(this, dgn, path);
      // One notification per matching sub node
      for (DataNode m : subNodes)
        dus.onDataValueUpdate(dh);
      // The shared result list is emptied so each group counts only its own matches.
      subNodes.clear();
    }
  }

  /**
   * Registers the processor, subscribes it with sub path and predicate, and runs it at once on
   * matching data already in the model.
   */
  public void addProcessor(DataProcessor proc, String path, String subPath, String pred) {
    if (processors == null)
      processors = new HashMap<String, DataProcessor>();
    processors.put(proc.getId(), proc);

    if (!path.endsWith("/"))
      path += "/";
    addDataSubscriber(path, subPath, pred, proc);
    notifySubscr(proc, path, subPath, pred);
  }

  // Data Rule services

  public void addProcessor(String contextPath, String expr) throws IOException, ExprParserException {
    // The parser is created lazily and bound to this model; the assignment is handed to it as is.
    if (parser == null)
      parser = new ExprParser(this);
    parser.parseAssignment(contextPath, expr);
  }

  public void addRule(String id, String contextPath, String idNode, String predicate, List<String> conditions,
      List<Trigger> triggers, List<Action> actions) throws IOException, ExprParserException {
    if (parser == null)
      parser = new ExprParser(this);

    if (!contextPath.endsWith("/"))
      contextPath += "/";

    // A trailing slash is added first, so the rule and its parsed conditions use the same context
    // path.
    Rule rule = new Rule(id, contextPath, idNode, null);

    if (conditions != null)
      for (int i = 0; i < conditions.size(); ++i) {
        // Each condition's result path joins the rule id and the condition index, for example id
        // "r1" and index 0 give "conds/r10".
        String resultPath = "conds/" + id + i;
        ParsedExpr pe = parser.parseCondition(contextPath, resultPath, conditions.get(i));
        rule.addCondition(pe);
      }

    if (triggers != null)
      for (Trigger trigger : triggers)
        rule.addTrigger(trigger);

    if (actions != null)
      for (Action action : actions)
        rule.addAction(action);

    if (rules == null)
      rules = new HashMap<String, Rule>();
    rules.put(id, rule);
    // A rule with an existing id replaces the old map entry, and is then started with the current
    // root handle, which is null until an init method has run.
    rule.initiate(rootHandle);
  }

  // Data operation services

  public void resetDefaults(DataHandle.DataUpdateSubscriber owner, DataHandle.TransactionCommitCallback callback) {
    log.info("Reset data values to defaults");
    addTransaction(new ResetTransaction(owner, callback));
  }

  protected class ResetTransaction extends ModelTransaction {
    ResetTransaction(DataHandle.DataUpdateSubscriber owner, DataHandle.TransactionCommitCallback callback) {
      super(owner, callback);
    }

    @Override
    public boolean execute() {
      // Walks the whole data tree with the default-setting traversal and always reports a change,
      // so updateModified decides whether subscribers are notified.
      SetDefaultTrav trav = new SetDefaultTrav();
      data.process(trav);
      return true;
    }

    @Override
    public String toString() {
      return "ResetTransaction";
    }
  }

  public void copyFromModel(DataModelHandle source, String instance, DataHandle.DataUpdateSubscriber owner,
      DataHandle.TransactionCommitCallback callback) {
    log.info("Copy values from model");
    // Copies from the source model's data root; the instance name selects which top-level
    // instances are taken.
    addTransaction(new CopyTransaction(source.model.data, instance, owner, callback));
  }

  protected class CopyTransaction extends ModelTransaction {
    final DataGroupNode source;
    final String instance;

    CopyTransaction(DataGroupNode source, String instance, DataHandle.DataUpdateSubscriber owner,
        DataHandle.TransactionCommitCallback callback) {
      super(owner, callback);
      this.source = source;
      this.instance = instance;
    }

    @Override
    public boolean execute() {

      List<DataNode> list = source.getChildNodes(instance, null);
      for (DataNode n : list) {
        // Each matching instance is merged into this model's root as internal and with cloned
        // nodes. A restriction failure is logged and the remaining instances are still copied.
        MergeTransaction mt = new MergeTransaction(data, n);
        mt.setInternal(true);
        mt.setCloneNodes(true);
        try {
          mt.execute();
          log.info("Copied instance \"$\" from source model", n.name, 0);
        } catch (DataRestrictionException e) {
          log.warn("Failed to copy instance " + n.name + " from source model", e);
        }
      }
      return true;
    }

    @Override
    public String toString() {
      return "CopyTransaction";
    }
  }

  public void mergeInstance(DataGroupNode instance, boolean clone, DataHandle.DataUpdateSubscriber owner,
      DataHandle.TransactionCommitCallback callback) {
    log.info("Merge data nodes as instance");
    addTransaction(new ModelMergeTransaction(instance, clone, owner, callback));
  }

  protected class ModelMergeTransaction extends ModelTransaction {
    final MergeTransaction implTrans;
    final String instName;

    ModelMergeTransaction(DataGroupNode instance, boolean clone, DataHandle.DataUpdateSubscriber owner,
        DataHandle.TransactionCommitCallback callback) {
      super(owner, callback);
      // The merge is built when requested but executed only when the transaction reaches the head
      // of the queue. A failure is logged, and the result still reports a change.
      implTrans = new MergeTransaction(data, instance);
      implTrans.setInternal(true);
      implTrans.setCloneNodes(clone);
      instName = instance.getName();
    }

    @Override
    public boolean execute() {
      try {
        implTrans.execute();
        log.info("Merged instance \"$\" into model", instName, 0);
      } catch (DataRestrictionException e) {
        log.warn("Failed to merge instance " + instName + " into model", e);
      }
      return true;
    }

    @Override
    public String toString() {
      return "MergeTransaction for instance \"" + instName + "\"";
    }
  }

  // Transaction Services

  protected void startTransaction(DataHandle.DataUpdateSubscriber owner, DataHandle.TransactionCommitCallback callback,
      boolean internal) {
    // A new transaction replaces the open one, which is pushed onto the stack. With 16 already
    // stacked, a 17th nested start throws, so at most 17 transactions are open at once.
    DataTransaction trans = new DataTransaction(owner, callback, internal);
    if (openTransaction != null) {
      log.debug("Stacking currently open DataTransaction");
      if (stack.size() >= STACK_SIZE_LIMIT)
        throw new TransactionException("DataTransaction stack overflow");
      stack.push(openTransaction);
    }
    log.debug("Opening new DataTransaction");
    openTransaction = trans;
  }

  protected void commitTransaction() {
    if (openTransaction != null) {
      // The transaction is queued first, then the next outer one, if any, becomes open again to
      // receive further updates.
      transactions.add(openTransaction);
      if (stack.empty()) {
        log.debug("DataTransaction commit");
        openTransaction = null;
      } else {
        log.debug("DataTransaction commit - open transaction on stack");
        openTransaction = stack.pop();
      }
      // Runs at once only when no commit is running; a commit made from inside a subscriber
      // callback only waits in the queue.
      if (!transactions.peek().inCommit)
        executeNextTransaction();
      else
        log.debug("Queued DataTransaction for execution");
    }
  }

  /**
   * The open transaction's updates are dropped without being queued, and the next outer one, if
   * any, is reopened. With nothing open, the call does nothing.
   */
  protected void cancelTransaction() {
    if (openTransaction != null) {
      if (stack.empty()) {
        log.info("DataTransaction discarded");
        openTransaction = null;
      } else {
        log.info("DataTransaction discarded - open transaction on stack");
        openTransaction = stack.pop();
      }
    }
  }

  /**
   * Updates may only be added while a transaction is open; otherwise the error is logged and a
   * TransactionException is thrown.
   */
  protected void addDataUpdate(DataHandle.Transaction trans) {
    if (openTransaction == null) {
      log.error(TRANS_EX);
      throw new TransactionException(TRANS_EX);
    }
    openTransaction.updates.add(trans);
  }

}
