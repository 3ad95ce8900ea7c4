/*
 * Parses a predicate string either as a path, operator and value expression, or as a numeric
 * index. The constructor splits on the first BooleanOp symbol found; the left side becomes a
 * DataPath read through getFrontPathName, and the right side becomes the value passed to
 * DataValueNode.evaluate. Without an operator, an integer string sets index, and anything else
 * leaves it at -1.
 */
package no.fenreza.lib.data;

public class DataPredicate
{
    private DataPath path = null;
    private String val = null;
    private BooleanOp operator = null;
    private int index = -1;
    
    public DataPredicate()
    {
    }
    
    public DataPredicate(String predicate)
    {
        int i = 0;
        
        // Symbols are tried in enum order, so an earlier listed symbol that appears anywhere in
        // the string wins over later ones.
        for(BooleanOp op : BooleanOp.values())
        {
            i = predicate.indexOf(op.symbol);
            if(i > -1)
            {
                operator = op;
                break;
            }
        }
        
        if(operator != null)
        {
            path = new DataPath(predicate.substring(0, i));
            i += operator.symbol.length();
            if(i == predicate.length())
                val = "";
            else
                val = predicate.substring(i);
        }
        else
        {
            try
            {
                index = Integer.parseInt(predicate);
            }
            catch(NumberFormatException e)
            {
                index = -1;
            }
        }
    }
    
    public void reset()
    {
        if(path != null)
            path.reset();
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public String getFrontPathName()
    {
        if(path != null)
            return path.getFrontName();
        else
            return null;
    }

    public boolean hasExpression()
    {
        return (operator != null);
    }
    
    public boolean evaluate(DataValueNode item)
    {
        if(operator == null)
            return false;
        
        return item.evaluate(operator, val);
    }

    /**
     * The path is cloned so the copy's cursor moves independently of this one.
     */
    public DataPredicate clonePredicate()
    {
        DataPredicate cl = new DataPredicate();
        if(path != null)
            cl.path = path.clonePath();
        
        cl.val = val;
        cl.operator = operator;
        cl.index = index;
        
        return cl;
    }

    
}
