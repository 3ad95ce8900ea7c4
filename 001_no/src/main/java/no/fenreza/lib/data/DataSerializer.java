package no.fenreza.lib.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import no.fenreza.lib.log.LogEvent;

public interface DataSerializer
{
    public static final int MAX_ERROR_LOGSIZE = 32;
    
    /**
     *  Bit flag which tells parser to include a node reference in message when processing schema
     *  data for some MetaNode types (extreme debug use)
     */
    public static final byte METAFLAG_INCLUDE_REF = 0x01;

    /**
     * Bit flag which tells serializer to create missing but required children 
     * based on schema data when a  DataNode is found to be missing a required child
     */
    public static final byte METAFLAG_MISSING_CREATE = 0x02;
    
    /**
     * Bit flag which tells serializer to return an error when a DataNode is found
     * to be missing a required child node based on schema data
     */
    public static final byte METAFLAG_MISSING_ERROR = 0x04;
    
    /**
     * Bit flag which tells serializer to skip unknown nodes only if they match a key
     * defined by AllowUnknown schema element 
     */
    public static final byte METAFLAG_UNKNOWN_ALLOWEDSKIP = 0x08;
    
    /**
     * Bit flag which tells serializer to log error and  skip unknown nodes NOT defined by schema
     */
    public static final byte METAFLAG_UNKNOWN_ERRORSKIP = 0x10;
    
    /**
     * Bit flag which tells serializer throw an exception if invalid data nodes are created.
     */
    public static final byte METAFLAG_INVALID_EXCEPTION = 0x20;
    /**
     * Bit flag which tells DataSerializer to create MetaNode for any node that doesn't have one instead of skipping it over
     */
    public static final byte METAFLAG_CREATE_META = 0x40;

    
    /**
     * Set MetaNode parsing options using bitflags defined in this interface.
     * 
     * See METAFLAG_INCLUDE_REF, METAFLAG_MISSING_CREATE, METAFLAG_MISSING_ERROR,
     *  METAFLAG_UNKNOWN_ALLOWEDSKIP, METAFLAG_UNKNOWN_ERRORSKIP, METAFLAG_INVALID_EXCEPTION
     */
    void setMetaOptions(int options);
    
    /**
     * Set if to include MetaNodes in output stream 
     * @param includeMeta true if to include meta nodes
     */
    void setIncludeMeta(boolean includeMeta);
    
    
    /**
     * Writes a single group node. DataHandleImpl wraps several nodes in a new DataGroupNode to
     * call this.
     */
    void serialize(DataGroupNode group, OutputStream os) throws IOException;
    
    /**
     * Besides any IOException, results and problems are returned in ParseResult.
     */
    ParseResult deSerialize(InputStream is, MetaGroupNode meta) throws IOException;
    
    /**
     *
     * Information container for parsing result when de-serializing data
     */
    public static class ParseResult
    {
        /**
         * data starts null and errors starts as an empty list, until an implementation fills them.
         */
        public DataGroupNode data = null;
        public List<LogEvent> errors = new ArrayList<LogEvent>(5);
    }
    
}
