package no.fenreza.lib.data;

/**
 * Exception thrown when performing operations that breaks restrictions defined
 * by a MetaNode item. Typically thrown when trying to add unknown or illegal
 * data or breaches cardinality.
 */
public class DataRestrictionException extends RuntimeException
{
    /**
     * Unchecked, so restriction violations can leave mutators such as setValue without a throws
     * clause.
     */
    private static final long serialVersionUID = -4458533818509577598L;

    /**
     * Creates an instance of <code>DataRestrictionException</code> with given details
     * message.
     */
    public DataRestrictionException(String message)
    {
        super(message);
    }
}
