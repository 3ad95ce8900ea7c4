package no.fenreza.lib.data;

/**
 * Thrown when a data item is not found in a Data Group
 */
public class DataNotFoundException extends Exception
{
    private static final long serialVersionUID = -2289214226579590892L;

    /**
     * Reason codes for the constructors that take a reason. The other constructors set -1, which
     * matches none of these.
     */
    public static final int REASON_MISSING = 0;
    public static final int REASON_TYPE = 1;
    public static final int REASON_NULL = 2;
    
    /**
     * itemName is null for the message and cause constructors.
     */
    private final String itemName;
    private final int reason;

    /**
     * Constructor that declares the desired error message.
     * 
     * @param message
     *            the error message
     */
    public DataNotFoundException(String message)
    {
        super(message);
        itemName = null;
        reason = -1;
    }

    /**
     * Constructor that declares the error cause.
     * 
     * @param cause
     *            the error cause
     */
    public DataNotFoundException(Throwable cause)
    {
        super(cause);
        itemName = null;
        reason = -1;
    }

    /**
     * Constructor that declares the desired error message.
     * 
     * @param message
     *            the error message
     * @param cause
     *            the error cause
     */
    public DataNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
        itemName = null;
        reason = -1;
    }

    /**
     * Constructor that declares the missing item and reason.
     * 
     * @param itemName
     *            name of data not found
     * @param reason
     *            reason for exception
     */
    public DataNotFoundException(String itemName, int reason)
    {
        // No message is set here, so getMessage() gives null. The item name is only available
        // through getItemName.
        super();
        this.itemName = itemName;
        this.reason = reason;
    }

    /**
     * Constructor that declares the desired error message.
     * 
     * @param message
     *            the error message
     * @param itemName
     *            name of data not found
     * @param reason
     *            reason for exception
     */
    public DataNotFoundException(String message, String itemName, int reason)
    {
        super(message);
        this.itemName = itemName;
        this.reason = reason;
    }

    /**
     * @return Name of data not found
     */
    public String getItemName()
    {
        return itemName;
    }

    /**
     * @return Reason for exception
     */
    public int getReason()
    {
        return reason;
    }


}
