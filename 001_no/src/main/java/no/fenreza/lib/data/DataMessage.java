/*
 * Pairs a destination string and a numeric id with an optional DataNode payload; the two-argument
 * constructor leaves the payload null.
 */
package no.fenreza.lib.data;

public class DataMessage
{
    public final String address;
    public final int id;
    private DataNode data = null;
    
    public DataMessage(String address, int id)
    {
        this.address = address;
        this.id = id;
    }

    public DataMessage(String address, int id, DataNode data)
    {
        this.address = address;
        this.id = id;
        this.data = data;
    }

    public int getId()
    {
        return id;
    }

    public DataNode getData()
    {
        return data;
    }

}
